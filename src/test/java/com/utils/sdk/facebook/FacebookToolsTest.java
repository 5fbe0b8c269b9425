/*
 * Runs FacebookTools' login, share, app-event and page-opening calls against Robolectric's
 * activity and checks what reaches the game through Engine's record of calls. Login and share open
 * screens for a result; answer replies to the next such screen and runs the main looper, so the
 * callbacks fire before the asserts. The setup logs out, clears the logged events and Engine's
 * record, and drains any screens still queued, so each test sees only its own screens and calls.
 * Event parameters are kept until an event is logged and then emptied.
 */
package com.utils.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.ShareDialog;
import com.zaltalin.allianceatwar.StartedApp;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FacebookToolsTest extends StartedApp {
	/**
	 * Result extras that make a login succeed for user u1 with a display name.
	 */
	private static final Intent ANN = new Intent().putExtra(CallbackManager.EXTRA_USER_ID, "u1")
			.putExtra(CallbackManager.EXTRA_USER_NAME, "Ann");

	@Before
	public void loggedOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		AppEventsLogger.LOGGED.clear();
		idleMain();
		while (shadowOf(activity).getNextStartedActivityForResult() != null);
		Engine.clear();
	}

	/** Answers the screen started for a result, which must be action's, with RESULT_OK and result. */
	private Intent answer(String action, Intent result) {
		// Fails with a NullPointerException if no screen was started for a result.
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, screen.intent.getAction());
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, result);
		idleMain();
		return screen.intent;
	}

	@Test
	public void loginThenShareReachTheGame() {
		FacebookTools.loginFacebook(false, false);
		answer(LoginButton.ACTION_LOGIN, ANN);
		// The callback gets the user id, an empty second argument and the profile name.
		assertEquals("[u1, , Ann]", Arrays.toString(Engine.named("FacebookTools.OnGetFacebookUserID").get(0).args));
		assertTrue(FacebookTools.HasAvailableFacebookAccount());
		// With a token already present, the second login reports the user again without opening a
		// screen.
		FacebookTools.loginFacebook(false, false);
		idleMain();
		assertEquals(2, Engine.named("FacebookTools.OnGetFacebookUserID").size());
		// Another account whose profile is not loaded yet gives no name, not Ann's.
		AccessToken.setCurrentAccessToken(new AccessToken("u2", AccessToken.getCurrentAccessToken().getPermissions()));
		Profile.setCurrentProfile(null);
		FacebookTools.loginFacebook(false, false);
		idleMain();
		assertEquals("[u2, , ]", Arrays.toString(Engine.named("FacebookTools.OnGetFacebookUserID").get(2).args));
		// The share screen gets the content URL and the quote; the picture, caption and app
		// arguments are not asserted.
		FacebookTools.shareFacebook("http://aow/x", "pic", "cap", "app", "Join me");
		Intent share = answer(ShareDialog.ACTION_SHARE, new Intent());
		assertEquals("http://aow/x Join me", share.getStringExtra(ShareDialog.EXTRA_CONTENT_URL) + " "
				+ share.getStringExtra(ShareDialog.EXTRA_QUOTE));
		assertEquals(1, Engine.named("FacebookTools.OnShareFacebookSucc").size());
		FacebookTools.FBcloseSession();
		assertFalse(FacebookTools.HasAvailableFacebookAccount());
	}

	@Test
	public void shareLogsInFirstAndAFailedLoginStopsIt() {
		FacebookTools.shareFacebook("http://aow/x", "", "", "", "Join me");
		// A login error stops the share: no share screen follows and no account is left.
		answer(LoginButton.ACTION_LOGIN, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(FacebookTools.HasAvailableFacebookAccount());
		FacebookTools.shareFacebook("http://aow/x", "", "", "", "Join me");
		answer(LoginButton.ACTION_LOGIN, ANN);
		answer(ShareDialog.ACTION_SHARE, new Intent());
		assertEquals(1, Engine.named("FacebookTools.OnShareFacebookSucc").size());
		// A login done on behalf of a share does not report the user id to the game.
		assertTrue(Engine.named("FacebookTools.OnGetFacebookUserID").isEmpty());
	}

	@Test
	public void eventParamsAreTypedAndEmptiedAfterEachEvent() {
		// "42" is stored as an Integer and "3.5" as a Double, while "-1" and "3000000000", which
		// is beyond int range, stay strings. The empty key is dropped, leaving five parameters
		// with k.
		FacebookTools.SetEventParam("lvl", "42");
		FacebookTools.SetEventParam("ratio", "3.5");
		FacebookTools.SetEventParam("neg", "-1");
		FacebookTools.SetEventParam("id", "3000000000");
		FacebookTools.SetEventParam("", "x");
		FacebookTools.FBEventDefine("ev", true, 2.5f, "k", "v");
		// The parameters were emptied by the first event, so ev2 has none; passing false leaves
		// its value unset, and the empty key is not added.
		FacebookTools.FBEventDefine("ev2", false, 0, "", "");
		FacebookTools.FBEventPurchase(1.5f);
		AppEventsLogger.Entry ev = AppEventsLogger.LOGGED.get(0), ev2 = AppEventsLogger.LOGGED.get(1);
		assertEquals(2.5, ev.value, 0);
		assertEquals(5, ev.params.size());
		assertEquals("3000000000", ev.params.get("id"));
		assertEquals(42, ev.params.get("lvl"));
		assertEquals(3.5, ev.params.get("ratio"));
		assertEquals("-1", ev.params.get("neg"));
		assertEquals("v", ev.params.get("k"));
		assertEquals("ev2", ev2.name);
		assertNull(ev2.value);
		assertTrue(ev2.params.isEmpty());
		assertEquals("USD", AppEventsLogger.LOGGED.get(2).currency);
	}

	/**
	 * Installs a package named com.facebook.katana with the given versionCode when it is above 0,
	 * then opens the page and returns the started intent.
	 */
	private Intent openPage(int facebookVersion) {
		if (facebookVersion > 0) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.facebook.katana";
			info.versionCode = facebookVersion;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		FacebookTools.OpenFacebookUrl("https://fb.com/aow", "123");
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void pageOpensInBrowserOrInTheFacebookAppByItsVersion() {
		Intent browser = openPage(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://fb.com/aow", browser.getDataString());
		// With versionCode 3002850 the page opens through facewebmodal with the URL; one lower, it
		// opens by the page id "123".
		assertEquals("fb://facewebmodal/f?href=https://fb.com/aow", openPage(3002850).getDataString());
		assertEquals("fb://page/123", openPage(3002849).getDataString());
	}
}
