// Stand-in for the billing client's purchase listener (not served); the client stand-in answers
// unpaid.
package v0;

import com.android.billingclient.api.d_2;

import java.util.List;

public interface PurchasesUpdatedListener {
    void a(d_2 result, List purchases);
}
