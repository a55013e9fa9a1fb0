/*
 * Lists the items loaded by the shared BillingManager as tappable rows and starts a purchase for
 * the row chosen. onCreateDialog keeps the same list in purchases so onClick can map the row index
 * back to its f_2 item. Row order is the list order sorted during setup.
 */
package app.donate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.f_2;

import java.util.List;

public class DonateDialog extends androidx.fragment.app.DialogFragment implements DialogInterface.OnClickListener {
    private List purchases;

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        List purchaseItems = ((NavDrawerActivity) getActivity()).getBillingManager().getPurchaseItems();
        this.purchases = purchaseItems;
        // Without a loaded list the dialog has no rows, and onStart dismisses it.
        if (purchaseItems != null) {
            CharSequence[] charSequences = new CharSequence[purchaseItems.size()];
            for (int i = 0; i < this.purchases.size(); i++) {
                // Each row joins the item's a() and b().a() values with a single space.
                charSequences[i] = ((f_2) this.purchases.get(i)).a() + " " + ((f_2)this.purchases.get(i)).b().a();
            }
            builder.setTitle(StringIds.donateTitle).setItems(charSequences, this);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.purchases == null) {
            dismiss();
        }
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        ((NavDrawerActivity) getActivity()).getBillingManager().launchPurchaseFlow((f_2) this.purchases.get(i));
    }
}
