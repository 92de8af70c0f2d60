/*
 * Static helpers that build and immediately show AlertDialogs with an info icon, title, message
 * and one or two buttons, plus progress, error and custom-view variants. Overloads taking int
 * resource ids resolve them with context.getString and hand off to the String versions, which hold
 * the building logic. Every builder catches any Throwable, prints its stack trace and returns
 * null, so callers must check for null; a non-null result is already showing. Where two buttons
 * are set they share one listener, which tells them apart by its which argument.
 */
package com.rennonix.dunkeng.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;

public final class DialogUtil {

	/**
	 * 显示提示OK按钮对话提
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showOKDialog(Context context, String titleId,
			String bodyId, DialogInterface.OnClickListener listener) {
		// Stays null if anything below throws, so a half-built dialog is never handed back.
		Dialog dialog = null;
		try {
			// create() yields an AlertDialog, which is why the casts below hold; icon, title,
			// message and button are set on the created dialog, not on the builder.
			dialog = new AlertDialog.Builder(context).create();
			((AlertDialog) dialog)
					.setIcon(android.R.drawable.ic_dialog_info);
			((AlertDialog) dialog).setTitle(titleId);
			((AlertDialog) dialog).setMessage(bodyId);
			((AlertDialog) dialog).setButton(
					context.getString(android.R.string.ok), listener);
			((AlertDialog) dialog).show();
		} catch (Throwable tr) {
			// A failure is only logged; the caller learns of it solely through the null return.
			tr.printStackTrace();
			dialog = null;
		}
		return dialog;
	}
	/**
	 * 显示提示OK按钮对话提
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showOKDialog(Context context, int titleId, int bodyId,
			DialogInterface.OnClickListener listener) {
		// Both ids are resolved here, outside the String overload's try, so an unknown id throws
		// to the caller instead of returning null.
		return showOKDialog(context, context.getString(titleId),
				context.getString(bodyId), listener);
	}

	/**
	 * 显示提示按钮对话提
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showTowButtonDialog(Context context, String titleId,Spanned bodyId, 
			String Btn1,String Btn2, DialogInterface.OnClickListener listener) {
		Dialog dialog = null;
		try {
			// setMessage takes the Spanned as a CharSequence, so its styling shows in the message;
			// otherwise this matches the plain-String overload.
			dialog = new AlertDialog.Builder(context).create();
			((AlertDialog) dialog)
					.setIcon(android.R.drawable.ic_dialog_info);
			((AlertDialog) dialog).setTitle(titleId);
			((AlertDialog) dialog).setMessage(bodyId);
			((AlertDialog) dialog).setButton(Btn1, listener);
			((AlertDialog) dialog).setButton2(Btn2, listener);
			((AlertDialog) dialog).show();
		} catch (Throwable tr) {
			tr.printStackTrace();
			dialog = null;
		}
		return dialog;
	}
	/**
	 * 显示提示按钮对话提
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showTowButtonDialog(Context context, String titleId,String bodyId, 
			String Btn1,String Btn2, DialogInterface.OnClickListener listener) {
		// setButton fills the positive slot and setButton2 the negative one; the shared listener
		// receives the matching button code as which.
		Dialog dialog = null;
		try {
			dialog = new AlertDialog.Builder(context).create();
			((AlertDialog) dialog)
					.setIcon(android.R.drawable.ic_dialog_info);
			((AlertDialog) dialog).setTitle(titleId);
			((AlertDialog) dialog).setMessage(bodyId);
			((AlertDialog) dialog).setButton(Btn1, listener);
			((AlertDialog) dialog).setButton2(Btn2, listener);
			((AlertDialog) dialog).show();
		} catch (Throwable tr) {
			tr.printStackTrace();
			dialog = null;
		}
		return dialog;
	}

	/**
	 * 显示提示按钮对话提
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showTowButtonDialog(Context context, int titleId,
			int bodyId, int Btn1Id,int Btn2Id, DialogInterface.OnClickListener listener) {
		// All four ids become Strings, so this reaches the plain-String overload, not the Spanned
		// one.
		return showTowButtonDialog(context, context.getString(titleId),context.getString(bodyId),
				context.getString(Btn1Id),context.getString(Btn2Id), listener);
	}

	/**
	 * 显示提示OK按钮对话提
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showOneButtonDialog(Context context, String titleId, String bodyId, String tag,
			DialogInterface.OnClickListener listener) {
		Dialog dialog = null;
		try {
			// tag is the caption of the only button.
			dialog = new AlertDialog.Builder(context).create();
			((AlertDialog) dialog)
					.setIcon(android.R.drawable.ic_dialog_info);
			((AlertDialog) dialog).setTitle(titleId);
			((AlertDialog) dialog).setMessage(bodyId);
			((AlertDialog) dialog).setButton(tag,listener);
			((AlertDialog) dialog).show();
		} catch (Throwable tr) {
			tr.printStackTrace();
			dialog = null;
		}
		return dialog;
	}


	/**
	 * 显示提示OK,Cancel按钮对话提
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showTwoButtonDialog(Context context, String titleId,
			String bodyId, String btn1Id, String btn2Id,
			DialogInterface.OnClickListener listener) {
		// btn1Id and btn2Id are display texts, not resource ids; showOKCancelDialog passes the
		// platform OK and Cancel labels here.
		Dialog dialog = null;
		try {
			dialog = new AlertDialog.Builder(context).create();
			((AlertDialog) dialog)
					.setIcon(android.R.drawable.ic_dialog_info);
			((AlertDialog) dialog).setTitle(titleId);
			((AlertDialog) dialog).setMessage(bodyId);
			((AlertDialog) dialog).setButton(btn1Id, listener);
			((AlertDialog) dialog).setButton2(btn2Id, listener);
			((AlertDialog) dialog).show();
		} catch (Throwable tr) {
			tr.printStackTrace();
			dialog = null;
		}
		return dialog;
	}
	/**
	 * 显示提示OK,Cancel按钮对话提
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showOKCancelDialog(Context context, String titleId,
			String bodyId, DialogInterface.OnClickListener listener) {
		// OK lands in the positive slot and Cancel in the negative one, so the listener can branch
		// on which.
		return showTwoButtonDialog(context, titleId, bodyId,
				context.getString(android.R.string.ok),
				context.getString(android.R.string.cancel), listener);
	}

	public static Dialog showOKCancelDialog(Context context, int titleId,
			int bodyId, DialogInterface.OnClickListener listener) {
		return showOKCancelDialog(context, context.getString(titleId),
				context.getString(bodyId), listener);
	}

	/**
	 * 显示进度框
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showProgressDialog(Context context, String titleId,
			String bodyId, DialogInterface.OnCancelListener listener) {
		Dialog dialog = null;
		try {
			// The cast is needed for setMessage; if createDialog gives another type, the
			// ClassCastException is caught and null is returned.
			dialog = CustomProgressDialog.createDialog(context);
			((CustomProgressDialog) dialog).setMessage(bodyId);
			// Called when the dialog is cancelled rather than dismissed in code.
			dialog.setOnCancelListener(listener);
			dialog.show();
		} catch (Throwable tr) {
			tr.printStackTrace();
			dialog = null;
		}
		return dialog;
	}

	/**
	 * 显示进度框
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showProgressDialog(Context context, int titleId,
			int bodyId, DialogInterface.OnCancelListener listener) {
		return showProgressDialog(context, context.getString(titleId),
				context.getString(bodyId), listener);
	}

	/**
	 * 显示错误对话提YES
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showErrorDialog(Context context, String titleId,
			String bodyId, DialogInterface.OnClickListener listener) {
		// The OK dialog is already showing when its icon is swapped to the alert icon; on null
		// nothing changes and null passes through.
		Dialog dialog = showOKDialog(context, titleId, bodyId, listener);
		if (dialog != null) {
			((AlertDialog) dialog).setIcon(android.R.drawable.ic_dialog_alert);
		}
		return dialog;
	}

	/**
	 * 显示错误对话提
	 * 
	 * @param context
	 * @param titleId
	 * @param bodyId
	 * @param listener
	 */
	public static Dialog showErrorDialog(Context context, int titleId,
			int bodyId, DialogInterface.OnClickListener listener) {
		return showErrorDialog(context, context.getString(titleId),
				context.getString(bodyId), listener);
	}

	/**
	 * 显示自定义对话框
	 * 
	 * @param context
	 * @param title
	 * @param view
	 */
	public static Dialog showCustomDialog(Context context, String title,
			View view) {
		Dialog dialog = null;
		try {
			// No icon or buttons are set; the given view is the whole body, and the caller wires
			// any actions inside it.
			dialog = new AlertDialog.Builder(context).create();
			((AlertDialog) dialog).setTitle(title);
			((AlertDialog) dialog).setView(view);
			((AlertDialog) dialog).show();
		} catch (Throwable tr) {
			tr.printStackTrace();
			dialog = null;
		}
		return dialog;
	}

	/**
	 * 显示自定义对话框
	 * 
	 * @param context
	 * @param titleId
	 * @param view
	 */
	public static Dialog showCustomDialog(Context context, int titleId,
			View view) {
		return showCustomDialog(context, context.getString(titleId), view);
	}
}
