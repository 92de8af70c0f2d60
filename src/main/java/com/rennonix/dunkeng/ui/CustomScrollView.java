/*
 * A ScrollView that remembers where each touch starts and, while the finger moves, lets the normal
 * scroll interception run only when the drag is at least as vertical as it is horizontal; mostly
 * sideways drags are left to the child views.
 */
package com.rennonix.dunkeng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/*
*点击ScrollView内部控件的时候，一定要设置不要获取点击事件
*如果没有此种效果，则添加自定义ScrollView
*/
public class CustomScrollView extends ScrollView {
	private float mTouchStartY; // 触摸时的Y坐标
	private float mTouchStartX; // 触摸时的X坐标

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This DOWN point is the reference for every later MOVE in the same gesture.
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (getTouchState(Math.abs(ev.getX() - mTouchStartX),
					Math.abs(ev.getY() - mTouchStartY))) {
				return super.onInterceptTouchEvent(ev);
			} else {
				return false;
			}
			
		}
		return super.onInterceptTouchEvent(ev);
	}

	// 纵向滑动距离不小于横向滑动距离时返回true
	private boolean getTouchState(float dx, float dy) {
		// dx and dy arrive as absolute values, so this is false only when horizontal travel beats
		// vertical: dx 30, dy 10 gives false and the move stays with the child, while dx 10, dy 10
		// gives true.
		if (Math.abs(dy) < -dx || Math.abs(dy) < dx) {
			return false;
		}
		return true;
	}
}
