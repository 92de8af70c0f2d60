/*
 * Drives the Collect tab, the category tiles and the category list screen through the app's views,
 * checking both what the lists show and what the local table holds. The helpers rows and row reach
 * through the HeaderViewListAdapter that wraps each list. rows unwraps it to the SectionAdapter
 * and waits for a row count, while row asks the wrapping adapter for a view one position later to
 * step over the pull header. Items are collected either by tapping a row's collect button or
 * straight through DataModel, then read back with saved or a ContentWorker cursor, newest first.
 * The last test stops the server to show that category pages come back without the network.
 */
package com.rennonix.dunkeng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonix.dunkeng.AppTestBase;
import com.rennonix.dunkeng.MainActivity;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.ContentWorker;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.zhenbian.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Collect tab with its local table, and the category lists. */
public class CollectAndClassifyTest extends AppTestBase {

	/**
	 * Unwraps the list's header adapter to its SectionAdapter and waits until it holds exactly
	 * count rows, so assertions only run once the load has filled it.
	 */
	private static SectionAdapter rows(Activity activity, int listId, int count) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		SectionAdapter rows = (SectionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(count + " rows", () -> rows.getCount() == count);
		return rows;
	}

	/**
	 * Builds a fresh row view from the wrapping adapter, so the buttons tapped on it act on the
	 * item at that position.
	 */
	private static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		return list.getAdapter().getView(position + 1, null, list); // after the pull header
	}

	/**
	 * Reads the first 20 rows of the local collect table, enough for the one or two items these
	 * tests save.
	 */
	private static List<ContentBeen> saved(Activity activity) {
		return DataModel.getContentFromDB(activity, 0, 20);
	}

	@Test
	public void collectedItemsShowInCollectTabAndUncollectRemovesThem() throws Exception {
		// Waiting for the 11 picture rows lets the app finish starting before the Collect tab
		// opens; with nothing saved, that tab shows its empty view and hides the list.
		MainActivity activity = startMain();
		PictureAdapter pictures = (PictureAdapter) ((HeaderViewListAdapter) ((ListView) activity
				.findViewById(R.id.listview_1)).getAdapter()).getWrappedAdapter();
		waitFor("the pictures", () -> pictures.getCount() == 11);
		activity.findViewById(R.id.tab_collect).performClick();
		View empty = activity.findViewById(R.id.empty_content);
		waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.listview).getVisibility());

		activity.findViewById(R.id.tab_picture).performClick();
		// Collects the first picture, then the first joke of the section tab, and checks each tap
		// against the table, not the UI.
		row(activity, R.id.listview_1, 0).findViewById(R.id.tv_collect).performClick();
		waitFor("the saved picture", () -> saved(activity).size() == 1);
		activity.findViewById(R.id.tab_section).performClick();
		rows(activity, R.id.listview, 11);
		row(activity, R.id.listview, 0).findViewById(R.id.tv_collect).performClick();
		waitFor("the saved joke", () -> saved(activity).size() == 2);

		activity.findViewById(R.id.tab_collect).performClick();
		// The refresh button reloads the Collect tab so it picks up both saves, and the joke saved
		// second comes first.
		activity.findViewById(R.id.btn_flesh).performClick();
		SectionAdapter collected = rows(activity, R.id.listview, 2);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("7012", collected.getItem(0).getId()); // newest first
		assertEquals("1025", collected.getItem(1).getId());
		// Uncollecting the top row removes it from the adapter and from the table, which leaves
		// only the picture.
		row(activity, R.id.listview, 0).findViewById(R.id.tv_collect).performClick();
		waitFor("the uncollect", () -> collected.getCount() == 1);
		assertEquals("1025", collected.getItem(0).getId());
		assertEquals(1, saved(activity).size());
		assertEquals("1025", saved(activity).get(0).getId());
	}

	@Test
	public void collectTabPagesOf20NewestFirst() throws Exception {
		MainActivity activity = startMain();
		// Saves c1 to c21 in order, one more than a page, straight into the table without the
		// network, each with an empty big image.
		for (int i = 1; i <= 21; i++) {
			ContentBeen item = new ContentBeen();
			item.setId("c" + i);
			item.setBigimage("");
			DataModel.addContentColloct(activity, item);
		}
		activity.findViewById(R.id.tab_collect).performClick();
		// The first page holds the 20 newest, c21 down to c2, which leaves c1 for the next page.
		SectionAdapter rows = rows(activity, R.id.listview, 20);
		assertEquals("c21", rows.getItem(0).getId());
		assertEquals("c2", rows.getItem(19).getId());
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Adapter position 21 is the footer, after the pull header at 0 and the 20 rows at 1 to
		// 20; tapping it appends c1, and then the footer hides since no rows remain.
		View more = list.getAdapter().getView(21, null, list).findViewById(R.id.xlistview_footer_content);
		more.performClick();
		rows(activity, R.id.listview, 21);
		assertEquals("c1", rows.getItem(20).getId());
		assertEquals(View.GONE, more.getVisibility());

		// LIMIT from,count: skip the 5 newest, take 3
		ContentWorker worker = new ContentWorker(activity);
		// With c21 to c1 stored newest first, skipping five drops c21 to c17, so the three rows
		// are c16, c15 and c14; the cursor and worker are closed by hand.
		Cursor cursor = worker.onSelectPage(5, 3);
		assertEquals(3, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("c16", cursor.getString(cursor.getColumnIndex(ContentWorker.CID)));
		cursor.moveToLast();
		assertEquals("c14", cursor.getString(cursor.getColumnIndex(ContentWorker.CID)));
		cursor.close();
		worker.onClose();
	}

	@Test
	public void failedLoadMoreGivesBackTheRefreshButtonAndIsAskedAgain() throws Exception {
		// Opens category 7 directly; its first page has ten rows, so the footer sits at adapter
		// position 11, after the header.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassifyListActivity.class)
				.putExtra(ClassifyListActivity.CLASSIFY_ID, "7");
		ClassifyListActivity activity = Robolectric.buildActivity(ClassifyListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		rows(activity, R.id.listview, 10);
		// After the failed load-more, the spinner is hidden and the refresh button is shown again.
		loadMoreFailing(list.getAdapter().getView(11, null, list));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb_flesh_anim).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_flesh).getVisibility());
		// The footer's second tap succeeds and makes 12 rows, the twelfth being 7001; the refresh
		// button then resets the list to its first page of ten.
		list.getAdapter().getView(11, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("7001", rows(activity, R.id.listview, 12).getItem(11).getId());
		activity.findViewById(R.id.btn_flesh).performClick();
		rows(activity, R.id.listview, 10);
	}

	@Test
	public void tileOpensCategoryListCachedPerCategory() throws Exception {
		MainActivity activity = startMain();
		activity.findViewById(R.id.tab_classify).performClick();
		activity.findViewById(R.id.rl_classify3).performClick();
		// Each intent is read right after its own tap, since getNextStartedActivity consumes it;
		// tiles three and four pass category ids 25 and 22.
		Intent jokes = shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.rl_classify4).performClick();
		Intent cold = shadowOf(activity).getNextStartedActivity();
		assertEquals("25", jokes.getStringExtra(ClassifyListActivity.CLASSIFY_ID));
		assertEquals("22", cold.getStringExtra(ClassifyListActivity.CLASSIFY_ID));

		ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class, jokes).setup().get();
		assertEquals("段子", ((TextView) list.findViewById(R.id.tv_title)).getText());
		SectionAdapter rows = rows(list, R.id.listview, 3);
		assertEquals("25003", rows.getItem(0).getId());
		// Loving the first joke raises its count to 44, both in the item and in a newly built row.
		row(list, R.id.listview, 0).findViewById(R.id.tv_love).performClick();
		waitFor("the love", () -> rows.getItem(0).getLove() == 44);
		assertEquals("44", ((TextView) row(list, R.id.listview, 0).findViewById(R.id.tv_love)).getText());
		// Opening the second category once while the server is up loads its rows before the
		// network goes away.
		rows(Robolectric.buildActivity(ClassifyListActivity.class, cold).setup().get(), R.id.listview, 3);

		server.stop(); // the network never answers from here on
		// Reopening each category can now only show rows kept from the earlier loads, and each
		// category keeps its own first item, 25003 and 22003.
		list = Robolectric.buildActivity(ClassifyListActivity.class, jokes).setup().get();
		assertEquals("25003", rows(list, R.id.listview, 3).getItem(0).getId());
		list = Robolectric.buildActivity(ClassifyListActivity.class, cold).setup().get();
		assertEquals("22003", rows(list, R.id.listview, 3).getItem(0).getId());
	}
}
