/*
 * Runs the store through GEStoreUtils and GPStore against IabHelper and checks what reaches the
 * game and GameAnalytics. initStore loads prices and reports them as productDataReceived; buy
 * opens a store screen with request code 10001; its result comes back as transactionSuccess or
 * transactionFailed on the GL thread; consumOrder ends a purchase. The setup resets the static
 * fields of a, registers the two SKUs and clears GameAnalytics, queued screens and Engine's
 * record, so no state carries over between tests. purgeStore drops the helper and ends with
 * releaseJNI, after which late results are ignored.
 */
package com.utils.store;

import android.app.Activity;
import android.content.Intent;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.billing.v3.IabHelper;
import com.utils.tools.DataTools;
import com.zaltalin.allianceatwar.StartedApp;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends StartedApp {
	@Before
	public void resetStore() {
		a.ready = false;
		a.helper = null;
		a.inventoryPending = true;
		a.showPlayServicesError = true;
		a.productIds.clear();
		a.subscriptionIds.clear();
		a.purchases.clear();
		a.skuDetails.clear();
		IabHelper.reset();
		// Prices are in micro units: 33000000000 is 33,000 KRW and 2499990000 is 2,499.99 USD.
		IabHelper.addSku("gem", "inapp", "₩33,000", 33000000000L, "KRW");
		IabHelper.addSku("vip", "subs", "$2,499.99", 2499990000L, "USD");
		GameAnalytics.reset();
		GoogleApiAvailability.setAvailable(true);
		idleMain();
		while (shadowOf(activity).getNextStartedActivityForResult() != null);
		Engine.clear();
	}

	private void open() throws InterruptedException {
		GEStoreUtils.SetProductID("gem");
		GEStoreUtils.SetSubscriptionProductID("vip");
		GEStoreUtils.initStore();
		// Blocks until the prices have been reported, so buy finds the store ready.
		await("GEStoreUtils.productDataReceived", 1);
	}

	/** Buys sku and answers its store screen with resultCode; returns the screen's intent. */
	private Intent buy(String sku, int resultCode) {
		GEStoreUtils.buy(sku, "extra");
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10001, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, resultCode, new Intent());
		return screen.intent;
	}

	/**
	 * Pairs each id in args[0] with the price at the same index in args[1]; the TreeMap sorts by
	 * id, so the string does not depend on the reported order.
	 */
	private static String prices(Engine.Call call) {
		Map<String, String> map = new TreeMap<String, String>();
		for (int i = 0; i < ((String[]) call.args[0]).length; i++)
			map.put(((String[]) call.args[0])[i], ((String[]) call.args[1])[i]);
		return map.toString();
	}

	@Test
	public void paidSkuIsPricedSoldAndConsumed() throws Exception {
		IabHelper.markPaid("gem");
		GEStoreUtils.SetProductID("gem");
		GEStoreUtils.SetProductID("gold");
		GEStoreUtils.initStore();
		Engine.Call data = await("GEStoreUtils.productDataReceived", 1).get(0);
		assertEquals("GLThread", data.thread);
		// An id the store does not know is reported with the price "undefine".
		assertEquals("{gem=₩33,000, gold=undefine}", prices(data));
		buy("gem", Activity.RESULT_OK);
		Engine.Call sold = await("GEStoreUtils.transactionSuccess", 1).get(0);
		assertEquals("gem", sold.args[0]);
		assertTrue(sold.args[1].toString().contains("\"orderId\":\"order-1\""));
		assertEquals("GLThread", sold.thread);
		GEStoreUtils.checkUnfinished();
		// checkUnfinished finds the purchase already listed and does not add it twice.
		assertEquals(1, a.purchases.size());
		GEStoreUtils.consumOrder("gem");
		assertFalse(IabHelper.isOwned("gem"));
		GameAnalytics.BusinessEvent event = GameAnalytics.businessEvents.get(0);
		// The amount is the micro price divided by 1000 in both tests: 33000000000 gives 33000000
		// here and 2499990000 gives 2499990 below.
		assertEquals("KRW 33000000 gem google_play", event.currency + " " + event.amount + " " + event.itemId + " " + event.store);
	}

	@Test
	public void withoutPlayServicesPricesStayUndefinedAndNothingSells() throws Exception {
		GoogleApiAvailability.setAvailable(false);
		open();
		GEStoreUtils.initStore();
		// A second initStore reports again, with the ids in the order they were set and no prices.
		Engine.Call data = await("GEStoreUtils.productDataReceived", 2).get(1);
		assertEquals("[gem, vip]", Arrays.toString((String[]) data.args[0]));
		assertEquals("[undefine, undefine]", Arrays.toString((String[]) data.args[1]));
		// The Play Services error dialog is shown once even though initStore ran twice.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		GEStoreUtils.buy("gem", "");
		GEStoreUtils.checkUnfinished();
		GEStoreUtils.consumOrder("gem");
		// Buying without Play Services fails with false and an empty message.
		assertEquals("[false, ]", Arrays.toString(await("GEStoreUtils.transactionFailed", 1).get(0).args));
		syncGl();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(Engine.named("GEStoreUtils.transactionSuccess").isEmpty());
	}

	@Test
	public void unpaidOrOverlappingPurchaseFails() throws Exception {
		open();
		GEStoreUtils.buy("gem", "");
		GEStoreUtils.buy("vip", "");
		// The second buy starts no screen because the first is still in progress.
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
		List<Engine.Call> failed = await("GEStoreUtils.transactionFailed", 2);
		// The overlapping buy fails at once; the unpaid first purchase fails when its result
		// arrives.
		assertTrue(failed.get(0).args[1].toString().startsWith("Can't start async operation"));
		assertEquals("[false, Purchase of gem was not paid]", Arrays.toString(failed.get(1).args));
		assertFalse(IabHelper.isOwned("gem"));
	}

	@Test
	public void ownedPurchasesAreReportedAgainButStoredSubscriptionsAreNot() throws Exception {
		IabHelper.markPaid("gem");
		IabHelper.markPaid("vip");
		open();
		buy("gem", Activity.RESULT_OK);
		// The subscription's store screen is opened with itemType "subs".
		assertEquals("subs", buy("vip", Activity.RESULT_OK).getStringExtra("itemType"));
		await("GEStoreUtils.transactionSuccess", 2);
		GEStoreUtils.consumOrder("vip");
		// Consuming a subscription stores its order id in the preferences under its SKU.
		assertEquals("order-2", DataTools.getPreferences().getString("vip", null));
		assertEquals(2499990, GameAnalytics.businessEvents.get(0).amount);
		// The next session starts with an empty list and restores what the account owns.
		a.purchases.clear();
		Engine.clear();
		open();
		GEStoreUtils.checkUnfinished();
		GEStoreUtils.checkUnfinished();
		// Each checkUnfinished reports the owned gem again, but vip is not reported because its
		// order is already stored.
		List<Engine.Call> again = await("GEStoreUtils.transactionSuccess", 2);
		assertEquals("gem gem", again.get(0).args[0] + " " + again.get(1).args[0]);
		// The repeated reports still leave gem listed only once.
		assertEquals(1, a.purchases.size());
	}

	@Test
	public void otherVersionsStoreListsAPurchaseOnceAfterRestore() throws Exception {
		IabHelper.markPaid("gem");
		GPStore.SetProductID("gem");
		GPStore.initGPStore();
		await("GEStoreUtils.productDataReceived", 1);
		GPStore.buy("gem");
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// GPStore claims its own request code and reports the purchase.
		assertTrue(GPStore.onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent()));
		GPStore.checkUnfinished();
		assertEquals(2, await("GEStoreUtils.transactionSuccess", 2).size());
		// The buy and the restore both report success, yet the purchase is listed once.
		assertEquals(1, GPStore.purchases.size());
	}

	@Test
	public void purgeDisposesHelperAndReleasesOnGlThread() throws Exception {
		IabHelper.markPaid("gem");
		open();
		GEStoreUtils.buy("gem", "");
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// Purging while the store screen is open drops the helper, so the OK result given after it
		// produces no success.
		GEStoreUtils.purgeStore();
		assertNull(a.helper);
		assertEquals("GLThread", await("GEStoreUtils.releaseJNI", 1).get(0).thread);
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
		syncGl();
		assertTrue(Engine.named("GEStoreUtils.transactionSuccess").isEmpty());
	}

	@Test
	public void otherChannelGoesToCommonSdk() throws Exception {
		// With another channel set in the metadata, every store call goes to CommonSDK and
		// IabHelper is never used.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("CHANNEL_TYPE", "HUAWEI");
		GEStoreUtils.SetProductID("gem");
		GEStoreUtils.SetSubscriptionProductID("vip");
		GEStoreUtils.initStore();
		GEStoreUtils.buy("gem", "");
		GEStoreUtils.checkUnfinished();
		GEStoreUtils.consumOrder("gem");
		assertTrue(a.productIds.isEmpty() && a.subscriptionIds.isEmpty());
		assertNull(a.helper);
		assertFalse(GEStoreUtils.onActivityResult(10001, Activity.RESULT_OK, null));
		GEStoreUtils.purgeStore();
		assertEquals("GLThread", await("GEStoreUtils.releaseJNI", 1).get(0).thread);
		// purgeStore's releaseJNI is the only call that reaches the game.
		assertEquals(1, Engine.calls.size());
	}
}
