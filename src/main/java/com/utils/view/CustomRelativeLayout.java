/*
 * Root layout that reacts to text editing. While TextInput.editing is set and a listener is
 * registered, it takes the Back key before the input method sees it and reports it through
 * ImeBackKeyListener. While editing and while no movie is playing, it caps its measured height at
 * the screen height from DeviceInfo. Each size change is passed back to DeviceInfo.
 */
package com.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.utils.input.TextInput;
import com.utils.tools.DeviceInfo;
import com.utils.tools.LogUtils;
import com.utils.video.MovieEngine;

public class CustomRelativeLayout extends RelativeLayout {
	public static final String TAG = "MyRelativeLayout";
	public static final boolean DEBUG = true;

	private ImeBackKeyListener imeBackKeyListener = null;

	public interface ImeBackKeyListener {
		public void onImeBackKey();
	}

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public CustomRelativeLayout(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
	}

	/**
	 * Back is tracked like a normal press: the first down event starts tracking and is consumed,
	 * and the matching uncancelled up event fires the listener. Repeats, other keys or a missing
	 * dispatcher state fall through to the default handling.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {

		if(TextInput.editing && imeBackKeyListener != null){
			if(DEBUG) {
				LogUtils.debug(TAG, "dispatchKeyEventPreIme: " + event);
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getRepeatCount() == 0) {
						state.startTracking(event, this);
						return true;
					} else if (event.getAction() == KeyEvent.ACTION_UP
							&& !event.isCanceled() && state.isTracking(event)) {
						imeBackKeyListener.onImeBackKey();
						return true;
					}
				}
			}
		}

		return super.dispatchKeyEventPreIme(event);
	}

	public ImeBackKeyListener getImeBackKeyListener() {
		return imeBackKeyListener;
	}

	public void setImeBackKeyListener(ImeBackKeyListener imeBackKeyListener) {
		this.imeBackKeyListener = imeBackKeyListener;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (TextInput.editing && ! MovieEngine.isPlaying) {
			// AT_MOST lets the layout grow up to the screen height DeviceInfo reports but no
			// further, instead of using the height spec the parent passed in.
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceInfo.getScreenHeightPx(), View.MeasureSpec.AT_MOST);
			LogUtils.info(TAG, "Trim size change through onMeasure, set heightMeasureSpec: " + heightMeasureSpec);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LogUtils.warn(TAG, String.format("onLayout: changed %s, l %d, t %d, r %d, b %d", changed, l, t, r, b));

		super.onLayout(changed, l, t, r, b);

	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		LogUtils.warn(TAG, String.format("onSizeChanged: w %d, h %d, oldw %d, oldh %d", w, h, oldw, oldh));

		super.onSizeChanged(w, h, oldw, oldh);
		// Every new size, including a smaller one, is handed to DeviceInfo.setScreenSize, the same
		// class that onMeasure reads its height cap from.
		DeviceInfo.setScreenSize(w, h);
	}
}
