/*
 * Robolectric tests for the GIF and still-image viewers, the picture wall and the love-image list,
 * run against the local server held by AppTestBase. Each test starts from MainActivity or builds a
 * viewer directly, and clicks a row or button. It then takes the intent the starting activity's
 * shadow recorded and builds the next activity from it. Loads and saves run in the background, so
 * every check of their outcome polls with waitFor rather than asserting at once. file() and
 * saved() derive the addresses and paths the assertions compare against.
 */
package com.rennonix.dunkeng.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.rennonix.dunkeng.AppTestBase;
import com.rennonix.dunkeng.MainActivity;
import com.rennonix.dunkeng.been.PictureBeen;
import com.rennonix.dunkeng.utils.CryptoUtil;
import com.rennonix.zhenbian.R;
import com.yiyu.waterfall.WaterFallActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The image viewers and the picture wall. */
public class ViewersTest extends AppTestBase {

	@Test
	public void gifViewerShowsTheImageAndSavesItOnce() throws Exception {
		MainActivity main = startMain();
		pictureRow(main, "1013").findViewById(R.id.btn_gif).performClick();
		// getNextStartedActivity consumes the intent the row click recorded, so the viewer gets
		// exactly the extras the main screen put in it.
		ShowGifActivity gif = Robolectric.buildActivity(ShowGifActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		String url = file("p13.gif");
		// The viewer shows the GIF by loading HTML data into its WebView, so the check is that
		// this data mentions the image's full server address.
		assertTrue(shadowOf((WebView) gif.findViewById(R.id.webview)).getLastLoadData().data.contains(url));

		gif.findViewById(R.id.btn_font).performClick();
		// The progress dialog must be showing right after the click and hidden once the success
		// toast appears, so it spans the whole download.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor("the save", () -> "图片成功保存到相册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		// The server serves files/ from the folder beside its default data file, so the saved copy
		// must equal that file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/p13.gif")),
				Files.readAllBytes(saved(url).toPath()));
		// A second save of the same address must give the second toast text instead of downloading
		// again, because saved() already exists.
		gif.findViewById(R.id.btn_font).performClick();
		waitFor("the second save", () -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void gifSaveOfAFailingAddressSaysSoAndLeavesNoFile() throws Exception {
		// No file of that name is served, so the server answers 404 and the save must fail without
		// leaving a partial file.
		String url = file("none.gif");
		saveGif(url);
		waitFor("the failure", () -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(saved(url).exists());
	}

	@Test
	public void gifSaveCutOffMidwaySaysSoAndLeavesNoFile() throws Exception {
		// Port 0 picks a free port; the 10-second accept timeout makes the test fail rather than
		// hang if the viewer never connects.
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			host.setSoTimeout(10000);
			String url = "http://127.0.0.1:" + host.getLocalPort() + "/cut.gif";
			saveGif(url);
			Socket connection = host.accept();
			// The headers promise 4096 bytes but only six follow, so the copy can start and can
			// never complete.
			connection.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\nGIF89a".getBytes("US-ASCII"));
			// Waiting for a non-empty file proves the viewer writes straight to the final path, so
			// the later check shows it removes the file on failure.
			waitFor("the copy to start", () -> saved(url).length() > 0);
			// With the reset, the viewer's read fails with an error instead of ending normally.
			connection.setSoLinger(true, 0); // the close resets the connection
			connection.close();
			waitFor("the failure", () -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(saved(url).exists());
		}
	}

	/**
	 * Builds the viewer from a bare intent carrying only image_url, then returns right after the
	 * click, so callers poll the toast themselves.
	 */
	private static void saveGif(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowGifActivity.class).putExtra("image_url", url);
		ShowGifActivity gif = Robolectric.buildActivity(ShowGifActivity.class, intent).setup().get();
		gif.findViewById(R.id.btn_font).performClick();
	}

	@Test
	public void aPictureRowOpensTheStillImageViewer() throws Exception {
		MainActivity main = startMain();
		pictureRow(main, "1025").performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(file("p25.png"), next.getStringExtra("image_url"));
		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, next).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.iv_pic);
		// The still image arrives asynchronously, so the test polls for a drawable.
		waitFor("the image", () -> image.getDrawable() != null);
	}

