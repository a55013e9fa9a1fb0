/*
 * Shows an indeterminate progress dialog while the activity's shared BillingManager connects. When
 * the manager calls back, the dialog dismisses itself and, only on success, opens DonateDialog to
 * list the loaded items.
 */
package app.donate;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

public class BillingLoadingDialog extends androidx.fragment.app.DialogFragment implements BillingManager.DonateChoiceListener {
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        ((NavDrawerActivity) getActivity()).getBillingManager().connect(this);
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(StringIds.donateLoading));
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    @Override
    public void onDonateChoice(boolean success) {
        dismiss();
        // getActivity() returns null once the fragment is detached, so the donate dialog is opened
        // only while still attached.
        if (success && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            new DonateDialog().show(getActivity().getSupportFragmentManager(), "donate");
        }
    }
}
