// Stand-in for the billing client (not served). It answers unpaid: the setup reports a failure.
// Only test code sets paid; then it acts as a store where each purchase and consumption succeeds.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import v0.BillingClientStateListener;
import v0.ConsumeListener;
import v0.ConsumeParams;
import v0.ProductDetailsResponseListener;
import v0.PurchasesUpdatedListener;
import v0.QueryProductDetailsResult;

public class a_2 {
    /** Set by tests only. */
    public static boolean paid;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private a_2(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder b(e_2 pendingPurchasesParams) {
            return this;
        }

        public Builder c(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            return new a_2(listener);
        }
    }

    /** startConnection: the answer arrives later on the main thread, as from the real service. */
    public void e(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = paid;
            stateListener.a(paid ? new d_2(0, "") : new d_2(3, "Billing service unavailable on device"));
        });
    }

    /** queryProductDetailsAsync: one product per id, price taken from the id's number, in id order. */
    public void d(g_2 params, ProductDetailsResponseListener detailsListener) {
        List<f_2> products = new ArrayList<>();
        if (ready) {
            for (g_2.b_2 product : params.products) {
                long units = Long.parseLong(product.id.replaceAll("\\D", ""));
                products.add(new f_2(product.id, "Donation", units * 1000000L));
            }
            products.sort((first, second) -> first.id.compareTo(second.id));
        }
        d_2 result = ready ? new d_2(0, "") : notConnected();
        handler.post(() -> detailsListener.a(result, new QueryProductDetailsResult(products)));
    }

    /** launchBillingFlow: the purchase arrives at the PurchasesUpdatedListener. */
    public d_2 b(Activity activity, c_2 flowParams) {
        if (!ready) {
            return notConnected();
        }
        List<Purchase> purchases = new ArrayList<>();
        for (c_2.b_2 item : flowParams.items) {
            purchases.add(new Purchase("token-" + item.product.id));
        }
        handler.post(() -> listener.a(new d_2(0, ""), purchases));
        return new d_2(0, "");
    }

    /** consumeAsync */
    public void a(ConsumeParams params, ConsumeListener consumeListener) {
        d_2 result = ready ? new d_2(0, "") : notConnected();
        handler.post(() -> consumeListener.b(result, params.getPurchaseToken()));
    }

    private static d_2 notConnected() {
        return new d_2(-1, "Service not connected");
    }
}
