// Stand-in for the billing client's consume listener (not served); the client stand-in answers
// unpaid.
package v0;

import com.android.billingclient.api.d_2;

public interface ConsumeListener {
    void b(d_2 result, String purchaseToken);
}
