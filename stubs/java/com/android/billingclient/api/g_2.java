// Stand-in for the billing client's product query parameters (not served); the client stand-in
// answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public class g_2 {
    final List<b_2> products;

    private g_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public g_2 a() {
            return new g_2(products);
        }
    }

    /** One queried product. */
    public static class b_2 {
        final String id;

        private b_2(String id) {
            this.id = id;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String id;

            public Builder b(String id) {
                this.id = id;
                return this;
            }

            /** Product type. */
            public Builder c(String type) {
                // The type is ignored here, unlike the Play Billing Library, which keeps the
                // product type and throws at build when none was set.
                return this;
            }

            public b_2 a() {
                return new b_2(id);
            }
        }
    }
}
