// Stand-in for the in-app billing v3 sample helper's SkuDetails: one catalogue entry.
package com.google.billing.v3;

/**
 * Unlike the sample helper's SkuDetails, this is built from plain values rather than store JSON,
 * and has no title or description.
 */
public class SkuDetails {
    private final String itemType;
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String itemType, String sku, String price, long priceAmountMicros, String priceCurrencyCode) {
        this.itemType = itemType;
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + sku + ", " + itemType + ", " + price + ")";
    }
}
