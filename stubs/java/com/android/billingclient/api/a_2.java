// Stand-in for the billing client (not served). It answers unpaid: the setup reports a failure,
// and every later call answers that the service is not connected.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import v0.BillingClientStateListener;
import v0.ConsumeListener;
import v0.ConsumeParams;
import v0.ProductDetailsResponseListener;
import v0.PurchasesUpdatedListener;
import v0.QueryProductDetailsResult;

public class a_2 {
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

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
        handler.post(() -> stateListener.a(new d_2(3, "Billing service unavailable on device")));
    }

    /** queryProductDetailsAsync */
    public void d(g_2 params, ProductDetailsResponseListener detailsListener) {
        handler.post(() -> detailsListener.a(notConnected(), new QueryProductDetailsResult(new ArrayList<>())));
    }

    /** launchBillingFlow */
    public d_2 b(Activity activity, c_2 flowParams) {
        return notConnected();
    }

    /** consumeAsync */
    public void a(ConsumeParams params, ConsumeListener consumeListener) {
        handler.post(() -> consumeListener.b(notConnected(), params.getPurchaseToken()));
    }

    private static d_2 notConnected() {
        return new d_2(-1, "Service not connected");
    }
}
