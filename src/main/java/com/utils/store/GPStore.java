/*
 * Sells in-app products through IabHelper and reports each outcome to the game through
 * GEStoreUtils, running those calls on AppActivity's GL thread. The game first registers SKUs with
 * SetProductID and then calls initGPStore, which sets up billing and queries product details. The
 * query fills skuPrices with localized prices, pushes them to the game and sets billingReady, and
 * buy, checkUnfinished and consumOrder all do nothing useful until that flag is set. A successful
 * purchase stays in the purchases list until the game calls consumOrder; only a successful consume
 * removes it and logs an analytics event. checkUnfinished restores owned purchases once and then
 * replays pending ones, and the activity must forward its results to onActivityResult so that
 * purchase flows can complete.
 */
package com.utils.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.billing.v3.IabHelper;
import com.google.billing.v3.IabResult;
import com.google.billing.v3.Inventory;
import com.google.billing.v3.Purchase;
import com.google.billing.v3.SkuDetails;
import com.zaltalin.allianceatwar.AppActivity;
import com.utils.sdk.GameAnalytics.GameAnalyticsHelp;
import com.utils.sdk.facebook.FacebookTools;
import com.utils.tools.CommonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static wrapper around IabHelper. Game-side callbacks go through AppActivity's glRunner instead
 * of running directly on the billing callback.
 */
public class GPStore {
    /**
     * Returns true only when the billing helper recognised the request code, so the caller can
     * stop dispatching the result; in that case the result is also passed to FacebookTools.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        }
        else {
            FacebookTools.onActivityResult(requestCode, resultCode, data);
        }
        return true;
    }


    /**
     * Null until setupBilling gets past the Play services check, which is why onActivityResult
     * tests it.
     */
    public static IabHelper billingHelper;

    /**
     * Stays true until a restore query succeeds; after that, checkUnfinished works from the
     * in-memory purchases list alone.
     */
    static boolean needsInventoryQuery = true;
    /**
     * Purchases not yet consumed. Entries are removed by consumeListener after a successful
     * consume, and replaced when a restore lists the same SKU.
     */
    static ArrayList<Purchase> purchases =  new ArrayList<Purchase>();
    /**
     * Rebuilt on each successful product query; consumeListener looks here for the currency and
     * price of a consumed SKU.
     */
    static ArrayList<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();



    /**
     * Set only by queryInventoryListener after a successful query, so a failed setup or query
     * leaves every purchase path reporting failure.
     */
    public static boolean billingReady = false;
    /**
     * One-shot flag, so the Play services error dialog is posted at most once while the process
     * lives.
     */
    static boolean showErrorDialog = true;

    // Callback for when shop products and prices are obtained from server
    // update the localized prices and enable the buy buttons.
    protected static IabHelper.QueryInventoryFinishedListener queryInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    Log.d("GPStore", "Query inventory finished.");

                    // Returning here pushes no prices and leaves billingReady false, so the game
                    // never receives product data on this path.
                    if (result.isFailure()) {
                        // handle error
                        Log.e("GPStore", "**** aow iab Error: Failed to query inventory: " + result);
                        return;
                    }

                    Log.d("GPStore", "Query inventory was successful.");

                    // return the product data
                    skuDetailsList.clear();
                    if (inventory != null) {
                        // Iterating the registered SKUs rather than the inventory means only SKUs
                        // added through SetProductID are updated; one without details keeps its
                        // "undefine" price. setValue on an entry does not change the map's
                        // structure, so it is allowed during iteration.
                        for (Map.Entry<String, String> product : skuPrices.entrySet()) {
                            String sku = product.getKey();
                            if (inventory.hasDetails(sku)) {
                                SkuDetails skuDetails = inventory.getSkuDetails(sku);
                                product.setValue(skuDetails.getPrice());
                                skuDetailsList.add(skuDetails);
                            }
                        }
                    }


                    // The arrays are built here on the billing callback thread and only the game
                    // call is moved to the GL thread.
                    pushProductData();

