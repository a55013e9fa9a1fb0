package app.donate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.c_2;

import com.android.billingclient.api.f_2;

import java.util.List;

public class DonateDialog extends androidx.fragment.app.e_2 implements DialogInterface.OnClickListener {
    private List purchases;

    /**
     * Row i shows purchases.get(i), so the click index maps straight to a product.
     */
    @Override // androidx.fragment.app.e_2
    public Dialog K1(Bundle bundle) {
        c_2.a_2 builder = new c_2.a_2(m());
        List purchaseItems = ((NavDrawerActivity) m()).getBillingManager().getPurchaseItems();
        this.purchases = purchaseItems;
        // Without a loaded list the dialog has no rows, and L0 dismisses it.
        if (purchaseItems != null) {
            CharSequence[] charSequences = new CharSequence[purchaseItems.size()];
            for (int i = 0; i < this.purchases.size(); i++) {
                charSequences[i] = ((f_2) this.purchases.get(i)).a() + " " + ((f_2)this.purchases.get(i)).b().a();
            }
            builder.o(StringIds.stringId41).f(charSequences, this);
        }
        return builder.a();
    }

    /**
     * Dismisses itself at once when no product list was available.
     */
    @Override
    public void L0() {
        super.L0();
        if (this.purchases == null) {
            G1();
        }
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        ((NavDrawerActivity) m()).getBillingManager().launchPurchaseFlow((f_2) this.purchases.get(i));
    }
}
