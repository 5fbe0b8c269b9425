/*
 * Connects one shared Android EditText with native code, so a native caller can create, show, hide
 * and edit a floating text field. The constructor posts the field setup to the UI thread and
 * signals readiness through the instance monitor. show() waits for that signal, makes the field
 * visible, opens the soft keyboard and attaches this object as text watcher and listener. Each
 * text change is handed to the GL thread through native calls while the UI thread blocks on a lock
 * object until jniDone is set. Editing ends through hide() or endEditing(); both detach the
 * listeners and tell native code. The EditText, the input method manager and the editing flag are
 * static, so every instance drives the same field.
 */
package com.utils.input;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalin.allianceatwar.AppActivity;
import com.utils.tools.CommonTools;
import com.utils.tools.DeviceInfo;
import com.utils.tools.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TextInput implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener,
		TextView.OnEditorActionListener 
{
	private static final String TAG = "TextInput";
	private static final boolean DEBUG_1 = false;
	private static final boolean DEBUG_2 = false;
	private static final boolean DEBUG_3 = false;
	private static final boolean DEBUG_4 = false;
	private static final boolean DEBUG_5 = false;
	private static final boolean DEBUG_6 = false;
	private static final boolean DEBUG_7 = false;
	
	private static final int LIMIT_15 = 15;
	private static final float SCALE_MIN_FLOAT = 1.0F / 16.0F;
	private static final float SCALE_HALF_FLOAT = 1.0F / 8.0F;
	private static final int SIZE_22 = 22;
	private static final float RATIO_FLOAT_R = 2.0f / 3.0f;
	private static final float RATIO_FLOAT_S = 2.0f / 3.0f;
	private static final int DELAY_MS_500 = 500;
	private static final int COLOR_MASK_U = 0x77FFFFFF;
	private static final int NO_VALUE_MINUS1 = -1;
	
	/**
	 * Set on the UI thread once applyConfig has run; show() waits on this instance's monitor until
	 * it is true.
	 */
	private volatile boolean ready = false;
	
	private String inputName = null;
	private boolean isTextView = false;
	private int cursorPosition = 0;
	/**
	 * Completion flag for handoffs to the GL thread: cleared before each post and set by the
	 * posted runnable, under textInputBlockLock for text changes and hideBlockLock for endEditing.
	 */
	private volatile boolean jniDone = false;
	/**
	 * Completion flag for handoffs to the UI thread in show, hide and setPos; the three methods
	 * reuse this one field.
	 */
	private volatile boolean acknowledged = false;
	/**
	 * Set by hide and endEditing and cleared only by show; while true, endEditing returns at once
	 * and getText reads the field directly.
	 */
	private volatile boolean hidden = false;
	private boolean unused = false;
	private boolean sizeChanged = false;
	private boolean enabled = true;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	
	private int leftMargin = 10;
	private int topMargin = 10;
	private int width = 10;
	private int height = 10;
	/**
	 * True while endEditing waits for the GL side; hide() returns immediately while it is set.
	 */
	private volatile boolean endingEditing = false;
	/**
	 * Snapshot taken in beforeTextChanged; applyTextChange restores it when native code rejects a
	 * change.
	 */
	private String previousText = "";
	private boolean suppressTextWatch = false;
	/**
	 * Number of characters replaced by the latest onTextChanged; it is recorded even when not
	 * editing, and getText reads it.
	 */
	private int lengthBefore = 0;
	
	/**
	 * Monitor for the text-change handoffs in changeCharacter and applyTextChange.
	 */
	private String textInputBlockLock = "textInputBlock";
	/**
	 * Result of jniChangeCharacter; a negative value makes applyTextChange roll the text back to
	 * previousText.
	 */
	private volatile int changeResult = 0;
	private String showBlockLock = "showBlock";
	private String hideBlockLock = "hideBlock";
	private String setPosBlockLock = "setPosBlock";
	
	public static EditText editText = null;
	public static InputMethodManager inputMethodManager = null;
	public static boolean editing = false;
	
	public static Timer timer = null;
	public static TimerTask timerTask = null;
	
	/**
	 * show, hide and endEditing use inputMethodManager, so this runs before any of them.
	 */
	public static void initialize() 
	{
		inputMethodManager = (InputMethodManager) AppActivity.instance.getSystemService(AppActivity.INPUT_METHOD_SERVICE);
		
		initJNI();
	}
	
	/**
	 * Returns before the field is configured. If the shared field is still visible, the setup
	 * waits 1000 ms on the handler; otherwise it runs on the next UI pass. Either path ends by
	 * setting ready and notifying a show() waiting on this instance.
	 */
	public TextInput(final String inputName, final String inputMode, final String inputFlag,
			final String returnType, final int left, final int top, 
			final int width, final int height, final boolean enabled, final int x0, 
			final int fontSize, final int fontColor, final int maxBytes) 
	{
		ready = false;
		
		if ((editText != null) && (editText.getVisibility() != View.INVISIBLE))   
		{
			AppActivity.handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					synchronized (TextInput.this)
					{
						editing = false;
						applyConfig(inputName, inputMode, inputFlag, returnType, left, top, width, height, enabled, x0,
								fontSize, fontColor, maxBytes);
						
						ready = true;
						TextInput.this.notify();
					}
				}
			}, 1000);
		}
		else
		{
			AppActivity.instance.runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{
					synchronized (TextInput.this)
					{
						editing = false;
						applyConfig(inputName, inputMode, inputFlag, returnType, left, top, width, height, enabled, x0,
								fontSize, fontColor, maxBytes);
						
						ready = true;
						TextInput.this.notify();
					}
				}
			});
		}
	}
	
	/**
	 * Infers the keyboard from the visible window frame. Example: screen height 1920 and a
	 * 1000-pixel visible frame give keyboardHeight 920; 920*5 = 4600 > 1920, so the keyboard
	 * counts as open and its height is sent to native code once. When r.bottom later reaches the
	 * screen height, editing ends. keyboardHidden belongs to each listener, and resetEditor drops
	 * the listener, so each show starts with a fresh one.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() 
	{
		return new ViewTreeObserver.OnGlobalLayoutListener() 
		{
			private boolean keyboardHidden = true;
			
			@Override
			public void onGlobalLayout() 
			{
				final Rect r = new Rect();
				AppActivity.instance.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				final int visibleHeight = r.bottom - r.top;
				final int keyboardHeight = (int) DeviceInfo.screenHeight - visibleHeight;
				if ((keyboardHeight * 5 > DeviceInfo.screenHeight) && keyboardHidden && (visibleHeight < DeviceInfo.screenHeight)) 
				{
					keyboardHidden = false;
					AppActivity.instance.glRunner.runOnGlThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							CommonTools.setKeyboardSize(0, keyboardHeight);
						}
					});
				}
				else if ((!keyboardHidden && (r.bottom >= DeviceInfo.screenHeight)))
				{
					endEditing();
				}
			}
		};
	}
	
	/**
	 * Runs on the UI thread. The shared EditText is created and added to the root layout only on
	 * first use; later instances reconfigure it. The field is left disabled and transparent until
	 * show() enables it.
	 */
	private void applyConfig(String inputName, String inputMode, String inputFlag,
			String returnType, int left, int top, int width, int height, boolean enabled, int x0,
			int fontSize, int fontColor, int maxBytes) 
	{
		this.inputName = inputName;
		this.enabled = enabled;
		if (inputMode.equals("TextView"))
		{
			isTextView = true;
		}
		
		leftMargin = left;
		topMargin = top;
		this.width = width;
		this.height = height;
		
		if (editText == null)
		{
			editText = new EditText(AppActivity.instance);
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
			AppActivity.instance.getRootLayout().addView(editText);
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		}
		
		// Runs before createLayoutParams because the padding there depends on getLineHeight, which
		// follows the text size.
		applyTextSize(fontSize);
		
		RelativeLayout.LayoutParams lp = createLayoutParams();
		// For every device brand that does not contain the checked string, the top margin is
		// dropped to 0.
		if ((android.os.Build.BRAND).toLowerCase().indexOf("oneplus") == -1) {
			lp.topMargin = 0;
		}

		editText.setLayoutParams(lp);
		editText.setEnabled(false);
		
		editText.setVisibility(View.VISIBLE);
		editText.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		// The field is shared, so text left by an earlier instance is cleared here.
		editText.setText("");
		
		// A non-positive limit becomes 1000000, which in practice means no limit.
		if (maxBytes <= 0) maxBytes = 1000000;
		
		applyInputType(inputFlag, maxBytes);
		
		// Forces the alpha byte to 0xFF, so for example 0x00FF0000 becomes opaque 0xFFFF0000.
		applyTextColor(fontColor | 0xff000000);
	}
	
	/**
	 * Returns null when no field exists. A single-line field pads top and bottom equally to centre
	 * one line: height 60 and line height 40 give y = 10. A multi-line field gets no padding.
	 */
	private RelativeLayout.LayoutParams createLayoutParams() 
	{
		if (editText == null) return null;
		
		if (topMargin > DeviceInfo.designHeight * 3.0F / 4.0F)
		{
			// Low positions are kept as given.
		}
		
		DeviceInfo.getMinScale();
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.ALIGN_TOP);
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		
		final int lineHeight = editText.getLineHeight();
		int y = (height - lineHeight) / 2;
		if (!isTextView)
		{
			editText.setPadding(0, y, 0, y);
		}
		else
		{
			editText.setPadding(0, 0, 0, 0);
		}
		
		return lp;
	}
	
	/**
	 * Puts alpha into the top byte over white: 0x80 gives 0x80FFFFFF. A negative alpha leaves the
	 * background as it is.
	 */
	private void setBackgroundAlpha(int alpha) 
	{
		if (alpha < 0) return;

		editText.setBackgroundColor(( alpha << 24 ) | ( 0xFFFFFF ));
	}
	
	/**
	 * Scales by the smaller of the two screen scales so the text fits both directions: font size
	 * 30 with scales 1.5 and 1.2 gives 36 px. A negative size is ignored.
	 */
	private void applyTextSize(int fontSize)
	{
		if (fontSize < 0) return;
		
		float size = fontSize * Math.min(DeviceInfo.getHeightScale(), DeviceInfo.getWidthScale());
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	private void applyTextColor(int color) 
	{
		editText.setTextColor(color);
	}
	
	/**
	 * Maps the keyboard type name to an Android input type; null, empty or unknown names give
	 * plain text. Only TextView mode adds multi-line. Suggestions are always turned off.
	 */
	private void applyInputType(String inputFlag, int maxBytes) 
	{
		int type = InputType.TYPE_CLASS_TEXT;
		
		if ((inputFlag == null) || (inputFlag.length() < 1)) 
		{
			type = InputType.TYPE_CLASS_TEXT;
		}
		else if (inputFlag.equals("ASCIICapable")) 
		{
			type = InputType.TYPE_CLASS_TEXT;
		}
		else if (inputFlag.equals("NamePhonePad")) 
		{
			type = InputType.TYPE_CLASS_TEXT;
		}
		else if (inputFlag.equals("EmailAddress")) 
		{
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}
		else if (inputFlag.equals("NumbersAndPunctuation")) 
		{
			type = InputType.TYPE_CLASS_NUMBER;
		} 
		else if (inputFlag.equals("URL")) 
		{
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		}
		else if (inputFlag.equals("NumberPad")) 
		{
			type = InputType.TYPE_CLASS_NUMBER;
		} 
		else if (inputFlag.equals("PhonePad")) 
		{
			type = InputType.TYPE_CLASS_PHONE;
		}
		else if (inputFlag.equals("UIKeyboardTypeDefault")) 
		{
			type = InputType.TYPE_CLASS_TEXT;
		}
		else if (inputFlag.equals("Password"))
		{
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		
		if (isTextView)
		{
			// Multi-line text
			type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		
		// No suggestions, no auto-complete
		type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		type &= ~InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
		
		editText.setInputType(type);
		editText.setRawInputType(type);
		
		// Replaces any existing filters with the byte limit.
		editText.setFilters(new InputFilter[] {new MaxBytesFilter(maxBytes)});
	}
	
	public native void jniBeginEditing();

	public native void jniEndEditing();

	public native void jniNotifyKeyboardShown(int bottomY, int animationDurationMillis);

	public native void jniNotifyKeyboardHidden();

	/**
	 * Its return value is stored in changeResult; a negative result means native code rejected the
	 * change.
	 */
	public native int jniChangeCharacter(String replaceText, int rangeStart, int rangeEnd);

	public native void jniDidChange();

	/**
	 * initJNI runs from initialize(); releaseJNI runs on the GL thread from destroy().
	 */
	private static native void initJNI();
	
	private static native void releaseJNI();
	
	/**
	 * The Done action hides the keyboard and ends the edit. The method returns false in every
	 * case, so the platform's default handling still runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		if (!editing)
		{
			return false;
		}
		
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			endEditing();
		}
		
		return false;
	}
	
	/**
	 * Returns false in every case, so no key is consumed here.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		if (!editing)
		{
			return false;
		}
		
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
	}
	
	/**
	 * The caller blocks until the GL thread has run both native end callbacks. endingEditing stops
	 * a second call, for example from the layout listener, while one is in progress, and hidden
	 * stops it while hide() ends the edit.
	 */
	@SuppressWarnings("deprecation")
	private void endEditing() 
	{
		synchronized (hideBlockLock)
		{
			// The check and the flag updates share hideBlockLock with hide(), so only one of the
			// two end paths proceeds.
			if (!editing || endingEditing || hidden)
			{
				return;
			}
			
			prepareEdit();
			
			endingEditing = true;
			hidden = true;
		}
		
		// Cleared before posting, so the wait below cannot see a value left from an earlier
		// handoff.
		jniDone = false;
		AppActivity.instance.glRunner.runOnGlThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				synchronized (hideBlockLock)
				{	
					jniEndEditing();
					jniNotifyKeyboardHidden();
					jniDone = true;
					hideBlockLock.notify();
				}
			}
		});
		
		// Both callers are UI callbacks, so the field is reset here while the GL thread runs the
		// native calls. wait() releases the monitor so the GL runnable can enter it.
		synchronized (hideBlockLock) 
		{
			resetEditor();
			
			while (!jniDone) 
			{
				try 
				{
					hideBlockLock.wait();
				} 
				catch (InterruptedException e) 
				{
					LogUtils.error(TAG, e);
				}
			}
		}
		
		// hidden stays true after this, so a later endEditing does nothing until show() clears it.
		endingEditing = false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before,
			int count) 
	{
		if (!editing || suppressTextWatch)
		{
			return;
		}
		
		previousText = s.toString();
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		if (!editing || suppressTextWatch)
		{
			return;
		}
		
		applyTextChange(s);
	}

	/**
	 * Blocks the calling UI thread until the GL thread has run jniChangeCharacter and stored
	 * changeResult.
	 */
	private void changeCharacter(final String appended, final int replaceStart, final int removeCount)
	{
		jniDone = false;
		AppActivity.instance.glRunner.runOnGlThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				synchronized (textInputBlockLock)
				{	
					changeResult = jniChangeCharacter(appended, replaceStart, removeCount);
					jniDone = true;
					textInputBlockLock.notify();
				}
			}
		});
		
		synchronized (textInputBlockLock) 
		{
			while (!jniDone) 
			{
				try 
				{
					textInputBlockLock.wait();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// Recorded before the editing check, so getText sees it even outside an edit.
		lengthBefore = before;
		
		if (!editing || suppressTextWatch)
		{
			return;
		}
		
		cursorPosition = start;
		// A pure deletion (count 0) sends nothing here, and afterTextChanged then uses the
		// changeResult left from before.
		if (count != 0){
			// Sends all text from start to the end, not only the inserted characters. Example:
			// typing x at index 1 of "abc" gives "axbc", start 1, before 0, so "xbc", 1, 0 is
			// sent.
			changeCharacter(s.toString().substring(start), start, before);
		}
		if (cursorPosition == 0){
			// A change that starts at index 0 is always accepted later, whatever native code
			// returned.
			changeResult = 100000;
		}
		return;
	}
	
	/**
	 * Limits text by a weighted length in which each character below 0x80 counts 1 and every other
	 * character counts 2.
	 */
	class MaxBytesFilter implements InputFilter 
	{
		private final int maxBytes;

		public MaxBytesFilter(int maxBytes) 
		{
			this.maxBytes = maxBytes;
		}

		/**
		 * Example: limit 10, dest "abcdef" (6) with nothing selected leaves 4. Inserting three
		 * non-ASCII characters (6) is cut to the first two. Returning "" rejects the insertion,
		 * and returning null keeps it unchanged; an exception also keeps it.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			try 
			{
				// The byte count of what is left after removing the replaced range sets how much
				// of the insertion still fits.
				CharSequence destRemoved = new StringBuilder(dest).delete(dstart, dend);
				CharSequence sourceInserted = source.subSequence(start, end);

				int bytesAllowed = maxBytes - countBytes(destRemoved);

				if (bytesAllowed <= 0) 
				{
					return "";
				} 
				else if (bytesAllowed >= countBytes(sourceInserted)) 
				{
					return null;
				} 
				else 
				{
					return cutToBytes(sourceInserted, 0, bytesAllowed);
				}
			} 
			catch (Exception e) 
			{
				return null;
			}
		}

		// ASCII characters count as one byte, all others as two
		private int countBytes(CharSequence s) 
		{
			int bytes = 0;
			for (int i = 0; i < s.length(); i++) 
			{
				if (s.charAt(i) < 0x0080) 
				{
					bytes += 1;
				} 
				else 
				{
					bytes += 2;
				}
			}
			return bytes;
		}

		/**
		 * endIndex grows only while the running total stays within the limit. Totals only rise, so
		 * the cut ends just before the first character that would overflow; a two-count character
		 * that would bring 3 to 5 against a limit of 4 is dropped.
		 */
		private CharSequence cutToBytes(CharSequence s, int startIndex, int maxBytes)
		{
			int bytes = 0;
			int endIndex = startIndex;

			for (int i = 0; i < s.length(); i++) 
			{
				if (s.charAt(i) < 0x0080)
				{
					bytes += 1;
				} 
				else 
				{
					bytes += 2;
				}

				if (bytes <= maxBytes)
				{
					endIndex++;
				}
			}

			return s.subSequence(startIndex, endIndex);
		}
		
		public int getMaxBytes() 
		{
			return maxBytes;
		}
	}

	/**
	 * If native code accepted the change, the GL thread runs jniDidChange while this thread waits.
	 * Otherwise the snapshot is put back with the watcher muted, so clear and append do not send
	 * the rollback to native code.
	 */
	private void applyTextChange(Editable editable) 
	{
		if (changeResult >= 0)
		{
			jniDone = false;
			AppActivity.instance.glRunner.runOnGlThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					synchronized (textInputBlockLock)
					{
						jniDidChange();
						jniDone = true;
						textInputBlockLock.notify();
					}
				}
			});
			
			synchronized (textInputBlockLock) 
			{
				while (!jniDone) 
				{
					try 
					{
						textInputBlockLock.wait();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{	
			// Restore the previous text without triggering the watcher
			suppressTextWatch = true;
			editable.clear();
			editable.append(previousText);
			suppressTextWatch = false;
		}
	}
	
	public String getInputName() 
	{
		return inputName;
	}

	/**
	 * This must be called off the main thread. The work is always queued through AppActivity.handler, so
	 * waiting on the main thread would never see acknowledged set.
	 */
	public void show() 
	{	
		synchronized (this)
		{
			// Waits for the configuration the constructor posted.
			while (!ready)
			{
				try 
				{
					wait();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		// Clearing hidden lets endEditing run again for this edit.
		hidden = false;
		acknowledged = false;
		
		AppActivity.handler.post(new Runnable() 
		{
			@Override
			public void run()
			{
				synchronized (showBlockLock) 
				{
						editText.setEnabled(enabled);
						editText.requestFocus();
						editText.setVisibility(View.VISIBLE);
						
						// Places the cursor at the end of any existing text.
						editText.setSelection(editText.getText().toString().length());

						acknowledged = true;
						showBlockLock.notify();
				}
			}
		});
		
		synchronized (showBlockLock) 
		{
			while (!acknowledged) 
			{
				try 
				{
						showBlockLock.wait();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		// The listeners are attached last, so nothing done during setup is passed to the watcher.
		// The layout listener is added only when none is present.
		TextInput.editing = true;
		
		inputMethodManager.showSoftInput(editText, 0);
		
		jniBeginEditing();

		attachListeners();
	}
	
	private void attachListeners() 
	{
		editText.setOnFocusChangeListener(this);
		
		editText.setOnKeyListener(this);
		
		editText.setOnEditorActionListener(this);

		editText.addTextChangedListener(this);
		if (layoutListener == null)
		{
			layoutListener = createLayoutListener();
			editText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	}
	
	/**
	 * Returns true once after each setSize, then resets the flag.
	 */
	private boolean consumeSizeChanged() 
	{
		boolean result = false;
		if (sizeChanged) 
		{
			sizeChanged = false;
			result = true;
		}
		return result;
	}
	
	private void prepareEdit()
	{
		
	}
	
	public void release()
	{
	}

	/**
	 * This blocks until the UI thread has reset the field and hidden the keyboard. The native end
	 * callbacks then run on the calling thread. While endEditing is already ending the edit, and
	 * waits for this thread, it returns at once.
	 */
	public void hide() 
	{
		prepareEdit();

		synchronized (hideBlockLock)
		{
			// endEditing already holds this end sequence and waits for the GL thread, so there is
			// nothing left to do.
			if (endingEditing)
			{
				return;
			}
			hidden = true;
		}
		acknowledged = false;
		AppActivity.handler.post(new Runnable() 
		{
			@SuppressWarnings("deprecation")
			@Override
			public void run() 
			{
				synchronized (hideBlockLock) 
				{
					resetEditor();
					
					inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

					acknowledged = true;
					hideBlockLock.notify();
				}
			}
		});

		synchronized (hideBlockLock) 
		{
			while (!acknowledged) 
			{
				try 
				{
					hideBlockLock.wait();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}

			// The native end calls and the 100 ms sleep run with hideBlockLock held, so a
			// concurrent endEditing blocks until they finish.
			jniEndEditing();
			jniNotifyKeyboardHidden();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Converts design units to pixels with separate width and height scales: 200x50 with scales
	 * 1.5 and 2.0 gives 300x100. Returns without waiting for the layout change.
	 */
	public void setSize(final int w, int h) 
	{		
		if (editText == null) return;
		
		final int newW = (int) (w * DeviceInfo.getWidthScale());
		final int newH = (int) (h * DeviceInfo.getHeightScale());
		
		LogUtils.info(TAG, String.format("setSize, w %d, h %d, newW %d, newH %d", w, h, newW, newH));

		AppActivity.instance.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				sizeChanged = true;
				
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) editText.getLayoutParams();
				lp.width = newW;
				lp.height = newH;

				editText.setLayoutParams(lp);
			}
		});
	}
	
	/**
	 * x and y are used as pixel margins without scaling, unlike setSize. The call blocks until the
	 * UI thread has applied them.
	 */
	public void setPos(final int x, final int y)
	{
		acknowledged = false;
		
		AppActivity.instance.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				synchronized(setPosBlockLock)
				{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) editText.getLayoutParams();
					lp.leftMargin = x;
					lp.topMargin = y;
		
					editText.setLayoutParams(lp);
					
					acknowledged = true;
					setPosBlockLock.notify();
				}
			}
		});
		
		synchronized(setPosBlockLock)
		{
			while (!acknowledged)
			{
				try 
				{
					setPosBlockLock.wait();
				} 
				catch (InterruptedException e) 
				{
					LogUtils.error(TAG, e);
				}
			}
		}	
	}
	
	/**
	 * Reads the field only when the latest change replaced at least one character or the field is
	 * hidden; otherwise it returns the snapshot taken by beforeTextChanged.
	 */
	public String getText()
	{		
		String text = "";
		if ((lengthBefore > 0 || hidden)) {
			text = editText.getText().toString();
		} else {
			text = previousText;
		}

		return text;
	}
	
	/**
	 * Posted to the UI thread; the append happens later, through the field's full setText.
	 */
	public void addText(final String text)
	{
		AppActivity.instance.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				editText.setText(editText.getText().toString() + text);
			}
		});
	}
	
	public void setText(final String text)
	{
		AppActivity.instance.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				editText.setText(text);
			}
		});
	}
	
	/**
	 * Posted without waiting. setSelection throws IndexOutOfBoundsException if position is outside
	 * the text.
	 */
	public void setCursorPosition(final int position)
	{
		if (editText == null) return;
		
		AppActivity.instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				editText.setSelection(position);
			}
		});
	}
	
	/**
	 * Live selection start of the field, unlike getMCursorPosition, which returns the start of the
	 * last change or the value set by setMCursorPosition.
	 */
	public int getCursorPosition()
	{
		return editText.getSelectionStart();
	}
	
	public int getMCursorPosition()
	{
		LogUtils.debug(TAG, "getMCursorPosition: " + cursorPosition);
		return cursorPosition;
	}
	
	public void setMCursorPosition(int position)
	{
		cursorPosition = position;
	}
	
	/**
	 * editing is cleared first, so watcher callbacks caused by the steps below return early. The
	 * layout listener is nulled so the next show() creates a fresh one, and the field becomes
	 * INVISIBLE, which the constructor checks to choose its delay.
	 */
	private void resetEditor() 
	{		
		editing = false;
		
		editText.clearFocus();
		editText.setEnabled(false);
		editText.setOnFocusChangeListener(null);
		editText.setOnKeyListener(null);
		editText.setOnEditorActionListener(null);
		editText.removeTextChangedListener(this);
		if (layoutListener != null)
		{
			editText.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			layoutListener = null;
		}
		editText.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * releaseJNI is queued on the GL thread while the rest runs at once on the calling thread.
	 * Removing the shared field and nulling the manager means initialize() and a new instance are
	 * needed before reuse.
	 */
	public static void destroy()
	{
		AppActivity.instance.glRunner.runOnGlThread(new Runnable()
		{
			@Override
			public void run()
			{
				releaseJNI();
			}
		});
		
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (editText != null)
		{
			AppActivity.instance.getRootLayout().removeView(editText);
			editText = null;
		}
		
		inputMethodManager = null;
	}
}
