/*
 * Checks MainActivity's tab bar by clicking each tab in turn. For each tab it asserts the selected
 * state, the text colour and the single screen in main_group, with texts() supplying the visible
 * labels.
 */
package com.rennonix.dunkeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennonix.dunkeng.ui.view.ClassifyMain;
import com.rennonix.dunkeng.ui.view.CollectMain;
import com.rennonix.dunkeng.ui.view.MoreMain;
import com.rennonix.dunkeng.ui.view.PictureMain;
import com.rennonix.dunkeng.ui.view.SectionMain;
import com.rennonix.zhenbian.R;

import org.junit.Test;

/** MainActivity's tab bar: the app starts on the Picture tab and each tab shows its screen. */
public class MainActivityTest extends AppTestBase {
	/**
	 * These are in bar order; every tab is checked at each step, so a stale selection on another
	 * tab fails.
	 */
	private static final int[] TABS = { R.id.tab_section, R.id.tab_picture, R.id.tab_classify, R.id.tab_collect,
			R.id.tab_more };

	@Test
	public void startsOnPictureTabAndEachTabShowsItsScreen() throws Exception {
		MainActivity activity = startMain();
		// The parent of tab_more is the bar, so this pins all five labels and their order.
		assertEquals("段子\n图片\n分类\n收藏\n更多\n", texts((View) activity.findViewById(R.id.tab_more).getParent()));
		assertShown(activity, R.id.tab_picture, PictureMain.class, "最新\n最热\n穿越\n");

		tap(activity, R.id.tab_section, SectionMain.class, "最新\n");
		tap(activity, R.id.tab_classify, ClassifyMain.class, "分类\n美图墙\n");
		tap(activity, R.id.tab_collect, CollectMain.class, "我的收藏\n");
		tap(activity, R.id.tab_more, MoreMain.class, "更多\n精品推荐\n");
		// Ending back on Picture shows that the container swaps screens instead of keeping the old
		// one.
		tap(activity, R.id.tab_picture, PictureMain.class, "最新\n最热\n穿越\n");
	}

	private void tap(MainActivity activity, int tab, Class<?> screen, String text) throws Exception {
		activity.findViewById(tab).performClick();
		assertShown(activity, tab, screen, text);
	}

	/** Only tab is selected and in the pressed colour, and the container holds just its screen. */
	private void assertShown(MainActivity activity, int tab, Class<?> screen, String text) throws Exception {
		// An always-true condition idles the main looper once, which runs posted click and layout
		// work before the checks.
		waitFor("the screen settles", () -> true);
		for (int id : TABS) {
			TextView t = (TextView) activity.findViewById(id);
			assertEquals(t.getText().toString(), id == tab, t.isSelected());
			assertEquals(activity.getResources().getColor(id == tab ? R.color.tab_color_pressed
					: R.color.tab_color_normal), t.getCurrentTextColor());
		}
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.main_group);
		// There must be exactly one child, so a screen left over from the previous tab fails here.
		assertEquals(1, container.getChildCount());
		assertEquals(screen, container.getChildAt(0).getClass());
		// This uses contains rather than equals, because a screen may show more text; the full
		// text is the failure message.
		assertTrue(texts(container), texts(container).contains(text));
	}
}
