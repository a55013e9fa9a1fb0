// Stand-in for the billing client's purchase (not served); the client stand-in answers unpaid,
// so purchases exist only when a test sets it to paid.
package com.android.billingclient.api;

public class Purchase {
    private final String token;

    Purchase(String token) {
        this.token = token;
    }

    /** Purchase token. */
    public String b() {
        return token;
    }
}
