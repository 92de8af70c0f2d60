/*
 * A HorizontalScrollView whose scrollTo can be skipped once: setting doScroll to false drops the
 * next scrollTo call, after which scrolling turns back on by itself.
 */
package com.rennonix.dunkeng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class IARHorizontalScrollView extends HorizontalScrollView {
	private boolean doScroll = true;

	public IARHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public IARHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IARHorizontalScrollView(Context context) {
		super(context);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (doScroll) {
			super.scrollTo(x, y);
		} // end if
		// Reset after every call, so setDoScroll(false) suppresses exactly one scrollTo.
		doScroll = true;
	} // end scrollTo

	public boolean isDoScroll() {
		return doScroll;
	}

	public void setDoScroll(boolean doScroll) {
		this.doScroll = doScroll;
	}
}
