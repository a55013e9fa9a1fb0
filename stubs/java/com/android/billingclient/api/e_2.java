// Stand-in for the billing client's pending purchases parameters (not served); the client
// stand-in answers unpaid.
package com.android.billingclient.api;

public class e_2 {
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        /** Enables one-time products. */
        public Builder b() {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
