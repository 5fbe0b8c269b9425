// Stand-in for the in-app billing v3 sample helper (IabHelper). It answers unpaid:
// - SKU details exist only for SKUs a test put in the catalogue with addSku(...).
// - startSetup, queryInventoryAsync and consumeAsync call their listener directly, before they
//   return (startSetup always reports success).
// - A purchase flow starts the store screen with activity.startActivityForResult(intent, requestCode)
//   (action ACTION_PURCHASE, extras "sku", "itemType", "developerPayload") and stays in progress
//   until handleActivityResult ends it: a failure unless a test called markPaid(sku) and the
//   result is RESULT_OK, in which case the purchase becomes owned.
// - Owned purchases live for the process (like an account's) until consumeAsync consumes them.
// - One async operation at a time; another one meanwhile throws IabAsyncInProgressException.
// Test hooks: addSku, markPaid, isOwned, reset.
package com.google.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_ERROR = 6;
    static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<String, SkuDetails>();
    private static final Set<String> paid = new HashSet<String>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static int orderCount = 0;

    /** Test hook: puts a SKU (itemType ITEM_TYPE_INAPP or ITEM_TYPE_SUBS) in the store catalogue. */
    public static void addSku(String sku, String itemType, String price, long priceMicros, String currency) {
        String type = ITEM_TYPE_SUBS.equals(itemType) ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP;
        catalogue.put(sku, new SkuDetails(type, sku, price, priceMicros, currency));
    }

    /** Test hook: the user pays for this SKU whenever its store screen returns RESULT_OK. */
    public static void markPaid(String sku) {
        paid.add(sku);
    }

    /** Test hook: whether a purchase of this SKU is owned and not yet consumed. */
    public static boolean isOwned(String sku) {
        return owned.containsKey(sku);
    }

    /** Test hook: empties the catalogue, the paid marks and the owned purchases. */
    public static void reset() {
        catalogue.clear();
        paid.clear();
        owned.clear();
        orderCount = 0;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private boolean setupDone;
    private boolean disposed;
    private String asyncOperation;

    private int pendingRequestCode;
    private String pendingSku;
    private String pendingType;
    private String pendingPayload;
    private String pendingPackage;
    private OnIabPurchaseFinishedListener pendingListener;

    /**
     * The context and public key are ignored, so no purchase signature is ever verified, unlike
     * the sample helper, which keeps the key for that check.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (disposed) throw new IllegalStateException("IabHelper was disposed.");
        if (setupDone) throw new IllegalStateException("IabHelper is already set up.");
        setupDone = true;
        if (listener != null) listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkReady();
        startAsync("refresh inventory");
        Inventory inv = new Inventory();
        for (Purchase p : owned.values()) inv.addPurchase(p);
        if (querySkuDetails) {
            addDetails(inv, moreItemSkus, ITEM_TYPE_INAPP);
            addDetails(inv, moreSubsSkus, ITEM_TYPE_SUBS);
        }
        asyncOperation = null;
        if (listener != null) listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inv);
    }

    private static void addDetails(Inventory inv, List<String> skus, String itemType) {
        if (skus == null) return;
        for (String sku : skus) {
            SkuDetails d = catalogue.get(sku);
            if (d != null && itemType.equals(d.getItemType())) inv.addSkuDetails(d);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, requestCode, listener, "");
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        launch(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launch(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    private void launch(Activity act, String sku, String itemType, int requestCode,
                        OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkReady();
        startAsync("launchPurchaseFlow");
        // Ownership is checked locally against the owned purchases before any screen opens; the
        // sample helper gets RESPONSE_ITEM_ALREADY_OWNED back from the billing service instead.
        if (owned.containsKey(sku)) {
            asyncOperation = null;
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(RESPONSE_ITEM_ALREADY_OWNED, "Item already owned: " + sku), null);
            return;
        }
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingType = itemType;
        pendingPayload = extraData;
        pendingPackage = act.getPackageName();
        pendingListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE)
                .putExtra("sku", sku)
                .putExtra("itemType", itemType)
                .putExtra("developerPayload", extraData);
        try {
            act.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            endFlow(new IabResult(RESPONSE_ERROR, "Could not start the store screen: " + e), null);
        }
    }

    /** Returns false unless this ends the pending purchase flow started with requestCode. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The data intent is never read: the outcome depends only on resultCode and markPaid, so
        // RESULT_OK for an unpaid SKU gives RESPONSE_ERROR. The sample helper takes the response
        // code, purchase JSON and signature from data.
        if (disposed || pendingSku == null || requestCode != pendingRequestCode) return false;
        String sku = pendingSku;
        if (resultCode == Activity.RESULT_OK && paid.contains(sku)) {
            Purchase p = newPurchase();
            owned.put(sku, p);
            endFlow(new IabResult(RESPONSE_OK, "Success"), p);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            endFlow(new IabResult(RESPONSE_USER_CANCELED, "User canceled the purchase of " + sku), null);
        } else {
            endFlow(new IabResult(RESPONSE_ERROR, "Purchase of " + sku + " was not paid"), null);
        }
        return true;
    }

    private Purchase newPurchase() {
        // Order IDs and purchase tokens come from a counter, so the first purchase after reset
        // gets order-1 and token-1; real ones are issued by the store.
        orderCount++;
        String orderId = "order-" + orderCount;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", pendingPackage);
            json.put("productId", pendingSku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", pendingPayload);
            json.put("purchaseToken", "token-" + orderCount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(pendingType, orderId, pendingSku, json.toString(), "");
    }

    private void endFlow(IabResult result, Purchase purchase) {
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingSku = null;
        pendingType = null;
        pendingPayload = null;
        pendingPackage = null;
        pendingListener = null;
        asyncOperation = null;
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkReady();
        startAsync("consume");
        IabResult result;
        Purchase current = owned.get(purchase.getSku());
        // Subscriptions fail with RESPONSE_ERROR (6) instead of the sample helper's own negative
        // code, and ownership is then matched by SKU and order ID rather than by purchase token.
        if (ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
            result = new IabResult(RESPONSE_ERROR, "Subscriptions cannot be consumed: " + purchase.getSku());
        } else if (current == null || !current.getOrderId().equals(purchase.getOrderId())) {
            result = new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        } else {
            owned.remove(purchase.getSku());
            result = new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku());
        }
        asyncOperation = null;
        if (listener != null) listener.onConsumeFinished(purchase, result);
    }

    /** Marks this helper disposed; a pending purchase flow is dropped and later calls are refused. */
    public void disposeWhenFinished() {
        // Disposes at once even during an operation, where the sample helper waits for a running
        // async operation to end; a dropped purchase flow's listener is never called.
        disposed = true;
        pendingSku = null;
        pendingListener = null;
        asyncOperation = null;
    }

    private void checkReady() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed.");
        if (!setupDone) throw new IllegalStateException("IabHelper is not set up.");
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }
}
