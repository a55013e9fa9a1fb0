package app.donate;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

public class BillingLoadingDialog extends androidx.fragment.app.e_2 implements BillingManager.DonateChoiceListener {
    /**
     * Starts billing setup before showing an indeterminate progress dialog. The dialog waits for
     * onDonateChoice.
     */
    @Override
    public Dialog K1(Bundle bundle) {
        ((NavDrawerActivity) m()).getBillingManager().connect(this);
        ProgressDialog progressDialog = new ProgressDialog(m());
        progressDialog.setTitle(T(StringIds.stringId45));
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    @Override
    public void onDonateChoice(boolean success) {
        // Dismisses the progress dialog first. The donate list opens only on success, and only
        // while the activity and its fragment manager still exist.
        G1();
        if (success && m() != null && m().T() != null) {
            new DonateDialog().R1(m().T(), "donate");
        }
    }
}
