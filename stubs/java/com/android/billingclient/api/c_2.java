// Stand-in for the billing client's purchase flow parameters (not served); the client stand-in
// answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public class c_2 {
    final List<b_2> items;

    private c_2(List<b_2> items) {
        this.items = items;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> items;

        public Builder b(List<b_2> items) {
            this.items = items;
            return this;
        }

        /**
         * Builds with no check of the list, unlike the Play Billing Library, whose build throws
         * when no product details are given.
         */
        public c_2 a() {
            return new c_2(items);
        }
    }

    /** One product to buy. */
    public static class b_2 {
        final f_2 product;

        private b_2(f_2 product) {
            this.product = product;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private f_2 product;

            public Builder b(f_2 product) {
                this.product = product;
                return this;
            }

            public b_2 a() {
                return new b_2(product);
            }
        }
    }
}
