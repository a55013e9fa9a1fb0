// Stand-in for the billing client's consume parameters (not served); the client stand-in answers
// unpaid.
package v0;

public class ConsumeParams {
    private final String token;

    private ConsumeParams(String token) {
        this.token = token;
    }

    public static Builder b() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return token;
    }

    public static class Builder {
        private String token;

        /** Purchase token. */
        public Builder b(String token) {
            this.token = token;
            return this;
        }

        public ConsumeParams a() {
            return new ConsumeParams(token);
        }
    }
}
