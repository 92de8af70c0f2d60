package com.rennonix.dunkeng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.zhenbian.R;

import java.net.URI;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * Each test gets the server replacement from stubs/ on a free port and a fresh device: no uid,
 * no pending update. The app's fixed file hosts reach the replacement as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		useServer(new AppServer(0, null));
		Common.getInstance().setUid(RuntimeEnvironment.getApplication(), "");
		Common.getInstance().setUpdate("", "");
	}

	@After
	public void stopServer() {
		server.stop();
		ImageLoader.getInstance().destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Makes s the app's server and the proxy of its fixed file hosts; local addresses go direct. */
	protected void useServer(AppServer s) {
		server = s;
		HttpRequest.serverUrl = s.getUrl();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(URI.create(s.getUrl()).getPort()));
	}

	/** Taps the list footer's load-more with the server down, waits for the failure, then serves again. */
	protected void loadMoreFailing(View footer) throws Exception {
		int port = URI.create(server.getUrl()).getPort();
		server.stop();
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("the failed load", () -> footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != View.VISIBLE);
		useServer(new AppServer(port, null));
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	protected MainActivity startMain() throws Exception {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The texts of the shown TextViews under view, in layout order, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.isShown() && view.getHeight() > 0 && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
