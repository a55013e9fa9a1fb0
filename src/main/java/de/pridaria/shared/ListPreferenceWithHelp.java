/*
 * List preference whose dialog gains a help button. The constructor reads a help title and message
 * from the PreferenceWithHelp attributes. Clicking the neutral button dismisses the list dialog
 * and shows HelpDialogFragment, which receives both strings as arguments. It displays the message,
 * converted with SerialTextUtil.htmlToSpanned, under an optional title with a single OK button.
 */
package de.pridaria.shared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.ids.ResourceIds;
import app.donate.StringIds;

/**
 * enhance ListPreference with help button
 */
public class ListPreferenceWithHelp extends ListPreference {
    private String helpTitle;
    private String helpMessage;

    public ListPreferenceWithHelp(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.PreferenceWithHelp, 0, 0);
        helpTitle = a.getString(ResourceIds.PreferenceWithHelp_helpTitle);
        // When a help number attribute is present, it is appended straight after the message text,
        // with no separator.
        if(a.getString(ResourceIds.PreferenceWithHelp_helpNumber) == null) {
            helpMessage = a.getString(ResourceIds.PreferenceWithHelp_helpMessage);
        }
        else {
            helpMessage = a.getString(ResourceIds.PreferenceWithHelp_helpMessage);
            helpMessage += a.getString(ResourceIds.PreferenceWithHelp_helpNumber);
        }
        a.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Calling super first lets this neutral button replace any neutral button the parent set.
        super.onPrepareDialogBuilder(builder);
        builder.setNeutralButton(StringIds.helpButton, (dialog, which) -> {
            this.getDialog().dismiss();
            HelpDialogFragment helpDialog = new HelpDialogFragment();
            // Title and message go into the arguments bundle, so the fragment can read them back
            // after the system recreates it.
            Bundle helpDialogArgs = new Bundle();
            helpDialogArgs.putString("helpTitle", this.helpTitle);
            helpDialogArgs.putString("helpMessage", this.helpMessage);
            helpDialog.setArguments(helpDialogArgs);
            // The cast requires the context to be a FragmentActivity. The help dialog is tagged
            // "donate".
            helpDialog.show(((FragmentActivity) this.getContext()).getSupportFragmentManager(), "donate");
        });
    }

    public static class HelpDialogFragment extends DialogFragment
    {
        private String title;
        private String message;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(SerialTextUtil.htmlToSpanned(this.message)).setPositiveButton(StringIds.ok, null);
            // A null or empty title leaves the dialog untitled.
            if(this.title != null && !this.title.isEmpty())
                builder.setTitle(this.title);
            return builder.create();
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // onCreate runs before onCreateDialog, so both fields are set before the dialog is
            // built.
            this.title = getArguments().getString("helpTitle");
            this.message = getArguments().getString("helpMessage");
        }
    }
}
