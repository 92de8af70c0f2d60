/*
 * Draws a centered row of dot bitmaps, one per page, with the selected page shown by a different
 * bitmap. Callers push state through refresh(currentItem, count), which stores it and invalidates,
 * and onDraw lays the row out from it. The bitmaps are loaded at construction and can be swapped
 * by initGuidePoint, which does not redraw by itself.
 */
package com.rennonix.dunkeng.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.rennonix.zhenbian.R;

public class PageIndicatorView extends View {
	
	private int mCurrentItem; // 当前选中的表情
	private int mCount; // 表情的个数
	private Paint mPaint;

	private Bitmap noChoice = null; // 未选择的表情
	private Bitmap choice = null; // 选中的表情

	public PageIndicatorView(Context context) {
		super(context);
		init();
	}

	public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setDither(false);

		Drawable icon = getResources().getDrawable(R.drawable.chat_face_no_choice);

		// These casts need plain bitmap drawables; another Drawable type throws ClassCastException
		// while the view is built.
		noChoice = ((BitmapDrawable) icon).getBitmap();

		icon = getResources().getDrawable(R.drawable.chat_face_choice);
		choice = ((BitmapDrawable) icon).getBitmap();
		

	}
	
	public void initGuidePoint(){

		Drawable icon = getResources().getDrawable(R.drawable.guide_point);
		noChoice = ((BitmapDrawable) icon).getBitmap();

		icon = getResources().getDrawable(R.drawable.guide_point_sel);
		choice = ((BitmapDrawable) icon).getBitmap();
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		refreshIndicator(canvas);
	}

	public void refresh(int currentItem, int count) {
		mCurrentItem = currentItem;
		mCount = count;

		invalidate();
	}

	/**
	 * 刷新Indicator
	 * 
	 * @param canvas
	 */
	private void refreshIndicator(Canvas canvas) {
		int viewW = getWidth();
		int viewH = getHeight();

		int imgH = noChoice.getHeight();
		// Dots sit 20 px apart, starting left of center by half the row; width 200 and count 3
		// give x = 100 - 30 + 5 = 75, then 95 and 115.
		float x = (viewW / 2.0f) - (mCount / 2.0f) * 20 + 5;
		float y = (viewH / 2.0f) - (imgH / 4.0f);

		for (int i = 0; i < mCount; i++) {
			// A current item outside 0 to count-1 leaves every dot unselected; count 0 draws
			// nothing.
			if (i == mCurrentItem) {
				canvas.drawBitmap(choice, x, y, mPaint);
			} else {
				canvas.drawBitmap(noChoice, x, y, mPaint);
			}
			x += 20;
		}
	}
}
