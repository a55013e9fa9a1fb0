/*
 * Runs a donation cycle over the billing client. connect builds a client, passing itself to the
 * builder, and starts setup with a BillingSetupListener that loads the list of f_2 items and sets
 * pricesLoaded. launchPurchaseFlow starts a purchase for one chosen item. As
 * PurchasesUpdatedListener, a() hands each returned item to billingClient.a in a ConsumeParams
 * with this as ConsumeListener, and b() then shows a thanks or error toast. The static accessors
 * let BillingSetupListener read and write the private state.
 */
package app.donate;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import v0.ConsumeListener;
import v0.ConsumeParams;
import v0.PurchasesUpdatedListener;

public class BillingManager implements PurchasesUpdatedListener, ConsumeListener {
    private com.android.billingclient.api.a_2 billingClient;
    private final Activity activity;
    /**
     * Set by BillingSetupListener to the sorted f_2 list and stays null until that callback runs,
     * which DonateDialog checks.
     */
    private List purchases;
    /**
     * Once true, connect returns at once, keeping the existing client and list.
     */
    private boolean pricesLoaded;
    /**
     * Every id is requested as an "inapp" product during setup; the order here does not matter
     * because the loaded list is re-sorted.
     */
    private static final String[] donateSkus = {"donate_1", "donate_2", "donate_3", "donate_5", "donate_10", "donate_15", "donate_20"};

    interface DonateChoiceListener {
        void onDonateChoice(boolean success);
    }

    BillingManager(Activity activity) {
        this.activity = activity;
    }

    static Activity getActivity(BillingManager billingManager) {
        return billingManager.activity;
    }

    static com.android.billingclient.api.a_2 getBillingClient(BillingManager billingManager) {
        return billingManager.billingClient;
    }

    static List getPurchases(BillingManager billingManager) {
        return billingManager.purchases;
    }

    static void setPricesLoaded(BillingManager billingManager, boolean loaded) {
        billingManager.pricesLoaded = loaded;
    }

    static void setPurchases(BillingManager billingManager, List list) {
        billingManager.purchases = list;
    }

    static String[] getDonateSkus() {
        return donateSkus;
    }

    @Override // v0.PurchasesUpdatedListener
    public void a(d_2 result, List list) {
        // When c() is 0, each list item goes to billingClient.a with this as listener, so b() runs
        // once per item. An empty list shows no toast.
        if (result.c() == 0 && list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                this.billingClient.a(ConsumeParams.b().b(((Purchase) it.next()).b()).a(), this);
            }
            return;
        }
        // A c() of 1 gets a fixed message instead of the result's a() text. A c() of 0 with a null
        // list also falls through here and shows a().
        if (result.c() != 1) {
            Toast.makeText(this.activity, this.activity.getString(StringIds.donateMessage, result.a()), 1).show();
        } else {
            Toast.makeText(this.activity, this.activity.getString(StringIds.donateMessage, "transaction cancelled"), 1).show();
        }
    }

    @Override // v0.ConsumeListener
    public void b(d_2 result, String str) {
        if (result.c() == 0) {
            Toast.makeText(this.activity, this.activity.getString(StringIds.donateThanks), 1).show();
        } else {
            Toast.makeText(this.activity, this.activity.getString(StringIds.donateMessage, result.a()), 1).show();
        }
    }

    List getPurchaseItems() {
        return this.purchases;
    }

    void connect(DonateChoiceListener donateChoiceListener) {
        if (this.pricesLoaded) {
            return;
        }
        // Until prices load, each call builds a new client and replaces the one held in
        // billingClient.
        com.android.billingclient.api.a_2 client = com.android.billingclient.api.a_2.c(this.activity).b(com.android.billingclient.api.e_2.c().b().a()).c(this).a();
        this.billingClient = client;
        client.e(new BillingSetupListener(this, donateChoiceListener));
    }

    boolean isPricesLoaded() {
        return this.pricesLoaded;
    }

    void launchPurchaseFlow(f_2 product) {
        ArrayList productList = new ArrayList();
        productList.add(c_2.b_2.a().b(product).a());
        d_2 result = this.billingClient.b(this.activity, c_2.a().b(productList).a());
        // Only the launch call's own result is checked here: a non-zero c() shows its a() text,
        // and 0 shows nothing.
        if (result.c() != 0) {
            Toast.makeText(this.activity, this.activity.getString(StringIds.donateMessage, result.a()), 1).show();
        }
    }
}
