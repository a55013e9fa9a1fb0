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

import androidx.appcompat.app.c_2;

import de.pridaria.shared.SerialTextUtil;

/**
 * About dialog. This fragment is the click listener for the optional billing-gated button and the
 * long-click listener for the positive button.
 */
public class AboutDialogFragment extends androidx.fragment.app.e_2 implements View.OnLongClickListener, DialogInterface.OnClickListener {
    @Override
    public Dialog K1(Bundle savedInstanceState) {
        c_2.a_2 builder = new c_2.a_2(m());

        builder.o(StringIds.stringId69)
        .g("dummy")
        .k(StringIds.stringId01, null);
        // the extra button is only offered where the billing permission is granted
        if ( androidx.core.content.a_2.a(m(), "com.android.vending.BILLING") == PackageManager.PERMISSION_GRANTED)
            builder.i(StringIds.stringId41, this);

        c_2 dlg = builder.a();
        dlg.show();

        dlg.m(DialogInterface.BUTTON_POSITIVE).setOnLongClickListener(this);
        String versionName;
        try {
            versionName = m().getPackageManager().getPackageInfo(m().getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            Log.e(this.getClass().getSimpleName(), "Name not found", ignored);
            // The fallback keeps the message building when the package's own info cannot be read.
            versionName = "???";
        }
        // fill the placeholders of the message template
        String message = T(StringIds.stringId71)
            .replace("$(app_name)", T(StringIds.stringId31))
            .replace("$(-app_name-)", T(StringIds.stringId31).replace(" ","%20"))
            .replace("$(version)", versionName)
            .replace("$(packagename)", m().getPackageName());
        TextView tv = dlg.findViewById(android.R.id.message);
        tv.setText(SerialTextUtil.htmlToSpanned(message));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        G1();
        // The cast needs the host activity to be a NavDrawerActivity. While billing is not ready,
        // only the loading dialog opens and the donate dialog is skipped.
        if (!((NavDrawerActivity) m()).getBillingManager().isReady()) {
            new BillingLoadingDialog().R1(m().T(), "billing_init");
            return;
        }
        new DonateDialog().R1(m().T(), "donate");
    }

    @Override
    public boolean onLongClick(View v) {
        G1();
        String key = m().getString(StringIds.stringId07);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m());
        c_2.a_2 builder = new c_2.a_2(m());
        builder.p("Show connection details")
        .h(android.R.string.cancel, null)
        .n(new CharSequence[]{"None", "Details", "Details + Error stack"}, prefs.getInt(key,0), (dialog, which) -> {
            SharedPreferences.Editor edt = prefs.edit();
            edt.putInt(key, which);
            edt.apply();
            dialog.dismiss();
        });
        builder.a().show();
        // Returning true consumes the long press.
        return true;
    }
}
