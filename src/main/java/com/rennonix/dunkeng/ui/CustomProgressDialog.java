/*
 * A dialog whose layout and no-title feature are set only by createDialog.
 */
package com.rennonix.dunkeng.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.rennonix.zhenbian.R;

/**
 * Untitled dialog with a spinner and one line of text.
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Private, so every instance comes from createDialog with its layout already in place.
	 */
	private CustomProgressDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.common_progressdialog);
		return dialog;
	}

	/**
	 * Relies on the layout that createDialog set, which holds tv_loading, and returns this for
	 * chaining.
	 */
	public CustomProgressDialog setMessage(String message) {
		((TextView) findViewById(R.id.tv_loading)).setText(message);
		return this;
	}
}