	@Test
	public void pictureWallLoadsPagesAndOpensTheViewer() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.tab_classify).performClick();
		main.findViewById(R.id.rl_classify1).performClick();
		WaterFallActivity wall = Robolectric.buildActivity(WaterFallActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup columns = (ViewGroup) wall.findViewById(R.id.waterfall_container);
		// pictures() counts cells across all columns, so the first page's 10 pictures show up
		// however they are spread.
		waitFor("the first page", () -> pictures(columns) == 10);
		ScrollView scroll = (ScrollView) wall.findViewById(R.id.waterfall_scroll);
		// Scrolling by the container's full height moves the view to its bottom, which is what
		// asks the wall for the next page.
		scroll.scrollTo(0, columns.getHeight());
		// what the next frame's draw does after a scroll; the host draws no frames
		Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
		scrolled.setAccessible(true);
		scrolled.invoke(scroll.getViewTreeObserver());
		waitFor("the second page", () -> pictures(columns) == 12);
		((ViewGroup) columns.getChildAt(0)).getChildAt(0).findViewById(R.id.waterfall_image).performClick();
		assertViewer(wall, "l01.png");
	}

	@Test
	public void loveImagesShowTwoARowPageByPageAndShare() throws Exception {
		LoveImageActivity love = Robolectric.buildActivity(LoveImageActivity.class).setup().get();
		ListView list = (ListView) love.findViewById(R.id.lv_meitu);
		// The count includes two list extras besides the rows, and the test name says each row
		// holds two pictures; position 6 is then the footer.
		waitFor("the first page", () -> list.getAdapter().getCount() == 5 + 2);
		loadMoreFailing(list.getAdapter().getView(6, null, list));
		// After the failing attempt, a second click on the footer must still load page 2, raising
		// the count by one row.
		list.getAdapter().getView(6, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("the second page", () -> list.getAdapter().getCount() == 6 + 2);
		// Position 1 is the first picture row because position 0 is a list extra; its second image
		// is l02.png and its first share button shares l01.png.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.iv_title_2).performClick();
		assertViewer(love, "l02.png");
		row.findViewById(R.id.btn_share_1).performClick();
		Intent chooser = shadowOf(love).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share stub sends the share text and the image address, joined by a space, through
		// the system chooser.
		assertEquals("分享一张好玩的图片 " + file("l01.png"),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Consumes the next started intent, so each call checks only the most recent start.
	 */
	private void assertViewer(Activity from, String name) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(file(name), next.getStringExtra("image_url"));
	}

	private static int pictures(ViewGroup columns) {
		int n = 0;
		for (int i = 0; i < columns.getChildCount(); i++) {
			n += ((ViewGroup) columns.getChildAt(i)).getChildCount();
		}
		return n;
	}

	/**
	 * Mirrors how the server writes file addresses: the api address with api.php replaced by
	 * files/NAME.
	 */
	private String file(String name) {
		return server.getUrl().replace("api.php", "files/" + name);
	}

	/** Where the viewer saves the address: DCIM/dunkeng, named by its MD5 and extension. */
	private static File saved(String url) {
		// The extension is taken from the last dot of the whole address, e.g. ".gif" for
		// .../files/p13.gif.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"dunkeng/" + CryptoUtil.md5(url) + url.substring(url.lastIndexOf('.')));
	}

	/** The Picture tab's row of the item, built by the list's adapter; loads pages until it is there. */
	private static View pictureRow(MainActivity main, String id) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.listview_1);
		// More than 2 means at least one real row beyond the two list extras.
		waitFor("the picture list", () -> list.getAdapter().getCount() > 2);
		while (true) {
			ListAdapter adapter = list.getAdapter();
			int count = adapter.getCount();
			for (int p = 0; p < count; p++) {
				// Rows whose item is not a PictureBeen, such as the list extras, are skipped.
				if (adapter.getItem(p) instanceof PictureBeen && id.equals(((PictureBeen) adapter.getItem(p)).getId())) {
					return adapter.getView(p, null, list);
				}
			}
			// count is fixed for this pass, so the lambda can compare against it; a new page must
			// raise the count before the scan repeats.
			adapter.getView(count - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
			waitFor("the next page", () -> list.getAdapter().getCount() > count);
		}
	}
}
