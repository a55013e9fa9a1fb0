// Stand-in for the billing client's setup listener (not served); the client stand-in answers
// unpaid.
package v0;

import com.android.billingclient.api.d_2;

public interface BillingClientStateListener {
    /** Setup finished. */
    void a(d_2 result);

    /** Service disconnected. */
    void b();
}
