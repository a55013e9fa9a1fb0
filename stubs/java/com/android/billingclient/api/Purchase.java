// Stand-in for the billing client's purchase (not served); the client stand-in answers unpaid,
// so purchases exist only where a test shadows it as paid.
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
