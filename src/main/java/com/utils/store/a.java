/*
 * Runs Google Play in-app billing through an IabHelper, with all state in static fields shared by
 * its listeners. initGPStore queries the registered ids; the detail listener fills in prices,
 * sends every id and price to native code, and only then sets ready, which buy, checkUnfinished
 * and consumOrder require. A finished purchase is queued in purchases and reported, and it stays
 * queued until consumOrder finishes it: products are consumed, while subscriptions are recorded by
 * order id. checkUnfinished restores owned purchases from the inventory once and later reports
 * from the queue. Native calls are posted to the GL thread.
 */
package com.utils.store;

import android.app.AlertDialog;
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
import com.utils.tools.DataTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Google Play billing store; GEStoreUtils looks this class and its methods up by name.
public class a {
	static final int BILLING_REQUEST_CODE = 10001;
    private static final String TAG = "GPStore";
    private static final boolean DEBUG = false;
    
    public static IabHelper helper;

    /**
     * Stays true until purchaseRestoreListener succeeds. While it is true, checkUnfinished queries
     * the inventory; afterwards it only delivers from the in-memory queue.
     */
    static boolean inventoryPending = true;
    /**
     * Holds purchases awaiting consumOrder. The restore listener keeps one entry per sku by
     * removing before adding, while purchaseFinishedListener appends without that check.
     */
    static ArrayList<Purchase> purchases = new ArrayList<Purchase>();
    
    /**
     * Cleared and refilled on each successful detail query, then looked up by sku for the currency
     * and price sent to analytics.
     */
    static ArrayList<SkuDetails> skuDetails = new ArrayList<SkuDetails>();
    
    /**
     * Set only at the end of a successful detail query, so a failed setup, missing Play services
     * or a failed query leave it false, and buy then reports failure.
     */
    public static boolean ready = false;
    
    /**
     * Cleared before the first error dialog is posted, so the dialog appears at most once per
     * process.
     */
    static boolean showPlayServicesError = true;
    
    private static  String publicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

    protected static IabHelper.QueryInventoryFinishedListener skuDetailsListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {
            	Log.e(TAG, "**** aow iab Error: Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            skuDetails.clear();
            // Even with a null inventory, the product data is still sent and ready is set, with
            // the prices left as they were.
            if ( inventory != null ) {
            	for (Map.Entry<String, String> entry : productIds.entrySet()) {
            		String key = entry.getKey();
            		if ( inventory.hasDetails(key) ) {
            			SkuDetails det = inventory.getSkuDetails(key);
            			String price = det.getPrice();
            			// Setting an entry's value during iteration changes the map in place. Skus
            			// without details keep their earlier value, such as "undefine" from
            			// SetProductID. Example: with gem1 and gem2 registered and details only
            			// for gem1 at "$0.99", native code receives the prices "$0.99" and
            			// "undefine".
            			entry.setValue(price);
            			skuDetails.add(det);
            		}
            	}
            	for (Map.Entry<String, String> entry : subscriptionIds.entrySet()) {
            		String key = entry.getKey();
            		if ( inventory.hasDetails(key) ) {
            			SkuDetails det = inventory.getSkuDetails(key);
            			String price = det.getPrice();
            			entry.setValue(price);
            			skuDetails.add(det);
            		}
            	}
            }
            sendProductData();
            ready = true;
        }
    };
    
