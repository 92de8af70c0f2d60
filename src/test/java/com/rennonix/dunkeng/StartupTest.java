/*
 * Runs MainActivity against the server replacement and follows its start-up requests to what the
 * user sees. That covers the update dialog and the APK download notification, the More tab banner,
 * feedback carrying the uid from init, and the failure toast when no server listens.
 */
package com.rennonix.dunkeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.view.FeedbackActivity;
import com.rennonix.zhenbian.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start-up requests of MainActivity against the server replacement. */
public class StartupTest extends AppTestBase {
	/** init brings the server's update: 2 s after start "版本更新" with its text, OK downloads the APK. */
	@Test
	public void updateFromInitOffersTheDownload() throws Exception {
		final MainActivity activity = startMain();
		// A non-empty uid shows the init answer was handled, since the base class cleared the uid
		// first.
		waitFor("the uid from init", () -> Common.getInstance().getUid(activity).length() > 0);
		// Nothing is offered before the 2 s delay has run.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Advances the looper clock by 2 s, so the delayed dialog is posted without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no update dialog", dialog);
		// The expected text comes from the same stub data the server serves.
		String content = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"))
				.getJSONObject("update").getString("content");
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		assertEquals(content, shadowOf(dialog).getMessage().toString());

		// The download is slowed so that progress notifications are posted before it ends.
		server.setThrottle(1024, 15);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		final Set<String> shown = new HashSet<String>();
		// Texts are gathered on every poll, because the progress texts are gone once the download
		// ends.
		waitFor("the finished download", () -> {
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				shown.add(text(n, Notification.EXTRA_TEXT));
			}
			return shown.contains("下载完成，点击安装");
		});
		// At least one progress step between 1% and 99% was seen.
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("正在下载 [1-9][0-9]?%")));
		// The finished notification is the only one left.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification done = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("段子图片版本更新", text(done, Notification.EXTRA_TITLE));
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file's bytes match the stub APK, so the download is whole.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/app.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void bannerShowsInMoreTab() throws Exception {
		// The banner list is static, so it is cleared in order to wait for this run's answer.
		DataModel.adBannerLists = null;
		MainActivity activity = startMain();
		// The stub data is expected to hold exactly one banner.
		waitFor("the banner", () -> DataModel.adBannerLists != null && DataModel.adBannerLists.size() == 1);
		activity.findViewById(R.id.tab_more).performClick();
		final ImageView banner = (ImageView) activity.findViewById(R.id.iv_shengqian);
		// banner.png is 480 x 120; without banners the view shows the built-in ad picture.
		waitFor("the banner image", () -> {
			Drawable d = banner.getDrawable();
			return d instanceof BitmapDrawable && d.getIntrinsicWidth() == 480 && d.getIntrinsicHeight() == 120;
		});
	}

	@Test
	public void uidFromInitGoesWithFeedback() throws Exception {
		MainActivity activity = startMain();
		waitFor("the uid from init", () -> Common.getInstance().getUid(activity).length() > 0);
		String uid = Common.getInstance().getUid(activity);
		activity.findViewById(R.id.tab_more).performClick();
		activity.findViewById(R.id.tv_idea).performClick();
		// The activity is built from the intent MainActivity started, as the system would build
		// it.
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		((EditText) feedback.findViewById(R.id.et_content)).setText("图片加载慢");
		feedback.findViewById(R.id.btn_font).performClick();
		// The activity finishes once the send is done.
		waitFor("the feedback sent", feedback::isFinishing);
		// The server records the content, an empty middle field and the uid, joined by " / ".
		assertEquals(Arrays.asList("图片加载慢 /  / " + uid), server.getFeedbacks());
	}

	/** With the server down nothing is offered at start, and the version check gets its own failure. */
	@Test
	public void serverDownReachesOnHttpFail() throws Exception {
		// A socket that is bound and then closed gives a local port with no listener, so each
		// request fails at connect.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		HttpRequest.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api.php";
		MainActivity activity = startMain();
		// Two seconds covers the update dialog delay seen in the first test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.findViewById(R.id.tab_more).performClick();
		activity.findViewById(R.id.tv_version).performClick();
		// This matches the text CommonUtil.showNetErrorMsg builds for the failure code.
		String failure = "网络连接失败(" + Config.REQUEST_FAIL + ")，请稍后再试";
		waitFor("the version check's failure toast", () -> failure.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Notification n, String key) {
		CharSequence s = n.extras.getCharSequence(key);
		// Keeps a missing extra as null rather than turning it into the text "null".
		return s == null ? null : s.toString();
	}
}
