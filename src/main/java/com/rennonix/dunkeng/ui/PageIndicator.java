package com.rennonix.dunkeng.ui;

import android.support.v4.view.ViewPager;

/**
 * Listens for page changes and keeps its selection in step with the bound ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * <p>
	 * Bind the indicator to a ViewPager.
	 * </p>
	 * 
	 * @param view
	 */
	public void setViewPager(ViewPager view);

	/**
	 * <p>
	 * Bind the indicator to a ViewPager.
	 * </p>
	 * 
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * Set the current page.
	 * </p>
	 * 
	 * @param currentItem
	 */
	public void setCurrentItem(int currentItem);

	/**
	 * <p>
	 * Set a page change listener which will receive forwarded events.
	 * </p>
	 * 
	 * @param listener
	 *            The client's {@link ViewPager.OnPageChangeListener}.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * <p>
	 * Notify the indicator that the fragment list has changed.
	 * </p>
	 */
	public void notifyDataSetChanged();

	/**
	 * Lets the indicator reach a scroll view whose next scrollTo can be suppressed.
	 */
	public void setHorizontalScrollView(
			IARHorizontalScrollView mHorizontalScrollView);

}
