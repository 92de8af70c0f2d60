/*
 * A FrameLayout that adds no behaviour beyond the two standard constructors and declares the
 * ViewSwitchListener callback type.
 */
package com.rennonix.dunkeng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the switch callback that a FlowIndicator receives.
 */
public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
