// Stand-in for the in-app billing v3 sample helper's Purchase: one completed purchase.
// The stand-in signs nothing, so getSignature() is "".
package com.google.billing.v3;

public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String originalJson;
    private final String signature;

    Purchase(String itemType, String orderId, String sku, String originalJson, String signature) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    /** One of the IabHelper.ITEM_TYPE_* constants (the same reference). */
    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + originalJson;
    }
}
