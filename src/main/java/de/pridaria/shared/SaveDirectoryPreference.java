/*
 * Lets the user pick the folder used for saving and logging. The choices are up to three storage
 * directories from StorageUtil, or a document tree chosen through the system picker. There are two
 * entry points: the preference's own dialog, set up in onPrepareDialogBuilder and
 * onBindDialogView, and the static showDirectoryDialog for an activity. Both share bindChoices and
 * addOpenTreeButton. A choice is applied as soon as its radio button is clicked. A tree pick is
 * returned to the given fragment and not handled here.
 */
package de.pridaria.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import app.donate.LayoutIds;
import app.donate.StringIds;
import app.donate.ViewIds;

public class SaveDirectoryPreference extends DialogPreference {
    /**
     * Current choice, either a file path or a content URI string. It is loaded once in the
     * constructor and changed only through setDirectory.
     */
    private String directory;
    /**
     * Receives the tree picker result. It must be set before the dialog is prepared, because
     * onPrepareDialogBuilder passes on its value at that moment.
     */
    private Fragment fragment;

    public SaveDirectoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(LayoutIds.save_directory_layout);
        directory = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getResources().getString(StringIds.cfgSaveDirectory), StorageUtil.getDefaultDirectory(getContext()));
    }

    /**
     * With a non-null preference, the choice goes through setDirectory; with null, it is written
     * straight to default shared preferences. At most three storage directories are offered.
     * Buttons without a directory are hidden, so two directories leave opt3 hidden, and
     * directories beyond three are ignored.
     */
    private static void bindChoices(View dialogView, DialogSupplier dialogSupplier, Context context, String directory, SaveDirectoryPreference preference) {
        final int[] RBIds = {ViewIds.opt1, ViewIds.opt2, ViewIds.opt3};
        CharSequence[] dirChoices = StorageUtil.getStorageDirectories(context);
        RadioButton[] RBRefs = new RadioButton[3];
        // Maps the clicked view back to its index in RBRefs. The tree button is not in RBRefs, so
        // clicking it only dismisses the dialog. The supplier looks up the dialog at click time.
        class ChoiceListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < RBIds.length; i++) {
                    if (view == RBRefs[i]) {
                        if (preference != null) {
                            preference.setDirectory(String.valueOf(dirChoices[i]));
                        } else {
                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            edit.putString(context.getResources().getString(StringIds.cfgSaveDirectory), String.valueOf(dirChoices[i]));
                            edit.apply();
                        }
                    }
                }
                dialogSupplier.get().dismiss();
            }
        }

        ChoiceListener choiceListener = new ChoiceListener();
        for (int rbn = 0; rbn < RBIds.length; rbn++) {
            RadioButton RBRef = dialogView.findViewById(RBIds[rbn]);
            RBRef.setOnClickListener(choiceListener);
            if (dirChoices.length > rbn) {
                RBRef.setText(dirChoices[rbn]);
                // The button that matches the stored directory starts checked.
                if (directory.contentEquals(dirChoices[rbn]))
                    RBRef.setChecked(true);
            } else {
                RBRef.setVisibility(View.GONE);
            }
            RBRefs[rbn] = RBRef;
        }
        RadioButton openTreeButton = dialogView.findViewById(ViewIds.optTree);
        openTreeButton.setOnClickListener(choiceListener);
        // The tree button stands for the current directory when that directory is a content URI.
        // Otherwise it is disabled and shows a placeholder.
        if (!StorageUtil.isContentUri(Uri.parse(directory))) {
            openTreeButton.setText("<undefined>");
            openTreeButton.setEnabled(false);
        } else {
            openTreeButton.setText(StorageUtil.getDisplayPath(context, directory));
            openTreeButton.setChecked(true);
        }
    }

    private static void addOpenTreeButton(AlertDialog.Builder builder, Fragment fragment, String directory) {
        builder.setNeutralButton(StringIds.saveDirectoryChoiceTree, (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Requests read, write, persistable and prefix grants on the tree that is picked.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            // On API 26 and up, a directory that is a content URI becomes the picker's starting
            // location.
            if (StorageUtil.isContentUri(Uri.parse(directory))) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(directory));
            }
            // The picked tree is returned to the fragment's onActivityResult with request code 6.
            fragment.startActivityForResult(intent, 6);
        });
        // No positive button is shown, because a choice takes effect when its radio button is
        // clicked.
        builder.setPositiveButton(null, null);
    }

    /**
     * Builds the same dialog without a preference instance, so clicked choices are written
     * directly to shared preferences.
     */
    static void showDirectoryDialog(Activity activity, Fragment fragment) {
        String directory = PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(StringIds.cfgSaveDirectory), StorageUtil.getDefaultDirectory(activity));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(LayoutIds.save_directory_layout, null);
        builder.setTitle("Save + log folder");
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, null);
        addOpenTreeButton(builder, fragment, directory);
        AlertDialog dialog = builder.create();
        // The dialog is created before binding so that the supplier can return it.
        bindChoices(dialogView, () -> dialog, activity, directory, null);
        dialog.show();
    }

    public String getDirectory() {
        return directory;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setDirectory(String directory) {
        // Stores only on change. TextUtils.equals also handles null on either side.
        if (!TextUtils.equals(this.directory, directory)) {
            this.directory = directory;
            setSummary(directory);
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            edit.putString(getContext().getResources().getString(StringIds.cfgSaveDirectory), directory);
            edit.apply();
        }
    }

    // show summary as selected value
    public CharSequence getSummary() {
        // The summary is derived from the directory each time, using StorageUtil.getDisplayPath.
        return StorageUtil.getDisplayPath(getContext(), getDirectory());
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // getDialog is passed as a method reference, so the dialog is fetched only when a choice
        // is clicked.
        bindChoices(view, this::getDialog, getContext(), getDirectory(), this);
    }


    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        addOpenTreeButton(builder, fragment, getDirectory());
    }

    /**
     * Lets bindChoices fetch the dialog to dismiss, whether it comes from the preference or from a
     * dialog already built.
     */
    interface DialogSupplier {
        Dialog get();
    }
}
