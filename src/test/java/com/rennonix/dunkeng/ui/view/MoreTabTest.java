/*
 * Opens the app, switches to the More tab and taps each row, checking the dialogs, started
 * activities, notifications and caches that follow. Tests that need other server answers copy the
 * shipped data.json, edit it and call serve, which restarts the server on that copy with the
 * shipped files still reachable. Downloads are judged by waitForDownload, which reads LoadTask's
 * private run map by reflection and compares the saved file with the served one. The ad row tests
 * clear DataModel.adBannerLists before starting the app, because the field is static and would
 * otherwise keep the previous start's banners.
 */
package com.rennonix.dunkeng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonix.dunkeng.AppTestBase;
import com.rennonix.dunkeng.MainActivity;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.downloader.LoadTask;
import com.rennonix.dunkeng.downloader.StorageUtil;
import com.rennonix.dunkeng.ui.CustomProgressDialog;
import com.rennonix.dunkeng.utils.CryptoUtil;
import com.rennonix.linyg.banner.AdView;
import com.rennonix.zhenbian.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The More tab's rows and ad row, each tapped from the app's start. */
public class MoreTabTest extends AppTestBase {
	/**
	 * Holds the data folder each serve call builds, and JUnit deletes it after every test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void versionCheckShowsServerTextAndDownloadsTheUpdate() throws Exception {
		// With the shipped data the server offers version 2.0, so the dialog announces it and its
		// positive button starts the update download of app.apk.
		AlertDialog dialog = checkVersion(more());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("发现新版本 2.0"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDownload("御姐后花园版本更新", "app.apk");
	}

	@Test
	public void versionCheckWhenNewestOnlyCloses() throws Exception {
		JSONObject data = shippedData();
		// With the served version set to 1, the check answers that this version is the newest, and
		// the positive button only closes the dialog.
		data.getJSONObject("update").put("version", "1");
		serve(data);
		AlertDialog dialog = checkVersion(more());
		assertEquals("当前已是最新版本", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the dialog to close", () -> !dialog.isShowing());
		Thread.sleep(200); // a download, if one started, would have notified by now
		// Runs whatever the main looper has queued, such as a posted notification, before checking
		// that none exists.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void recommendedAppsLoadPageByPageAndARowDownloadsItsApp() throws Exception {
		MainActivity main = more();
		main.findViewById(R.id.tv_recommend).performClick();
		RecommendActivity apps = Robolectric.buildActivity(RecommendActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.recommend_lv);
		// The adapter counts the header and footer as well as the ten apps.
		waitFor("the first page", () -> list.getAdapter().getCount() == 10 + 2);
		// Position 1 is the first app after the header; this row view is kept and tapped after the
		// second page loads.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("天气通", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// The first load-more fails, then the footer's second tap appends the two remaining apps,
		// for 12 in all.
		loadMoreFailing(list.getAdapter().getView(11, null, list));
		list.getAdapter().getView(11, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("the second page", () -> list.getAdapter().getCount() == 12 + 2);
		row.findViewById(R.id.btn_downloadurl).performClick();
		waitForDownload("天气通", "rec01.apk");
	}

	@Test
	public void cleanClearsTheImageCaches() throws Exception {
		ImageLoader loader = ImageLoader.getInstance();
		MainActivity main = more();
		// Seeds both caches with a bitmap under a memory key and a one-byte file at the path the
		// disc cache gives for key d, so the file exists until the clean deletes it.
		loader.getMemoryCache().put("m_1x1", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		File onDisc = loader.getDiscCache().get("d");
		Files.write(onDisc.toPath(), new byte[] { 1 });
		loader.getDiscCache().put("d", onDisc);
		// The clean shows a progress dialog at once and ends with a toast and the dialog closed.
		main.findViewById(R.id.tv_clean).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor("the clean toast", () -> {
			// Each poll moves the main looper on by a second so that delayed posts run; the clean
			// counts as done once its finish text is the latest toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return main.getString(R.string.clean_finish).equals(ShadowToast.getTextOfLatestToast());
		});
		assertFalse(progress.isShowing());
		assertFalse(loader.getMemoryCache().keys().contains("m_1x1"));
		assertFalse(onDisc.exists());
	}

	@Test
	public void aboutOpensItsPageAndSendToFriendOpensTheChooser() throws Exception {
		MainActivity main = more();
		main.findViewById(R.id.tv_about).performClick();
		WebViewActivity about = Robolectric.buildActivity(WebViewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
		// The about page loads the server's about action, with this app's id 19, in a WebView.
		assertEquals("http://app.example/api.php?c=index&a=about&appid=19",
				shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());

		main.findViewById(R.id.tv_sendfriend).performClick();
		// Send to friend wraps a text intent in a chooser, and the text is the shared message
		// followed by the share link carrying the app id and an r parameter.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				main.getString(R.string.sendfreind_shared_content) + "http://share.example?appid=19&r="));
	}

	@Test
	public void adRowShowsTheStartBannerAndDownloadsIt() throws Exception {
		// The start banner from the shipped data fills the ad row's image, and tapping it
		// downloads the banner's app.
		ImageView ad = adRow(startMainWithBanner());
		waitFor("the banner image", () -> ad.getDrawable() != null);
		ad.performClick();
		waitForDownload("萌妹不寂寞", "app.apk");
	}

	@Test
	public void adRowTakesTheLastBannerOfTheList() throws Exception {
		JSONObject data = shippedData();
		// Appends a second banner of type 1 that links to a page, so the list's last entry differs
		// from its first.
		data.getJSONArray("banner").put(new JSONObject().put("image_url", "a01.png").put("type", 1)
				.put("skip_url", "http://share.example/ad").put("title", "活动"));
		serve(data);
		MainActivity main = startMainWithBanner();
		ImageView ad = adRow(main);
		// The row loads the last banner's image, and its tap opens that banner's page in
		// WebViewActivity with the banner's link and title.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(ad).contains("/files/a01.png"));
		ad.performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://share.example/ad", page.getStringExtra("url"));
		assertEquals("活动", page.getStringExtra("title"));
	}

	@Test
	public void adRowWithoutBannerShowsTheLocalAdElseTheAdView() throws Exception {
		JSONObject data = shippedData();
		data.put("banner", new JSONArray());
		serve(data);
		// Cleared so that the wait below passes only on this start's answer, which here is an
		// empty list.
		DataModel.adBannerLists = null;
		MainActivity main = startMain();
		waitFor("the banner answer", () -> DataModel.adBannerLists != null);
		// With no banner, the row shows the bundled ad_shengqian drawable.
		assertEquals(R.drawable.ad_shengqian, shadowOf(adRow(main).getDrawable()).getCreatedFromResId());

		// Once the package com.mile.zhuanqian is installed, a new start puts an AdView as the last
		// child of the row's layout.
		PackageInfo local = new PackageInfo();
		local.packageName = "com.mile.zhuanqian";
		shadowOf(main.getPackageManager()).installPackage(local);
		ViewGroup layout = (ViewGroup) adRow(startMain()).getParent();
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
	}

	private MainActivity more() throws Exception {
		// Starts the app and switches to the More tab.
		MainActivity main = startMain();
		main.findViewById(R.id.tab_more).performClick();
		return main;
	}

	private MainActivity startMainWithBanner() throws Exception {
		// The wait below then needs a non-empty list loaded by this start.
		DataModel.adBannerLists = null;
		MainActivity main = startMain();
		waitFor("the banner", () -> DataModel.adBannerLists != null && !DataModel.adBannerLists.isEmpty());
		return main;
	}

	private static ImageView adRow(MainActivity main) {
		// Switches to the More tab before looking up the ad row's image.
		main.findViewById(R.id.tab_more).performClick();
		return (ImageView) main.findViewById(R.id.iv_shengqian);
	}

	/** Taps the version row: the progress dialog shows until the answer's dialog replaces it. */
	private static AlertDialog checkVersion(MainActivity main) throws Exception {
		main.findViewById(R.id.tv_version).performClick();
		// The dialog type is checked right after the tap; the latest AlertDialog is returned so
		// that the caller can tap its buttons.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
		waitFor("the version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(progress.isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static NotificationManager notifications() {
		// The application's notification manager, whose shadow lists every notification posted.
		return (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Waits until the download of the server's file has finished, notified and left the run map. */
	private void waitForDownload(String title, String file) throws Exception {
		// The served file's URL is the API URL with api.php replaced by files/ and the name, for
		// example ending in files/app.apk, and its MD5 keys both the run map and the saved file.
		String url = server.getUrl().replace("api.php", "files/" + file);
		// The run map is private and static, so it is read through reflection with a null
		// receiver.
		Field running = LoadTask.class.getDeclaredField("_runTaskMap");
		running.setAccessible(true);
		Map<?, ?> map = (Map<?, ?>) running.get(null);
		waitFor(file + " downloaded", () -> {
			boolean done = false;
			for (Notification n : shadowOf(notifications()).getAllNotifications()) {
				// Using |= keeps the flag set once any notification matches both the title and the
				// finished text, even if later ones do not.
				done |= title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
						&& "下载完成，点击安装".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
			}
			return done && !map.containsKey(CryptoUtil.md5(url));
		});
		// The saved apk sits in the download folder of the storage dir, named by the URL's MD5,
		// and it must match the shipped file's length.
		File apk = new File(StorageUtil.getStorageDir(RuntimeEnvironment.getApplication()),
				"download/" + CryptoUtil.md5(url) + ".apk");
		assertEquals(new File("stubs/server/files/" + file).length(), apk.length());
	}

	private static JSONObject shippedData() throws Exception {
		// Parses the shipped data.json as UTF-8, so a test can edit the copy without touching the
		// file.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
	}

	/** Restarts the server on the given data, serving the shipped files. */
	private void serve(JSONObject data) throws Exception {
		// Each call gets its own temp folder, and the files link points back at the shipped files
		// so that the new server still serves them.
		File dir = tmp.newFolder();
		Files.createSymbolicLink(new File(dir, "files").toPath(), Paths.get("stubs/server/files").toAbsolutePath());
		File file = new File(dir, "data.json");
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		// The old server is stopped before the new one, reading the written data.json, is handed
		// to useServer.
		server.stop();
		useServer(new AppServer(0, file.getPath()));
	}
}
