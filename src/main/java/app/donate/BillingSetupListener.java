/*
 * Handles the billing client's setup callbacks for one connect call. On success it queries the
 * fixed donate ids, stores the returned list sorted by each item's b().c() value, and reports true
 * to the waiting DonateChoiceListener. A setup failure, an empty list or a disconnect shows a
 * toast and reports false instead.
 */
package app.donate;

import android.widget.Toast;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;

import java.util.ArrayList;
import java.util.Collections;

import v0.BillingClientStateListener;

class BillingSetupListener implements BillingClientStateListener {
    final BillingManager.DonateChoiceListener listener;
    final BillingManager billingManager;

    BillingSetupListener(BillingManager billingManager, BillingManager.DonateChoiceListener listener) {
        this.billingManager = billingManager;
        this.listener = listener;
    }

    @Override
    public void a(d_2 setupResult) {
        // A non-zero c() stops here with the listener told false, so the loading dialog closes
        // without showing choices.
        if (setupResult.c() != 0) {
            String message = "billing setup failed with error: " + setupResult.a();
            Toast.makeText(BillingManager.getActivity(this.billingManager), BillingManager.getActivity(this.billingManager).getString(StringIds.donateMessage, message), 1).show();
            this.listener.onDonateChoice(false);
            return;
        }
        ArrayList productList = new ArrayList();
        for (String sku : BillingManager.getDonateSkus()) {
            productList.add(g_2.b_2.a().b(sku).c("inapp").a());
        }
        BillingManager.getBillingClient(this.billingManager).d(g_2.a().b(productList).a(), (result, detailsResult) -> {
            BillingManager.setPurchases(this.billingManager, detailsResult.a());
            // Values are compared as longs, so 2000000 sorts before 10000000 whatever their digit
            // counts.
            Collections.sort(BillingManager.getPurchases(this.billingManager), (f_2 first, f_2 second) -> Long.valueOf(first.b().c()).compareTo(Long.valueOf(second.b().c())));
            if (BillingManager.getPurchases(this.billingManager).isEmpty()) {
                Toast.makeText(BillingManager.getActivity(this.billingManager), BillingManager.getActivity(this.billingManager).getString(StringIds.donateMessage, "could not get prices"), 1).show();
                this.listener.onDonateChoice(false);
                return;
            }
            // pricesLoaded becomes true only when at least one item came back, so after an empty
            // answer a later connect tries again.
            BillingManager.setPricesLoaded(this.billingManager, true);
            this.listener.onDonateChoice(true);
        });
    }

    @Override
    public void b() {
        Toast.makeText(BillingManager.getActivity(this.billingManager), BillingManager.getActivity(this.billingManager).getString(StringIds.donateMessage, "billing service disconnected"), 1).show();
        this.listener.onDonateChoice(false);
    }
}
