// Stand-in for Google Play Billing Library (com.android.billingclient:billing), not the real library.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // Builds with no product type set; the real builder throws IllegalArgumentException.
            return new QueryPurchasesParams(productType);
        }
    }
}
