// Stand-in for the billing client's product query result (not served); the client stand-in
// answers unpaid, so the list is empty unless a test sets it to paid.
package v0;

import com.android.billingclient.api.f_2;

import java.util.List;

public class QueryProductDetailsResult {
    private final List<f_2> products;

    public QueryProductDetailsResult(List<f_2> products) {
        this.products = products;
    }

    /** Product details list. */
    public List<f_2> a() {
        return products;
    }
}
