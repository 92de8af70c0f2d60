/*
 * Tests small pieces without starting MainActivity. It covers a broadcast push and its toast, the
 * page indicator's drawn pixels compared with its dot bitmaps, and the touch and scroll rules of
 * the two custom scroll views.
 */
package com.rennonix.dunkeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rennonix.dunkeng.ui.CustomScrollView;
import com.rennonix.dunkeng.ui.IARHorizontalScrollView;
import com.rennonix.dunkeng.ui.PageIndicatorView;
import com.rennonix.zhenbian.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The push message toast and the small controls. */
public class PushAndControlsTest extends AppTestBase {
	private final Context context = RuntimeEnvironment.getApplication();

	private void push(String message) {
		context.sendBroadcast(new Intent(BaseApplication.MESSAGE_RECEIVED_ACTION)
				.putExtra(BaseApplication.KEY_MESSAGE, message));
		// Idling the main looper runs the broadcast's receiver before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushMessageShowsItsContentElseItsText() {
		// A JSON message shows its n_content, not its n_title.
		push("{\"n_title\":\"段子\",\"n_content\":\"今日更新了 20 张新图\"}");
		assertEquals("今日更新了 20 张新图", ShadowToast.getTextOfLatestToast());
		// Text that is not JSON is shown as it is.
		push("服务器维护通知");
		assertEquals("服务器维护通知", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pageIndicatorDrawsOneDotPerPageWithTheCurrentMarked() {
		PageIndicatorView view = new PageIndicatorView(context);
		// Layout gives the view the 200 x 40 px size that the dot positions are computed from.
		view.layout(0, 0, 200, 40);
		// This sets three pages with page 1 current, as the middle-dot assertion below expects.
		view.refresh(1, 3);
		Bitmap drawn = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		Bitmap choice = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_face_choice);
		Bitmap noChoice = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_face_no_choice);
		int size = noChoice.getWidth(), mid = size / 2;
		// Dots 20 px apart from 200 / 2 - 3 / 2 * 20 + 5 = 75, at height 40 / 2 - size / 4.
		int x = 75 + mid, y = 20 - size / 4 + mid;
		assertEquals(noChoice.getPixel(mid, mid), drawn.getPixel(x, y));
		assertEquals(choice.getPixel(mid, mid), drawn.getPixel(x + 20, y));
		assertEquals(noChoice.getPixel(mid, mid), drawn.getPixel(x + 40, y));
		// Nothing is drawn where a fourth dot would go.
		assertEquals(Color.TRANSPARENT, drawn.getPixel(x + 60, y));
	}

	private static boolean intercepts(ViewGroup view, int action, float x, float y) {
		// Calls onInterceptTouchEvent directly, so only the scroll view's own choice is tested,
		// not dispatch to children.
		return view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A child that keeps its size when its scroll view measures it without a limit. */
	private View sized(int width, int height) {
		View child = new View(context);
		// An unspecified measure gives a plain View its minimum size, so these two calls set the
		// child's size.
		child.setMinimumWidth(width);
		child.setMinimumHeight(height);
		return child;
	}

	@Test
	public void scrollViewsPassHorizontalDragsAndSkipOneScroll() {
		CustomScrollView vertical = new CustomScrollView(context);
		// A 2000 px child in a 300 px view leaves 1700 px to scroll once the measure and layout
		// below have run.
		vertical.addView(sized(300, 2000));
		vertical.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		vertical.layout(0, 0, 300, 300);
		intercepts(vertical, MotionEvent.ACTION_DOWN, 100, 100);
		// Going from 100,100 to 200,140 moves 100 across and 40 down, so the mostly horizontal
		// drag is left to children.
		assertFalse(intercepts(vertical, MotionEvent.ACTION_MOVE, 200, 140));
		intercepts(vertical, MotionEvent.ACTION_DOWN, 100, 100);
		// Moving 10 across and 60 down is vertical, so the scroll view takes the drag.
		assertTrue(intercepts(vertical, MotionEvent.ACTION_MOVE, 110, 160));

		IARHorizontalScrollView horizontal = new IARHorizontalScrollView(context);
		horizontal.addView(sized(1000, 100));
		horizontal.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		horizontal.layout(0, 0, 200, 100);
		horizontal.setDoScroll(false);
		horizontal.scrollTo(300, 0);
		// setDoScroll(false) makes the next scrollTo be dropped.
		assertEquals(0, horizontal.getScrollX());
		horizontal.scrollTo(300, 0);
		// The repeat call goes through; 300 lies within the 1000 - 200 = 800 px range.
		assertEquals(300, horizontal.getScrollX());
	}
}
