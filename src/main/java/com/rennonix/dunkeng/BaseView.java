/*
 * Base class for the app's screen panels: a LinearLayout that fills itself from a layout resource
 * or a given child, then calls initialComponent for subclass setup. Attaching to a window calls
 * setFocus and then visibleWindow, and detaching calls invisibleWindow, so subclasses react to
 * being shown or hidden there. The HTTP callbacks are empty defaults, and MainActivity forwards
 * responses to them.
 */
package com.rennonix.dunkeng;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rennonix.dunkeng.http.HttpCallBackToView;

import java.util.ArrayList;

public class BaseView extends LinearLayout implements HttpCallBackToView {
	/**
	 * A shared marker tag set on every instance and compared by identity.
	 */
	public static final Object TAG = new Object();

	public LayoutInflater vInflater;
	protected BaseActivity vActivity;

	public void setActivity(BaseActivity activity) {
		this.vActivity = activity;
	}

	public BaseView(BaseActivity context, int layoutResID) {
		super(context);
		setTag(TAG);
		vActivity = context;
		vInflater = LayoutInflater.from(context);
		// A LinearLayout root is merged into this view: its orientation, background and children
		// move over, so no extra nesting level is added. Children are collected before
		// removeAllViews because each must lose its old parent before addView will accept it.
		View v = vInflater.inflate(layoutResID, null);
		if (v instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) v;
			this.setOrientation(ll.getOrientation());
			this.setBackgroundDrawable(ll.getBackground());
			ArrayList<View> children = new ArrayList<View>();
			for (int i = 0; i < ll.getChildCount(); i++) {
				children.add(ll.getChildAt(i));
			}
			ll.removeAllViews();
			for (int i = 0; i < children.size(); i++) {
				this.addView(children.get(i));
			}
		} else {
			this.addView(vInflater.inflate(layoutResID, null),
					new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
		}
		// Runs before any subclass field initializers, so overrides must not rely on subclass
		// fields being set.
		initialComponent(context);
	}

	public BaseView(BaseActivity context, View child) {
		super(context);
		setTag(TAG);
		vActivity = context;
		vInflater = LayoutInflater.from(context);
		this.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		initialComponent(context);
	}

	public void init() {

	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
		setFocus(vActivity);
		visibleWindow(vActivity);
	}

	protected void visibleWindow(BaseActivity context) {

	}

	protected void invisibleWindow(BaseActivity context) {

	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		invisibleWindow(vActivity);
	}

	protected void initialComponent(BaseActivity context) {

	}
	public BaseActivity getActivity() {
		return vActivity;
	}
	protected void setFocus(BaseActivity context) {

	}

	@Override
	public void onHttpSuccess(String result, long flag) {

	}

	@Override
	public void onHttpFail(int e, long flag) {

	}

}
