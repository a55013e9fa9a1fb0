// Stand-in for the billing client's result (not served); the client stand-in answers unpaid.
package com.android.billingclient.api;

public class d_2 {
    private final int code;
    private final String message;

    public d_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Response code, 0 is OK. */
    public int c() {
        return code;
    }

    /** Debug message. */
    public String a() {
        return message;
    }
}
