// Stand-in for the billing client's product query listener (not served); the client stand-in
// answers unpaid.
package v0;

import com.android.billingclient.api.d_2;

public interface ProductDetailsResponseListener {
    void a(d_2 result, QueryProductDetailsResult detailsResult);
}
