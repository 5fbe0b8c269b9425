/*
 * Covers CustomRelativeLayout's back-key and measure handling, WebViewTools' web view overlay and
 * the chained CustomAlertDialog builder. The layout's behaviour depends on two static flags,
 * TextInput.editing and MovieEngine.isPlaying. Tests set them directly, and stopEditing clears
 * them after each test so they don't carry over. Back presses reach WebViewTools first and only
 * then the engine on the GL thread.
 */
package com.utils.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.utils.input.TextInput;
import com.utils.input.TextInputTest;
import com.utils.tools.DeviceInfo;
import com.utils.video.MovieEngine;
import com.zaltalin.allianceatwar.StartedApp;

import engine.Engine;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ViewTest extends StartedApp {
	private static final KeyEvent BACK_DOWN = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	private static final KeyEvent BACK_UP = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

	@After
	public void stopEditing() {
		TextInput.editing = false;
		MovieEngine.isPlaying = false;
	}

	@Test
	public void imeBackWhileEditingHidesKeyboard() throws Exception {
		TextInputTest.open("");
		CustomRelativeLayout root = activity.getRootLayout();
		// Back is caught before the keyboard sees it. While editing, the down event is consumed
		// and the keyboard stays up, and the up event hides it.
		assertTrue(root.dispatchKeyEventPreIme(BACK_DOWN));
		assertTrue(shadowOf(TextInput.inputMethodManager).isSoftInputVisible());
		assertTrue(root.dispatchKeyEventPreIme(BACK_UP));
		assertFalse(shadowOf(TextInput.inputMethodManager).isSoftInputVisible());
	}

	@Test
	public void backPassesAndHeightUncappedUnlessEditingWithoutMovie() {
		stopEditing();
		CustomRelativeLayout root = activity.getRootLayout();
		// When not editing, back is not consumed here and passes on.
		assertFalse(root.dispatchKeyEventPreIme(BACK_DOWN));
		int width = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
		int tall = View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY);
		// Without forceLayout, View.measure may skip onMeasure when the specs are unchanged, and
		// the new flag state would never be checked.
		root.forceLayout();
		root.measure(width, tall);
		assertEquals(5000, root.getMeasuredHeight());
		TextInput.editing = true;
		root.forceLayout();
		root.measure(width, tall);
		// Editing without a movie caps the height at the first captured screen height. A playing
		// movie lifts the cap again.
		assertEquals(DeviceInfo.getScreenHeightPx(), root.getMeasuredHeight());
		MovieEngine.isPlaying = true;
		root.forceLayout();
		root.measure(width, tall);
		assertEquals(5000, root.getMeasuredHeight());
		TextInput.editing = false;
		int first = DeviceInfo.getScreenHeightPx();
		// A later layout changes the raw screenHeight field, but the getter keeps the first value.
		root.layout(0, 0, 100, 200);
		assertEquals(200, DeviceInfo.screenHeight, 0);
		assertEquals(first, DeviceInfo.getScreenHeightPx());
	}

	@Test
	public void webViewOpensCentredAndBackClosesItFirst() throws Exception {
		WebViewTools.close();
		RelativeLayout root = activity.getRootLayout();
		// Zeros ask for the default box: 90% of the screen, centred, using integer maths. On a 480
		// x 800 screen that gives 432 x 720 with margins of 24 and 40.
		WebViewTools.openUrl("https://example.com/news", 0, 0, 0, 0);
		WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
		int w = DeviceInfo.getScreenWidthPx(), h = DeviceInfo.getScreenHeightPx();
		assertEquals(w * 90 / 100, lp.width);
		assertEquals(h * 90 / 100, lp.height);
		assertEquals((w - lp.width) / 2, lp.leftMargin);
		assertEquals((h - lp.height) / 2, lp.topMargin);
		assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
		// The Accept-Language header is LocaleTools' value, which is en-US when no language is
		// stored.
		assertEquals("en-US", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
		WebViewTools.setVisible(false);
		assertEquals(View.INVISIBLE, web.getVisibility());
		WebViewTools.setVisible(true);
		assertEquals(View.VISIBLE, web.getVisibility());

		// The first back only closes the web view. syncGl lets any GL-thread post run, to show
		// that the engine got no call.
		activity.onBackPressed();
		assertNull(web.getParent());
		syncGl();
		assertEquals(0, Engine.named("CommonTools.callLuaPressBack").size());
		// With no web view open, back reaches callLuaPressBack on the GL thread.
		activity.onBackPressed();
		assertEquals("GLThread", await("CommonTools.callLuaPressBack", 1).get(0).thread);
	}

	@Test
	public void webViewGivenSizeReplacesAndCloses() {
		WebViewTools.close();
		RelativeLayout root = activity.getRootLayout();
		int children = root.getChildCount();
		WebViewTools.openUrl("https://a.test/", 0, 0, 0, 0);
		WebView first = (WebView) root.getChildAt(children);
		// A second openUrl destroys the first view and takes its place, so the child count grows
		// by one only. An explicit size and offset are used as given.
		WebViewTools.openUrl("https://b.test/", 5, 6, 70, 80);
		assertTrue(shadowOf(first).wasDestroyCalled());
		assertEquals(children + 1, root.getChildCount());
		WebView web = (WebView) root.getChildAt(children);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertEquals(70, lp.width);
		assertEquals(80, lp.height);
		assertEquals(5, lp.leftMargin);
		assertEquals(6, lp.topMargin);
		// close() loads empty data into the view and removes it, after which closeIfOpen finds
		// nothing to close.
		WebViewTools.close();
		assertEquals("", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(children, root.getChildCount());
		assertFalse(WebViewTools.closeIfOpen());
		// setVisible with no view open must not throw.
		WebViewTools.setVisible(true);
	}

	@Test
	public void customAlertDialogChainsAndShows() {
		final List<Integer> clicks = new ArrayList<Integer>();
		DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);
		// Each builder call returns the dialog, so the calls chain and show() makes it the latest
		// alert dialog.
		CustomAlertDialog dialog = new CustomAlertDialog(activity).title("Title").message("Text")
				.positiveButton("Yes", listener).negativeButton("No", listener).neutralButton("Later", listener)
				.setStyle(2);
		dialog.show();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Text", shadowOf(dialog).getMessage().toString());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Button clicks reach the listener only once the main looper runs. The which values are
		// BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2).
		idleMain();
		assertEquals("[-1, -2]", clicks.toString());
	}
}
