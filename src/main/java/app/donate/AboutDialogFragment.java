/*
 * Shows the about dialog as an AlertDialog whose message is an HTML template filled with the app
 * name, version and package name, with a donate button only where the billing permission is
 * granted. The donate button leads to one of two dialogs: a loading dialog if the host activity's
 * billing manager has not loaded prices, or the donate dialog if it has. A long press on OK closes
 * the dialog and opens a chooser that stores a detail level in default SharedPreferences.
 */
package app.donate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.pridaria.shared.SerialTextUtil;

public class AboutDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnLongClickListener, DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A non-empty placeholder message makes the dialog build its message view. That view is
        // looked up by android.R.id.message below and its text is replaced.
        builder.setTitle(StringIds.aboutTitle)
        .setMessage("dummy")
        .setPositiveButton(StringIds.aboutOk, null);
        // the extra button is only offered where the billing permission is granted
        if ( androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "com.android.vending.BILLING") == PackageManager.PERMISSION_GRANTED)
            builder.setNeutralButton(StringIds.donateTitle, this);

        AlertDialog dlg = builder.create();
        // The dialog is shown before getButton is called, because getButton returns null until the
        // dialog is created.
        dlg.show();

        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnLongClickListener(this);
        String versionName;
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(this.getClass().getSimpleName(), "Name not found", e);
            // The fallback value keeps the $(version) placeholder filled when the package lookup
            // fails.
            versionName = "???";
        }
        // fill the placeholders of the message template
        String message = getString(StringIds.aboutText)
            .replace("$(app_name)", getString(StringIds.app_name))
            .replace("$(-app_name-)", getString(StringIds.app_name).replace(" ","%20"))
            .replace("$(version)", versionName)
            .replace("$(packagename)", getActivity().getPackageName());
        TextView tv = dlg.findViewById(android.R.id.message);
        tv.setText(SerialTextUtil.htmlToSpanned(message));
        // LinkMovementMethod lets links in the spanned text respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dismiss();
        // The cast requires the host to be a NavDrawerActivity; any other host throws
        // ClassCastException. The about dialog is already dismissed by this point, whichever
        // branch runs.
        if (!((NavDrawerActivity) getActivity()).getBillingManager().isPricesLoaded()) {
            new BillingLoadingDialog().show(getActivity().getSupportFragmentManager(), "billing_init");
            return;
        }
        new DonateDialog().show(getActivity().getSupportFragmentManager(), "donate");
    }

    @Override
    public boolean onLongClick(View v) {
        dismiss();
        String key = getActivity().getString(StringIds.aboutDetailLevelKey);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The checked entry is the stored index from 0 to 2, and it is 0 ("None") when nothing is
        // stored. Picking an entry saves its index and closes the chooser.
        builder.setTitle("Show connection details")
        .setNegativeButton(android.R.string.cancel, null)
        .setSingleChoiceItems(new CharSequence[]{"None", "Details", "Details + Error stack"}, prefs.getInt(key,0), (dialog, which) -> {
            SharedPreferences.Editor edt = prefs.edit();
            edt.putInt(key, which);
            // apply updates prefs in memory at once and writes to disk in the background.
            edt.apply();
            dialog.dismiss();
        });
        builder.create().show();
        // Returning true consumes the long press, so the OK button's ordinary click does not fire
        // as well.
        return true;
    }
}
