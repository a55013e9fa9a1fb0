/*
 * A Robolectric shadow for a_2 that replaces four of its methods. Each replacement posts its
 * callback to a Handler on the main looper instead of calling it directly, so listeners run only
 * when the test idles the looper. d builds product entries with prices taken from their ids, b
 * turns flow items into Purchases handed to the real object's listener, and a returns the consumed
 * token.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import v0.BillingClientStateListener;
import v0.ConsumeListener;
import v0.ConsumeParams;
import v0.ProductDetailsResponseListener;
import v0.PurchasesUpdatedListener;
import v0.QueryProductDetailsResult;

/**
 * Test code alone sets the billing stand-in to paid: a store where each product's price is the
 * number in its id (products come back in id order), and each purchase and consumption succeeds.
 */
@Implements(value = a_2.class, isInAndroidSdk = false)
public class PaidBillingShadow {
    /**
     * The instance being shadowed; b reads its private listener field through reflection.
     */
    @RealObject a_2 client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Implementation
    public void e(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.a(new d_2(0, "")));
    }

    @Implementation
    public void d(g_2 params, ProductDetailsResponseListener detailsListener) {
        List<f_2> products = new ArrayList<>();
        for (g_2.b_2 product : params.products) {
            // Non-digits are stripped from the id and the rest is multiplied by 1,000,000, so
            // "donate_5" gives 5,000,000. An id with no digits makes parseLong throw
            // NumberFormatException.
            products.add(new f_2(product.id, "Donation", Long.parseLong(product.id.replaceAll("\\D", "")) * 1000000L));
        }
        // Ids are compared as strings, so "donate_10" sorts before "donate_5".
        products.sort((first, second) -> first.id.compareTo(second.id));
        handler.post(() -> detailsListener.a(new d_2(0, ""), new QueryProductDetailsResult(products)));
    }

    @Implementation
    public d_2 b(Activity activity, c_2 flowParams) {
        List<Purchase> purchases = new ArrayList<>();
        for (c_2.b_2 item : flowParams.items) {
            purchases.add(new Purchase("token-" + item.product.id));
        }
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(client, "listener");
        handler.post(() -> listener.a(new d_2(0, ""), purchases));
        // The return value is built at once, while the listener only hears of the purchases once
        // the looper runs.
        return new d_2(0, "");
    }

    @Implementation
    public void a(ConsumeParams params, ConsumeListener consumeListener) {
        handler.post(() -> consumeListener.b(new d_2(0, ""), params.getPurchaseToken()));
    }
}
