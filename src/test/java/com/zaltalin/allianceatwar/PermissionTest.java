/*
 * Drives AppActivity.requestPermission for CAMERA through its dialogs. When a rationale is due, a
 * "Permission" dialog comes first and the system request follows only its positive button. When
 * none is due, the request goes out at once. A denial with no rationale due then shows a dialog
 * whose positive button opens the app's details settings. The helpers read the latest dialog, set
 * the rationale flag, click and idle, and deliver a denial with request code 100.
 */
package com.zaltalin.allianceatwar;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PermissionTest extends StartedApp {
	private AlertDialog dialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Permission", shadowOf(dialog).getTitle().toString());
		// Only the end of the message is checked.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(message));
		return dialog;
	}

	private void rationale(String permission, boolean due) {
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, due);
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The click's effect is posted to the main looper, so it is idled before anything is
		// asserted.
		idleMain();
	}

	/** The last screen started. */
	private String started() {
		// This takes the next started intent off the shadow's list and gives its action and data,
		// for example the details-settings action followed by "package:" and the app's package
		// name.
		Intent last = shadowOf(activity).getNextStartedActivity();
		return last.getAction() + " " + last.getDataString();
	}

	private void deny() {
		activity.onRequestPermissionsResult(100, new String[] { CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
	}

	@Test
	public void rationaleThenRequestAndSettingsAfterLastingDenial() {
		ShadowActivity shadow = shadowOf(activity);
		rationale(CAMERA, true);
		// Sameness with the request made at launch shows that no new request goes out while the
		// rationale dialog is open.
		Object atStart = shadow.getLastRequestedPermission();
		activity.requestPermission(CAMERA);
		assertSame(atStart, shadow.getLastRequestedPermission());
		click(dialog("permissions:\nCamera"), AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(new String[] { CAMERA }, shadow.getLastRequestedPermission().requestedPermissions);
		assertEquals(100, shadow.getLastRequestedPermission().requestCode);

		rationale(CAMERA, false);
		deny();
		// With no rationale due, a denial counts as lasting and leads to the settings dialog.
		click(dialog("Open the settings to allow them."), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.zaltalin.allianceatwar", started());
	}

	@Test
	public void cancelStopsNoDuesRequestDirectlyAndNoDeclines() {
		ShadowActivity shadow = shadowOf(activity);
		rationale(CAMERA, true);
		Object atStart = shadow.getLastRequestedPermission();
		activity.requestPermission(CAMERA);
		AlertDialog first = dialog("Camera");
		// Cancelling the rationale dialog makes no request. The following denial shows no new
		// dialog, since the latest dialog is still the first one.
		click(first, AlertDialog.BUTTON_NEGATIVE);
		assertSame(atStart, shadow.getLastRequestedPermission());
		deny();
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

		rationale(CAMERA, false);
		// With no rationale due, the request goes straight to the system without a dialog.
		activity.requestPermission(CAMERA);
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
		deny();
		// The negative button of the settings dialog does not open the settings screen.
		click(dialog("allow them."), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(started().startsWith(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
	}
}
