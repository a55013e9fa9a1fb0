// Stand-in for the billing client's product details (not served); the client stand-in answers
// unpaid, so products exist only where a test shadows it as paid.
package com.android.billingclient.api;

import java.util.Locale;

public class f_2 {
    final String id;
    private final String title;
    private final Offer offer;

    f_2(String id, String title, long priceMicros) {
        this.id = id;
        this.title = title;
        this.offer = new Offer(priceMicros);
    }

    /** Title. */
    public String a() {
        return title;
    }

    /** One-time purchase offer. */
    public Offer b() {
        return offer;
    }

    public static class Offer {
        private final long priceMicros;

        Offer(long priceMicros) {
            this.priceMicros = priceMicros;
        }

        /** Formatted price. */
        public String a() {
            return String.format(Locale.US, "\u20ac%.2f", priceMicros / 1e6);
        }

        /** Price in micros. */
        public long c() {
            return priceMicros;
        }
    }
}