                    billingReady = true;
                }
            };

    public static final IabHelper.OnConsumeFinishedListener consumeListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    Log.d("GPStore", "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    // On failure the purchase stays in the list, so a later consumOrder or
                    // checkUnfinished can try it again.
                    if (result.isSuccess()) {
                        removePurchase(purchase.getSku());

                        for (final SkuDetails skuDetails:skuDetailsList) {
                            if (skuDetails.getSku().equals(purchase.getSku())) {
                                // Micros divided by 1000 gives thousandths of the currency unit;
                                // for example a price of 1.99 has 1990000 micros and is sent as
                                // 1990.
                                GameAnalyticsHelp.addBusinessEventWithCurrency(skuDetails.getPriceCurrencyCode(), (int)(skuDetails.getPriceAmountMicros()/1000),
                                        purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                                break;
                            }
                        }
                    }
                }
            };

    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener purchaseListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {

                    Log.d("GPStore", "Purchase finished: " + result + ", purchase: " + purchase);

                    // A failed flow passes true to transactionFailed, while buy passes false for
                    // its own failures.
                    if (result.isFailure()) {
                        AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                GEStoreUtils.transactionFailed(true, result.getMessage());
                            }
                        });
                        // Purchase was unsuccessful.
                    }
                    else  {

                        Log.d("GPStore", "setCurrentPurchase:" + purchase.getSku());
                        // Kept pending until the game calls consumOrder after granting the item,
                        // so it can be reported again by checkUnfinished if that never happens.
                        purchases.add(purchase);

                        AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                GEStoreUtils.transactionSuccess(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                            }
                        });
                    }
                }
            };

    // *** sku --> price data obtained from iab
    public static HashMap<String, String> skuPrices = new HashMap<String, String>();

    /**
     * Restores purchases the account already owns; on failure needsInventoryQuery stays true, so
     * the next checkUnfinished queries again.
     */
    private static IabHelper.QueryInventoryFinishedListener restoreInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    Log.d("GPStore", "Query inventory finished.");

                    if (result.isFailure()) {
                        // handle error
                        Log.d("GPStore", "Failed to query inventory ");
                    }
                    else {
                        Log.d("GPStore", "Query inventory was successful.");

                        for (String sku:skuPrices.keySet()) {
                            // Only SKUs registered with SetProductID are checked for owned
                            // purchases. One made in this session replaces its entry.
                            if (inventory.hasPurchase(sku)) {
                                Purchase p = inventory.getPurchase(sku);
                                // Removing first keeps one entry per SKU, with the store's copy
                                // replacing the one recorded in this session.
                                removePurchase(sku);
                                purchases.add(p);
                            }
                        }

                        needsInventoryQuery = false;

                        // process whatever we have
                        processPendingPurchases(null);
                    }

                }
            }; // end QueryInventoryFinishedListener


    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status returns false, and the
     * first time only, an error dialog is posted to the UI handler.
     */
    public static boolean isPlayServicesAvailable() {

        // Query the google play services API to determine if the service is available
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppActivity.instance);
        switch (status) {
            case ConnectionResult.SUCCESS:
                // everything is ok
                return true;

            default:
                if (showErrorDialog) {
                    showErrorDialog = false;
                    AppActivity.handler.post(new Runnable() {
                        public void run() {
                            // getErrorDialog can return null for a status it cannot resolve, in
                            // which case nothing is shown.
                            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(AppActivity.instance, status, 0);
                            if (errorDialog != null) {
                                //This dialog will be displayed only once.
                                errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                errorDialog.show();
                            }
                        }
                    });
                }
                break;

        }
        return false;
    }

    /**
     * When Play services are missing it still pushes the registered SKUs with their "undefine"
     * prices so the game gets a product list, but billingReady stays false.
     */
    public static void setupBilling(final List<String> pids) {
        if (!isPlayServicesAvailable()) {
            pushProductData();
            return;
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        billingHelper = new IabHelper(AppActivity.instance, CommonTools.GetValue(1));

        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                Log.d("GPStore", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e("GPStore", "**** aow iab Error: Problem setting up in-app billing: " + result);
                    return;
                }

                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("GPStore", "Setup successful. Querying inventory.");

                try {
                    // kick off the query for available skus
                    billingHelper.queryInventoryAsync(true, pids, null, queryInventoryListener);

                } catch (Exception e) {
                    // Any exception is swallowed here, leaving billingReady false.
                    Log.e("GPStore", "**** aow iab Error: Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    public static void SetProductID(String pid){
        // Must be called before initGPStore, which snapshots the keys; registering the same pid
        // again resets its price to the placeholder.
        skuPrices.put(pid, "undefine");
    }

    public static void initGPStore() {
        List<String> pids = new ArrayList<>();
        for (final String pid : skuPrices.keySet()) {
            pids.add(pid);
        }
        setupBilling(pids);
    }

    /**
     * 10001 is the request code passed to launchPurchaseFlow; the result returns through
     * onActivityResult, and both failure branches report false to the game.
     */
    public static void buy(final String pid) {
        if (billingReady) {
            try {
                billingHelper.launchPurchaseFlow(AppActivity.instance, pid, 10001, purchaseListener);
            } catch (final IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                        GEStoreUtils.transactionFailed(false, e.getMessage());
                    }
                });
            }
        }
        else {
            AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    GEStoreUtils.transactionFailed(false, "");
                }
            });
        }
    }

    /**
     * The first successful call restores owned purchases on the UI thread; later calls only replay
     * the pending list.
     */
    public static void checkUnfinished() {
        if (!billingReady) {
            return;
        }

        if (needsInventoryQuery) {
            // determine if we have any unfinished purchases
            AppActivity.instance.runOnUiThread(new Runnable() {
                public void run() {
                    // query purchase history
                    try {
                        billingHelper.queryInventoryAsync(restoreInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else {
            // start processing pending purchases
            processPendingPurchases(null);
        }
    }

    /**
     * Consumes the first pending purchase whose SKU equals pid; if none is pending, nothing is
     * called.
     */
    public static void consumOrder(final String pid) {
        if (!billingReady) {
            return;
        }

        processPendingPurchases(pid);
    }

    /**
     * Handles at most one purchase per call. With a null pid the first pending purchase is
     * reported to the game; with a pid the first match is consumed. For example, with [A, B]
     * pending, checkUnfinished reports A, and B is only reported after consumOrder(A) succeeds and
     * removes A.
     */
    private static void processPendingPurchases(final String pid) {
        if (!billingReady || purchases == null || purchases.isEmpty())
            return;

        Iterator<Purchase> itr = purchases.iterator();
        while(itr.hasNext()) {
            final Purchase p = itr.next();
            if (pid == null || pid.equals(p.getSku())) {
                if (pid == null) {
                    AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
                        @Override
                        public void run() {
                            GEStoreUtils.transactionSuccess(p.getSku(), p.getOriginalJson(), p.getSignature());
                        }
                    });
                    break;
                }
                // The purchase is not removed here; consumeListener removes it only after a
                // successful consume.
                AppActivity.instance.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // consume the pending purchase so we may buy another of the same kind
                            billingHelper.consumeAsync(p, consumeListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
        }
    }
    /**
     * Removes only the first entry with that SKU, which relies on restoreInventoryListener keeping
     * SKUs unique.
     */
    private static void removePurchase(String pid) {
        if (purchases == null || purchases.isEmpty()) return;

        for (int idx = 0; idx < purchases.size(); idx++) {
            if (purchases.get(idx).getSku().equals(pid)) {
                purchases.remove(idx);
                break;
            }
        }
    }

    /**
     * Pairs ids[i] with prices[i] in the HashMap's iteration order, which the game must not treat
     * as meaningful.
     */
    public static void pushProductData() {
        final String[] ids = new String[skuPrices.size()];
        final String[] prices = new String[skuPrices.size()];

        int idx = 0;
        for (String key:skuPrices.keySet()) {
            ids[idx] = key;
            prices[idx] = skuPrices.get(key);
            idx++;
        }

        AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                GEStoreUtils.productDataReceived(ids, prices);
            }
        });
    }
}
