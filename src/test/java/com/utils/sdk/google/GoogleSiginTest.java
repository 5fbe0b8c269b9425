/*
 * Checks GoogleSigin's sign-in through Robolectric's activity and FirebaseAuth. A granted account
 * permission starts the sign-in screen with request code 1051, and an OK result with an id token
 * signs the Firebase user in; denial, a cancelled result or Logout leave no user. The setup signs
 * out and drains queued screens, so signInScreen sees this test's screen first.
 */
package com.utils.sdk.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.utils.sdk.CommonSDK;
import com.zaltalin.allianceatwar.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GoogleSiginTest extends StartedApp {
	@Before
	public void signedOut() {
		FirebaseAuth.getInstance().signOut();
		idleMain();
		while (shadowOf(activity).getNextStartedActivityForResult() != null);
	}

	private IntentForResult signInScreen() {
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// Fails with a NullPointerException if no sign-in screen was started.
		assertEquals(1051, screen.requestCode);
		return screen;
	}

	@Test
	public void grantedAccountSignsInAndLogoutSignsOut() {
		CommonSDK.GP_GetAccountPermissionCallback(true);
		shadowOf(activity).receiveResult(signInScreen().intent, Activity.RESULT_OK,
				new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "tok"));
		// The Firebase user's credential carries the id token taken from the result extras.
		assertEquals("tok", FirebaseAuth.getInstance().getCurrentUser().getCredential().getIdToken());
		GoogleSigin.Logout();
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
	}

	@Test
	public void deniedPermissionOrFailedSignInLeavesSignedOut() {
		CommonSDK.GP_GetAccountPermissionCallback(false);
		// Denied permission starts no sign-in screen, while an explicit Login below still does.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		GoogleSigin.Login();
		// A cancelled result does not sign anyone in.
		shadowOf(activity).receiveResult(signInScreen().intent, Activity.RESULT_CANCELED, null);
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
	}
}
