/*
 * Checks the Picture tab's list against the stub server: its first page with an ad row at index 5,
 * the three sort modes, paging, love, review, image, share, and the ad row's download or launch.
 * start opens the app and fills the activity and list fields that rows, row, reload and more use,
 * so each test calls it first. reload taps a view, requires the spinner to show at once and waits
 * until it hides, which marks the answer as applied. Unlike the other list tests, row asks the
 * wrapped PictureAdapter for its view, so its positions are item indexes with no header offset.
 */
package com.rennonix.dunkeng.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonix.dunkeng.AppTestBase;
import com.rennonix.dunkeng.MainActivity;
import com.rennonix.dunkeng.been.PictureBeen;
import com.rennonix.zhenbian.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import server.AppServer;

/** The Picture tab: pages, modes, row actions and the local ad row. */
public class PictureMainTest extends AppTestBase {
	/**
	 * Set by start and read by the helpers below.
	 */
	private MainActivity activity;
	private ListView list;

	private PictureAdapter start() throws Exception {
		activity = startMain();
		list = (ListView) activity.findViewById(R.id.listview_1);
		// The first page shows 11 rows, and index 5 is the ad row.
		waitFor("the first page", () -> rows().getCount() == 11);
		return rows();
	}

	private PictureAdapter rows() {
		return (PictureAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private View row(int position) {
		return rows().getView(position, null, list);
	}

	/** Taps v, which must send a list request, and waits for its answer. */
	private void reload(View v) throws Exception {
		View spinner = activity.findViewById(R.id.pb_flesh_anim);
		v.performClick();
		// The spinner must show right after the tap, which proves the tap sent a request, and the
		// wait ends when the answer hides it.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor("the list answer", () -> spinner.getVisibility() != View.VISIBLE);
	}

	private View more() {
		// The footer is at the wrapping adapter's last position.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
	}

	@Test
	public void firstPageWithAdRowThenEachModeReloads() throws Exception {
		// Every item dated 100 years on, so the nearest to the random past day of mode 3 is the
		// oldest.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
		JSONArray items = data.getJSONArray("contents");
		for (int i = 0; i < items.length(); i++) {
			// 100L keeps the sum in long, since 100 * 365 * 86400 is 3,153,600,000 seconds, more
			// than an int holds.
			items.getJSONObject(i).put("create_time", items.getJSONObject(i).getLong("create_time") + 100L * 365 * 86400);
		}
		// The edited data goes to a temp file and the server restarts on it, so the shipped data
		// stays unchanged.
		File file = File.createTempFile("data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		server.stop();
		useServer(new AppServer(0, file.getPath()));

		PictureAdapter rows = start();
		assertEquals("1025", rows.getItem(0).getId());
		assertEquals("省钱助手", ((TextView) row(5).findViewById(R.id.tv_adtitle)).getText());
		assertEquals(View.VISIBLE, row(5).findViewById(R.id.ll_ad).getVisibility());
		assertEquals(View.GONE, row(4).findViewById(R.id.ll_ad).getVisibility());
		// Each mode button reloads the list: the hottest mode puts 1018 first, the random-day mode
		// the oldest item 1001, and the newest mode 1025 again.
		reload(activity.findViewById(R.id.tv_remei));
		assertEquals("1018", rows.getItem(0).getId()); // the most praised
		reload(activity.findViewById(R.id.tv_chuanyue));
		assertEquals("1001", rows.getItem(0).getId());
		reload(activity.findViewById(R.id.tv_zuixin));
		assertEquals("1025", rows.getItem(0).getId());
	}

	@Test
	public void loadMoreAppendsPagesUntilAllpage() throws Exception {
		PictureAdapter rows = start();
		// Pages of ten follow the first, so 11 + 10 gives 21 rows, then the last five give 26,
		// ending at 1001.
		reload(more());
		assertEquals(21, rows.getCount());
		assertEquals("1015", rows.getItem(11).getId());
		reload(more());
		assertEquals(26, rows.getCount());
		assertEquals("1001", rows.getItem(25).getId());
		// With every page loaded the footer hides, and tapping it sends no request, so the spinner
		// stays hidden.
		assertEquals(View.GONE, more().getVisibility());
		more().performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb_flesh_anim).getVisibility());
	}

	@Test
	public void reusedRowKeepsNoLatePicture() throws Exception {
		start();
		// Builds a fresh adapter over two items, the first pointing at a served image and the
		// second with none, and hands it to the shared check in SectionMainTest.
		PictureBeen picture = new PictureBeen();
		picture.setBigimage(server.getUrl().replace("api.php", "files/p01.png"));
		SectionMainTest.latePictureStaysOff(new PictureAdapter(activity, activity.getLayoutInflater(),
				new ArrayList<PictureBeen>(Arrays.asList(picture, new PictureBeen())), null), list);
	}

	@Test
	public void loveThenUnloveChangesCountAndIcon() throws Exception {
		PictureAdapter rows = start();
		// Each tap toggles the love, from 47 to 48 with the pressed icon and back to 47 with the
		// normal one; rows are rebuilt after each wait to read the bound state, and drawables are
		// compared by constant state.
		row(0).findViewById(R.id.tv_love).performClick();
		waitFor("the love", () -> rows.getItem(0).getLove() == 48);
		TextView love = (TextView) row(0).findViewById(R.id.tv_love);
		assertEquals("48", love.getText());
		assertEquals(activity.getDrawable(R.drawable.love_icon_pressed).getConstantState(),
				love.getCompoundDrawables()[0].getConstantState());
		love.performClick();
		waitFor("the unlove", () -> rows.getItem(0).getLove() == 47);
		love = (TextView) row(0).findViewById(R.id.tv_love);
		assertEquals("47", love.getText());
		assertEquals(activity.getDrawable(R.drawable.love_icon_normal).getConstantState(),
				love.getCompoundDrawables()[0].getConstantState());
	}

	@Test
	public void rowOpensReviewsAndPictureAndShares() throws Exception {
		PictureAdapter rows = start();
		View row = row(0);
		// The review button opens the reviews screen with the item's id, and a tap on the row
		// opens the big image.
		row.findViewById(R.id.tv_review).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReviewListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1025", next.getStringExtra("cid"));
		row.performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(rows.getItem(0).getBigimage(), next.getStringExtra("image_url"));

		// Sharing opens a chooser around a send intent whose text begins with the item's content,
		// and then the server's share count rises by one.
		int shares = rows.getItem(0).getShare();
		row.findViewById(R.id.tv_share).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		Intent send = next.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, next.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(rows.getItem(0).getContent()));
		waitFor("the share on the server", () -> sharesOnServer("1025") == shares + 1);

		// Item 1013 only comes after a load-more, and its gif image opens ShowGifActivity.
		reload(more());
		int gif = 0;
		while (!"1013".equals(rows.getItem(gif).getId())) {
			gif++;
		}
		row(gif).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowGifActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("image_url").endsWith("p13.gif"));
	}

	private int sharesOnServer(String id) throws Exception {
		// Reads the first page of mode 1 straight from the server; the loop has no end check, so
		// an id missing from that page ends in a JSONException.
		URL url = new URL(server.getUrl() + "?c=index&a=contentlist&mode=1&page=1");
		JSONArray items = new JSONObject(new String(url.openStream().readAllBytes(), "UTF-8"))
				.getJSONArray("contents");
		for (int i = 0;; i++) {
			if (id.equals(items.getJSONObject(i).getString("id"))) {
				return items.getJSONObject(i).getInt("share");
			}
		}
	}

	@Test
	public void adRowOffersDownloadElseLaunchesTheApp() throws Exception {
		start();
		View ad = row(5).findViewById(R.id.iv_ad_image);
		// The download's fixed host reaches the local server through the proxy setting.
		ad.performClick();
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		// A one-slot array lets the lambda record the matched notification, since captured locals
		// must be effectively final.
		Notification[] done = new Notification[1];
		waitFor("the finished download", () -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if ("省钱助手".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
						&& "下载完成，点击安装".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					done[0] = n;
				}
			}
			return done[0] != null;
		});
		// The finished notice's content intent points at the saved file, whose bytes must equal
		// the served apk's.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/742db1a.apk")),
				Files.readAllBytes(Paths.get(shadowOf(done[0].contentIntent).getSavedIntent().getData().getPath())));
		Thread.sleep(50); // the task posts its end right after the notice: let it free its key
		shadowOf(Looper.getMainLooper()).idle();

		// Once the package is installed with a launcher activity, the same ad tap starts that
		// activity.
		PackageInfo app = new PackageInfo();
		app.packageName = "com.mile.zhuanqian";
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.installPackage(app);
		ComponentName main = new ComponentName(app.packageName, app.packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		ad.performClick();
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
