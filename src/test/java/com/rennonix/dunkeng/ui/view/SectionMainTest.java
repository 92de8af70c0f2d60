package com.rennonix.dunkeng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonix.dunkeng.AppTestBase;
import com.rennonix.dunkeng.MainActivity;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Section tab, and the first-page caches and page rules of both list tabs. */
public class SectionMainTest extends AppTestBase {
	private MainActivity activity;

	/** The list of the tab shown, once it holds count rows. */
	private BaseAdapter rows(int listId, int count) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(count + " rows", () -> rows.getCount() == count);
		return rows;
	}

	private String id(BaseAdapter rows, int position) {
		return ((ContentBeen) rows.getItem(position)).getId();
	}

	private View more(int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
	}

	/** Taps v, which must send a list request, and waits for its answer. */
	private void reload(View v) throws Exception {
		View spinner = activity.findViewById(R.id.pb_flesh_anim);
		v.performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor("the list answer", () -> spinner.getVisibility() != View.VISIBLE);
	}

	@Test
	public void dropdownReloadsAndLoadMoreAppendsLastPage() throws Exception {
		activity = startMain();
		activity.findViewById(R.id.tab_section).performClick();
		BaseAdapter rows = rows(R.id.listview, 11);
		assertEquals("7012", id(rows, 0));
		assertEquals(1, ((ContentBeen) rows.getItem(5)).getType()); // the local ad
		TextView title = (TextView) activity.findViewById(R.id.tv_title);
		View dropdown = activity.findViewById(R.id.ll_select);
		title.performClick();
		assertEquals(View.VISIBLE, dropdown.getVisibility());
		assertEquals("最热", ((TextView) activity.findViewById(R.id.tv_select1)).getText());
		reload(activity.findViewById(R.id.tv_select1));
		assertEquals(View.GONE, dropdown.getVisibility());
		assertEquals("最热", title.getText());
		assertEquals(11, rows.getCount());
		reload(activity.findViewById(R.id.btn_flesh)); // keeps the labels and what they mean
		assertEquals("最热", title.getText());
		reload(activity.findViewById(R.id.tv_select1));
		assertEquals("最新", title.getText());

		reload(more(R.id.listview));
		assertEquals(13, rows.getCount());
		assertEquals("7001", id(rows, 12));
		assertEquals(View.GONE, more(R.id.listview).getVisibility());
	}

	@Test
	public void failedLoadMoreIsAskedAgainOnBothTabs() throws Exception {
		activity = startMain();
		failedPagesAreAskedAgain(R.id.listview_1, "1015");
		activity.findViewById(R.id.tab_section).performClick();
		failedPagesAreAskedAgain(R.id.listview, "7002");
	}

	/** Page 2 answered by another status, then failing, then answered. */
	private void failedPagesAreAskedAgain(int listId, String firstOfPage2) throws Exception {
		BaseAdapter rows = rows(listId, 11);
		String api = HttpRequest.serverUrl;
		// The fragment drops the action, so the server answers status 404.
		for (String url : new String[] { api + "#", api.replace("api.php", "none") }) {
			HttpRequest.serverUrl = url;
			reload(more(listId));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_flesh).getVisibility());
		}
		HttpRequest.serverUrl = api;
		reload(more(listId));
		assertEquals(firstOfPage2, id(rows, 11));
	}

	@Test
	public void reusedRowShowsOnlyItsOwnItem() throws Exception {
		activity = startMain();
		activity.findViewById(R.id.tab_section).performClick();
		BaseAdapter rows = rows(R.id.listview, 11);
		ContentBeen picture = new ContentBeen();
		picture.setBigimage(server.getUrl().replace("api.php", "files/p01.png"));
		ContentBeen remoteAd = new ContentBeen();
		remoteAd.setType(1);
		remoteAd.setAdContent("广告");
		ListView list = (ListView) activity.findViewById(R.id.listview);
		SectionAdapter posts = new SectionAdapter(activity, activity.getLayoutInflater(), new ArrayList<ContentBeen>(
				Arrays.asList(picture, (ContentBeen) rows.getItem(0), (ContentBeen) rows.getItem(5), remoteAd)), null);
		latePictureStaysOff(posts, list);
		View row = posts.getView(0, null, list);
		posts.getView(2, row, list); // the local ad
		row.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		posts.getView(3, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_adcontent).getVisibility());
	}

	/**
	 * rows holds a post whose picture is not loaded yet, then one without a picture. A row reused
	 * for the second before the picture arrives stays without it.
	 */
	static void latePictureStaysOff(BaseAdapter rows, ListView list) throws Exception {
		View reused = rows.getView(0, null, list);
		rows.getView(1, reused, list);
		// The same picture for a new row arrives after the one asked for the reused row.
		View row = rows.getView(0, null, list);
		waitFor("the picture", () -> picture(row) != null);
		assertNull(picture(reused));
	}

	private static Object picture(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
	}

	@Test
	public void eachTabShowsItsOwnCachedPageAtNextStart() throws Exception {
		activity = startMain();
		rows(R.id.listview_1, 11);
		activity.findViewById(R.id.tab_section).performClick();
		rows(R.id.listview, 11);
		server.stop(); // the network never answers the next start

		activity = startMain();
		assertEquals("1025", id(rows(R.id.listview_1, 11), 0));
		activity.findViewById(R.id.tab_section).performClick();
		assertEquals("7012", id(rows(R.id.listview, 11), 0));
	}

	@Test
	public void adRowOnlyPastFiveItemsAndLoadMoreOnlyBelowAllpage() throws Exception {
		SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		prefs.putString("main_picture_content", page(5, null));
		prefs.putString("main_section_content", page(6, 2));
		server.stop();

		activity = startMain();
		BaseAdapter pictures = rows(R.id.listview_1, 5);
		for (int i = 0; i < 5; i++) {
			assertEquals("" + i, id(pictures, i));
		}
		assertEquals(View.GONE, more(R.id.listview_1).getVisibility()); // no allpage reads as 0
		activity.findViewById(R.id.tab_section).performClick();
		BaseAdapter jokes = rows(R.id.listview, 7);
		assertEquals(1, ((ContentBeen) jokes.getItem(5)).getType());
		assertEquals("5", id(jokes, 6));
		assertEquals(View.VISIBLE, more(R.id.listview).getVisibility());
	}

	/** A first page as the server sends it, with count items and allpage when not null. */
	private static String page(int count, Integer allpage) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < count; i++) {
			items.put(new JSONObject().put("id", "" + i).put("content", "item " + i).put("bigimage", ""));
		}
		return new JSONObject().put("status", 200).putOpt("allpage", allpage).put("contents", items).toString();
	}
}
