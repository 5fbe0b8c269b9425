/*
 * Robolectric tests of TextInput on a started activity. They check how a field opened from an
 * engine thread is placed and styled, and how typing is reported to the engine and on which
 * threads. They check that the byte limit counts ASCII as one byte and other characters as two.
 * They also check that keyboard height changes report the size once and end editing once, even
 * when the keyboard closes during an engine-side hide. Engine.named lists the recorded native
 * calls with their arguments and thread. await, syncGl and idleMain are inherited from StartedApp.
 */
package com.utils.input;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.utils.tools.DeviceInfo;
import com.zaltalin.allianceatwar.StartedApp;

import engine.Engine;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TextInputTest extends StartedApp {
	/** Runs code on an engine-like thread, idling the main thread until it is done. */
	public static void onEngineThread(Runnable code) throws InterruptedException {
		Thread thread = new Thread(code, "engine");
		thread.start();
		// The main looper is idled between short joins, so UI work the thread posts can run while
		// it waits. The loop gives up after 500 rounds of up to 10 ms each, about 5 s, and the
		// assertion then fails.
		for (int i = 0; i < 500 && thread.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			thread.join(10);
		}
		assertFalse(thread.isAlive());
	}

	/** A field configured and shown from the engine's thread, as the engine does. */
	public static TextInput open(final String text) throws InterruptedException {
		// A one-element array lets the lambda hand the created field back out.
		final TextInput[] input = new TextInput[1];
		onEngineThread(() -> {
			// Position 10,20, width 300 and colour 0x112233 are the values the first test reads
			// back from the layout params and the text colour.
			input[0] = new TextInput("name", "TextField", "", "Done", 10, 20, 300, 60, true, 0, 22, 0x112233, 0);
			input[0].setText(text);
			input[0].show();
		});
		return input[0];
	}

	@After
	public void stopEditing() {
		TextInput.editing = false;
	}

	@Test
	public void fieldShownFromEngineThreadEditsWithEngine() throws Exception {
		TextInput input = open("ab");
		EditText field = TextInput.editText;
		assertSame(activity.getRootLayout(), field.getParent());
		assertTrue(field.isEnabled() && TextInput.editing);
		// The cursor sits at 2, after the text that was set before show.
		assertEquals(2, field.getSelectionStart());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) field.getLayoutParams();
		assertEquals(300, lp.width);
		assertEquals(10, lp.leftMargin);
		// The colour comes back with full alpha added, so 0x112233 becomes 0xff112233.
		assertEquals(0xff112233, field.getCurrentTextColor());
		// Beginning to edit is reported from the engine thread that called show.
		assertEquals("engine", Engine.named("TextInput.jniBeginEditing").get(0).thread);

		field.append("c");
		// The appended "c" reaches the engine with 2 as its second argument, which equals the
		// length of "ab" before the append. The change notice is then sent on the GL thread.
		Engine.Call change = Engine.named("TextInput.jniChangeCharacter").get(0);
		assertEquals("c", change.args[0]);
		assertEquals(2, change.args[1]);
		assertEquals("GLThread", Engine.named("TextInput.jniDidChange").get(0).thread);
		// When the engine answers -1, the next character is refused: the text stays "abc" and no
		// second change notice is sent.
		Engine.changeCharacterResult = -1;
		field.append("d");
		assertEquals("abc", field.getText().toString());
		assertEquals(1, Engine.named("TextInput.jniDidChange").size());

		// Hiding from the engine thread makes the field invisible and ends editing. It reports the
		// keyboard hidden once and keeps the text.
		onEngineThread(input::hide);
		assertEquals(View.INVISIBLE, field.getVisibility());
		assertFalse(TextInput.editing);
		assertEquals(1, Engine.named("TextInput.jniNotifyKeyboardHidden").size());
		assertEquals("abc", input.getText());
	}

	@Test
	public void byteLimitCountsAsciiOneOthersTwo() {
		// With a limit of 5: "ab" costs 2, the first é brings it to 4 and the second would reach
		// 6, so it is refused. "c" makes 5, and both "d" and "x" are refused, which leaves "abéc".
		new TextInput("n", "TextField", "", "Done", 0, 0, 100, 40, true, 0, 22, 0, 5);
		EditText field = TextInput.editText;
		assertEquals("", field.getText().toString());
		field.append("ab");
		field.append("éé");
		field.append("cd");
		field.append("x");
		assertEquals("abéc", field.getText().toString());
		// The second field's settings reach the shared EditText only once the main looper runs, so
		// the old text is still there for now.
		new TextInput("n", "TextField", "", "", 0, 0, 100, 40, true, 0, 22, 0, 0);
		assertEquals("abéc", field.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the looper has advanced, the old text is gone and a limit of 0 accepts all eleven
		// two-byte characters, 22 bytes in total.
		field.append("ééééééééééé");
		assertEquals(11, field.length());
	}

	@Test
	public void textPositionSizeAndCursor() throws Exception {
		TextInput input = open("");
		EditText field = TextInput.editText;
		input.setText("hello");
		// setText from the test reports the whole text to the engine as one change.
		assertEquals("hello", Engine.named("TextInput.jniChangeCharacter").get(0).args[0]);
		input.addText(" w");
		assertEquals("hello w", input.getText());
		field.append("x");
		// getText still gives "hello w" after "x" is typed straight into the field.
		assertEquals("hello w", input.getText());
		input.setCursorPosition(2);
		assertEquals(2, input.getCursorPosition());
		input.setPos(5, 6);
		input.setSize(100, 50);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) field.getLayoutParams();
		// The position is used as given, while the size is multiplied by DeviceInfo's width and
		// height scales and truncated to int.
		assertEquals(5, lp.leftMargin);
		assertEquals(6, lp.topMargin);
		assertEquals((int) (100 * DeviceInfo.getWidthScale()), lp.width);
		assertEquals((int) (50 * DeviceInfo.getHeightScale()), lp.height);
	}

	@Test
	public void keyboardSizeReportedOnceThenClosingEndsEditing() throws Exception {
		open("");
		float screen = DeviceInfo.screenHeight;
		// Raising the height by only 10 reports nothing. The jump to twice the height is reported
		// once, and repeating that same layout reports nothing more.
		DeviceInfo.screenHeight = screen + 10;
		TextInput.editText.getViewTreeObserver().dispatchOnGlobalLayout();
		DeviceInfo.screenHeight = screen * 2;
		TextInput.editText.getViewTreeObserver().dispatchOnGlobalLayout();
		TextInput.editText.getViewTreeObserver().dispatchOnGlobalLayout();
		Engine.Call size = await("CommonTools.setKeyboardSize", 1).get(0);
		// The height argument equals (int) screen, the rise from screen to 2·screen.
		assertEquals((int) screen, size.args[1]);
		assertEquals("GLThread", size.thread);
		// Falling back to the original height counts as the keyboard closing: editing ends,
		// jniEndEditing runs on the GL thread and the hidden notice is sent once.
		DeviceInfo.screenHeight = screen;
		TextInput.editText.getViewTreeObserver().dispatchOnGlobalLayout();
		assertFalse(TextInput.editing);
		assertEquals("GLThread", Engine.named("TextInput.jniEndEditing").get(0).thread);
		assertEquals(1, Engine.named("TextInput.jniNotifyKeyboardHidden").size());
		syncGl();
		assertEquals(1, Engine.named("CommonTools.setKeyboardSize").size());
	}

	@Test
	public void keyboardClosedWhileEngineHidesEndsOnce() throws Exception {
		final TextInput input = open("");
		float screen = DeviceInfo.screenHeight;
		// The keyboard is shown, then the height is restored but not yet laid out, so the close is
		// still pending when the engine calls hide.
		DeviceInfo.screenHeight = screen * 2;
		TextInput.editText.getViewTreeObserver().dispatchOnGlobalLayout();
		DeviceInfo.screenHeight = screen;
		activity.glRunner.runOnGlThread(input::hide);
		// Waits until hide, running on the GL thread, has posted work to the main looper, so the
		// engine is by then inside hide.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		// Should both threads wait for each other, this lets hide() go on, so the test fails
		// instead of hanging.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(3000);
				Field acknowledged = TextInput.class.getDeclaredField("acknowledged");
				acknowledged.setAccessible(true);
				// String literals are interned, so this locks the same object as any "hideBlock"
				// literal elsewhere, and notifyAll wakes whatever waits on it.
				synchronized ("hideBlock") {
					acknowledged.setBoolean(input, true);
					"hideBlock".notifyAll();
				}
			} catch (Exception e) {
			}
		});
		watchdog.start();
		// The user's closing of the keyboard arrives while the engine waits in hide().
		TextInput.editText.getViewTreeObserver().dispatchOnGlobalLayout();
		// The interrupt ends the watchdog's sleep, so acknowledged is forced only when the
		// dispatch above took longer than 3 s.
		watchdog.interrupt();
		idleMain();
		syncGl();
		// Once both loopers have drained, jniEndEditing and the hidden notice have each been sent
		// exactly once, even though two paths closed the field.
		assertFalse(TextInput.editing);
		assertEquals(1, Engine.named("TextInput.jniEndEditing").size());
		assertEquals(1, Engine.named("TextInput.jniNotifyKeyboardHidden").size());
	}
}
