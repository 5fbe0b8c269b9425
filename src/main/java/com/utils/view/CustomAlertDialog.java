/*
 * Wraps AlertDialog with chainable setters for the title, the message and three buttons; each
 * returns the dialog itself, so the calls can be strung together before the dialog is shown. The
 * overridden lifecycle and key methods only delegate to AlertDialog.
 */
package com.utils.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class CustomAlertDialog extends AlertDialog {
	private static final String TAG = "CustomAlertDialog";
	private static final boolean DEBUG = false;
	private int style = 0;

	public CustomAlertDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public CustomAlertDialog title(String text) {
		super.setTitle(text);
		return this;
	}

	public CustomAlertDialog message(String text) {
		super.setMessage(text);
		return this;
	}

	/**
	 * Each setter passes a fixed button constant, so setting the same button again replaces its
	 * text and listener.
	 */
	public CustomAlertDialog positiveButton(String text, final DialogInterface.OnClickListener listener) {
		super.setButton(BUTTON_POSITIVE, text, listener);
		return this;
	}

	public CustomAlertDialog negativeButton(String text, final DialogInterface.OnClickListener listener) {
		super.setButton(BUTTON_NEGATIVE, text, listener);
		return this;
	}

	public CustomAlertDialog neutralButton(String text,	final DialogInterface.OnClickListener listener) {
		super.setButton(BUTTON_NEUTRAL, text, listener);
		return this;
	}
	/**
	 * The style is only stored and returned; nothing in this class applies it to the dialog.
	 */
	public CustomAlertDialog setStyle(int style){
		this.style = style;
		return this;
	}
	public int getStyle(){
		return this.style;
	}
}