    public static final IabHelper.OnConsumeFinishedListener consumeFinishedListener =
        new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
            	Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                // On failure the purchase stays queued, so a later consumOrder with the same sku
                // tries again.
                if (result.isSuccess()) {
                	removePurchase(purchase.getSku());
                	for(SkuDetails sku_det: skuDetails){
                		// The details of the purchased SKU itself give the price.
                		if(sku_det.getSku().equals(purchase.getSku()) == true){
                			// The micros value is divided before the cast to int, so 990000 micros is
                			// reported as 990.
                			GameAnalyticsHelp.addBusinessEventWithCurrency(sku_det.getPriceCurrencyCode(), 
                					(int)(sku_det.getPriceAmountMicros() / 1000), purchase.getSku(),
                				 purchase.getOriginalJson(),purchase.getSignature());
                			break;
                		}
                	}
                	
                }
            }
        };

	static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                // The cancelled flag is passed as false for every failure.
                if (result.isFailure()) {
                	AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
                        @Override
                        public void run() {
                        	GEStoreUtils.transactionFailed(false,result.getMessage());
                        }
                    });
                	return;
                }
                Log.d(TAG, "setCurrentPurchase:"+purchase.getSku());
                // The purchase is queued before the success is posted, so a consumOrder for this
                // sku finds it.
                purchases.add(purchase);
                AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                    	GEStoreUtils.transactionSuccess(purchase.getSku(),purchase.getOriginalJson(), purchase.getSignature());
                    }
                });
            }

      };
    
    /**
     * Maps each registered product sku to its price text, initially "undefine"; keys must be added
     * before initGPStore.
     */
    public static HashMap<String, String> productIds = new HashMap<String, String>();
    /**
     * The same mapping for subscriptions; buy picks the subscription flow for any sku present
     * here.
     */
    public static HashMap<String, String> subscriptionIds = new HashMap<String, String>();

	/**
	 * Owned products are always queued, once each. A subscription is queued only when its stored
	 * order id differs from the current one, so subscriptions that were already recorded are not
	 * reported again.
	 */
	private static IabHelper.QueryInventoryFinishedListener purchaseRestoreListener = new IabHelper.QueryInventoryFinishedListener() {
    	
        // On failure inventoryPending stays true, so the next checkUnfinished queries again.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {
            		Log.d(TAG, "Failed to query inventory ");
            	return;
            }
            Log.d(TAG, "Query inventory was successful.");
            
            // Only registered skus are checked; owned skus missing from both maps are ignored.
            for ( String id : productIds.keySet() ) {
    			if ( inventory.hasPurchase(id) ) {
    				Purchase purchase = inventory.getPurchase(id);
    				// Replaces the entry of a purchase made in this session
    				removePurchase(id);
    				purchases.add(purchase);
    			}
    		}
    		for ( String id : subscriptionIds.keySet() ) {
    			if ( inventory.hasPurchase(id) ) {
    				Purchase purchase = inventory.getPurchase(id);
    				
    				// Subscriptions already delivered are stored under their sku with the order id
    				String purchased = DataTools.getPreferences().getString(purchase.getSku(), "");
    				// Example: if the order id stored by consumOrder matches, the subscription is
    				// skipped; a different order id for the same sku is queued again.
    				if ( !purchased.equals(purchase.getOrderId()) ) {
    					removePurchase(id);
    					purchases.add( purchase );
    				}
    			}
    		}

            // The flag is cleared before delivery, and deliverPurchase(null) reports only the
            // first queued purchase to native code, without removing it.
            inventoryPending = false;
            deliverPurchase(null);
        }
    };
    
    /**
     * Returns whether Play services report SUCCESS. Otherwise it posts the library's error dialog
     * for that code through AppActivity.handler, with request code 0, and shows it only when a
     * dialog is returned.
     */
    public static boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int result = apiAvailability.isGooglePlayServicesAvailable(AppActivity.instance);

        if (result != ConnectionResult.SUCCESS) {
        	if (showPlayServicesError) {
        		showPlayServicesError = false;
        		AppActivity.handler.post(
        				new Runnable() {
        					public void run() {
        						GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        						Dialog dialog = apiAvailability.getErrorDialog(AppActivity.instance, result, 0);
        						if (dialog != null) {
        							dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
        								public void onCancel(DialogInterface dialog) {
        									dialog.dismiss();
        								}
        							});
        							dialog.show();
        						}
        					}
        				}
        				);
        	}
        	return false;
        }
		
        return true;
    }
        
    public static void startSetup( final List<String> productIdList, final List<String> subscriptionIdList ) {
    	// Without Play services the ids are still sent with their initial prices, but ready stays
    	// false.
    	if ( !isPlayServicesAvailable() ) {
    		sendProductData();
    		return;
    	}
    	helper = new IabHelper(AppActivity.instance, publicKey);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
            	Log.d(TAG, "Setup finished.");

                // A setup failure only logs: no product data is sent and ready stays false.
                if (!result.isSuccess()) {
                	Log.e(TAG, "**** aow iab Error: Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                
                try {
                	// Queries the inventory for both id lists, with the result going to
                	// skuDetailsListener.
                	helper.queryInventoryAsync(true, productIdList, subscriptionIdList, skuDetailsListener);
                }
                catch ( Exception e ) {
                    Log.e(TAG, "**** aow iab Error: Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

	public static void SetProductID(String product_id){

		productIds.put(product_id, "undefine");
		return ;
	}

	public static void SetSubscriptionProductID(String product_id){

		subscriptionIds.put(product_id, "undefine");
		return ;
	}

	public static void initGPStore(){
    	
    	// The key sets are copied now, so ids registered after this call are never queried.
    	List<String> productIdList = new ArrayList<String>();
        for (String id : productIds.keySet()) {
        	productIdList.add(id);
        }
        
        List<String> subscriptionIdList = new ArrayList<String>();
        for (String id : subscriptionIds.keySet()) {
        	subscriptionIdList.add(id);
        }
        
        startSetup( productIdList, subscriptionIdList );
	}

	public static void buy(String product_name,String extra_info){

    	if (ready) {
            try {
                // A sku in neither map goes to the in-app product flow.
                if ( subscriptionIds.get(product_name) != null ) {
                    helper.launchSubscriptionPurchaseFlow(AppActivity.instance, product_name, BILLING_REQUEST_CODE, purchaseFinishedListener, extra_info);
                }
                else {
                    helper.launchPurchaseFlow(AppActivity.instance, product_name, BILLING_REQUEST_CODE, purchaseFinishedListener, extra_info);
                }
            }catch ( IabHelper.IabAsyncInProgressException e ){
            		e.printStackTrace();
					AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
                        @Override
                        public void run() {
                        	GEStoreUtils.transactionFailed(false,e.getMessage());
                        }
                    });
            }
        }
        else {
            // Before ready is set, every buy fails immediately with an empty message.
            AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    GEStoreUtils.transactionFailed(false,"");
                }
            });
        }
		return;
    }
    
    public static void checkUnfinished(){
		if ( !ready )
			return;

		// The first call queries owned purchases on the UI thread. If another async operation is
		// running, the exception is printed and inventoryPending stays true, so a later call
		// retries.
		if (inventoryPending) {
			AppActivity.instance.runOnUiThread( new Runnable() {
				public void run() {
					try {
						helper.queryInventoryAsync(purchaseRestoreListener);
					}
					catch ( IabHelper.IabAsyncInProgressException e ) {
						e.printStackTrace();
					}
				}
			});
		}
		else {
			deliverPurchase(null);
		}
		
		return;
    }
    
    /**
     * The argument is compared with purchase skus in deliverPurchase, not with order ids.
     */
    public static void consumOrder(String sku){
		if ( !ready )
			return;
		
		deliverPurchase(sku);    	
		return ;
    }
    
    /**
     * With a null sku, reports the first queued purchase to native code and leaves it queued. With
     * a sku, finishes the first queued purchase of that sku on the UI thread. Example: with the
     * queue [gem1, sub1] and sku "sub1", the loop skips gem1, finishes sub1 and stops.
     */
    private static void deliverPurchase(String sku) {
		if ( !ready )
			return;

		if (purchases == null || purchases.isEmpty()) return;
		
		for (final Purchase purchase : purchases) {
			
			if ( sku != null && !sku.equals(purchase.getSku()) )
				continue;
			
			if ( sku == null ) {
				AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                    	GEStoreUtils.transactionSuccess(purchase.getSku(),purchase.getOriginalJson(), purchase.getSignature());
                    }
                });
			}
			else {
		    	AppActivity.instance.runOnUiThread( new Runnable() {
					public void run() {
						try {
					    	// The subs branch does not consume: it stores the order id under the
					    	// sku (the key purchaseRestoreListener reads), then dequeues the
					    	// purchase and logs the sale. The other branch consumes asynchronously
					    	// and leaves dequeuing to consumeFinishedListener.
					    	if (purchase.getItemType()=="subs"){
					    			DataTools.putString(purchase.getSku(), purchase.getOrderId());
					    			removePurchase(purchase.getSku());
					    			for(SkuDetails sku_det: skuDetails){
				                		if(sku_det.getSku().equals(purchase.getSku()) == true){
				                			GameAnalyticsHelp.addBusinessEventWithCurrency(sku_det.getPriceCurrencyCode(), 
				                					(int)(sku_det.getPriceAmountMicros() / 1000),  purchase.getSku(),
				                				purchase.getOriginalJson(),purchase.getSignature());
				                			break;
				                		}
				                	}
					    	}else{
					    		helper.consumeAsync(purchase, consumeFinishedListener);
					    	}
							
						}
						catch ( IabHelper.IabAsyncInProgressException e ) {
							e.printStackTrace();
						}
					}
				});
			}

			// Reached only for a matching purchase, so at most one purchase is handled per call.
			break;
			
		}
	}
    
	/**
	 * Removes only the first entry with that sku, and does nothing if none matches.
	 */
	private static void removePurchase(String sku) {
		if (purchases == null || purchases.isEmpty()) return;
		
		for (int i = 0; i < purchases.size(); ++i) {
			if (purchases.get(i).getSku().equals(sku)) {
				purchases.remove(i);
				return;
			}
		}		
	}

	private static void showAlert(String title, String message) {
    	new AlertDialog.Builder(AppActivity.instance)
    	.setTitle(title)
    	.setMessage(message)
    	.setPositiveButton("\u7ead\ufffd\u7039\ufffd", null)
    	.show();
    }

    /**
     * Builds parallel arrays, products first and then subscriptions, so index i of ids belongs to
     * index i of prices; within each group the order is the HashMap's iteration order. Example:
     * two products and one subscription give arrays of length 3, with the subscription at index 2.
     */
    public static void sendProductData() {
    	final String[] ids = new String[productIds.size() + subscriptionIds.size()];
    	final String[] prices = new String[productIds.size() + subscriptionIds.size()];
    	
    	int index = 0;
    	for (String id : productIds.keySet()) {
    		ids[index] = id;
    		prices[index] = productIds.get(id);
    		++index;
    	}
    	for (String id : subscriptionIds.keySet()) {
    		ids[index] = id;
    		prices[index] = subscriptionIds.get(id);
    		++index;
    	}
    	AppActivity.instance.glRunner.runOnGlThread(new Runnable() {
            @Override
            public void run() {
            	GEStoreUtils.productDataReceived(ids, prices);
            }
        });
		return ;
    }

	/**
	 * Returns true only when a helper exists and takes the result; only then is the result also
	 * passed to FacebookTools.
	 */
	public static boolean onActivityResult( int requestCode,int resultCode,Intent data ) {
    	if (helper != null && helper.handleActivityResult(requestCode, resultCode, data)) {
			FacebookTools.onActivityResult(requestCode, resultCode, data);
			return true;
		}
    	return false;
	}

    /**
     * disposeWhenFinished is called before the reference is dropped; onActivityResult then returns
     * false until startSetup builds a new helper.
     */
    public static void dispose() {
    	if (helper != null) {
    		helper.disposeWhenFinished();
    		helper = null;
    	}
    }
}
