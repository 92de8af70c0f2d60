/*
 * Runs ApkLoadTask downloads of the stub APK against the server replacement and checks status,
 * notification text, resume offset and cache source. Because LoadTask keeps a static map of
 * running keys, each test waits until its key leaves that map.
 */
package com.rennonix.dunkeng.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rennonix.dunkeng.AppTestBase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Apk downloads with their notification, as the app starts them. */
public class ApkLoadTaskTest extends AppTestBase {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * These are the bytes the server serves, used to check each finished file.
	 */
	private final byte[] apk = read(new File("stubs/server/files/app.apk"));

	/** The only notification shown, or null. */
	private Notification shown() {
		List<Notification> all = shadowOf((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Returns null when there are none or several, so a stray second notification fails the
		// text checks.
		return all.size() == 1 ? all.get(0) : null;
	}

	private String shownText() {
		Notification n = shown();
		return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private String apkUrl(String name) {
		// File links share the API's host and port, e.g. .../api.php becomes .../files/app.apk.
		return server.getUrl().replace("api.php", "files/" + name);
	}

	/** Waits until the run for this key has ended (LoadTask's run map is static). */
	private static void waitEnded(String key) throws Exception {
		// The run map is private, so it is read by reflection.
		Field f = LoadTask.class.getDeclaredField("_runTaskMap");
		f.setAccessible(true);
		Map<?, ?> running = (Map<?, ?>) f.get(null);
		waitFor("the run of " + key + " to end", () -> !running.containsKey(key));
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private ApkLoadTask startWithNotification(String url) {
		ApkLoadTask task = new ApkLoadTask(context, url, "测试下载", null);
		task.submit();
		// The notification is bound after submit, so it follows a task that has already started.
		new DownloadNotification(context, null).bind(task);
		return task;
	}

	@Test
	public void pausedDownloadResumesFromSavedOffset() throws Exception {
		// The download is slowed so the pause lands partway through the file.
		server.setThrottle(1024, 20);
		ApkLoadTask task = startWithNotification(apkUrl("app.apk"));
		waitFor("some progress", () -> task.getContentProgress() > 8192);
		assertTrue(task.pauseTask());
		task.resumeTask(); // before the run has ended: does nothing
		waitFor("the pause", () -> task.getTaskStatus() == LoadTask.TaskStatus.Pause);
		assertEquals("已暂停", shownText());
		int offset = task.getContentProgress();
		// The saved offset is less than the file length, so the resumed run has bytes left to
		// fetch.
		assertTrue("offset " + offset, offset < apk.length);
		// Resuming is ignored until the paused run has left the run map, as the call above shows.
		waitEnded(task.getKey());

		// The rest downloads at full speed.
		server.setThrottle(0, 0);
		task.resumeTask();
		waitFor("the download to complete", () -> task.getTaskStatus() == LoadTask.TaskStatus.Complete);
		// The second run asked for the rest only.
		assertEquals(206, task.getResponseCode());
		// The two runs joined give the stub file byte for byte.
		assertArrayEquals(apk, read(task.getResponse()));
		waitEnded(task.getKey());
	}

	@Test
	public void failingAddressEndsInError() throws Exception {
		ApkLoadTask task = startWithNotification(apkUrl("missing.apk"));
		waitFor("the error", () -> task.getTaskStatus() == LoadTask.TaskStatus.Error);
		// The notification shows the failure text for an Error status.
		assertEquals("下载失败", shownText());
		waitEnded(task.getKey());
	}

	@Test
	public void sameKeyRunsInTurnAndSecondTakesTheFileFromDisk() throws Exception {
		server.setThrottle(1024, 20); // first still runs when the memory hit below completes
		final List<String> events = new ArrayList<String>();
		ApkLoadTask first = new ApkLoadTask(context, apkUrl("app.apk"), "a", null);
		ApkLoadTask second = new ApkLoadTask(context, apkUrl("app.apk"), "b", null);
		for (final ApkLoadTask task : new ApkLoadTask[] { first, second }) {
			// Each listener records its own task's title, so the events show the order across
			// tasks.
			task.addProgressListener(new DownloadNotification(context, null) {
				@Override
				public void onTaskStart(LoadTask<File> t) {
					events.add(task.getTitle() + " start");
				}

				@Override
				public void onTaskComplete(LoadTask<File> t) {
					events.add(task.getTitle() + " complete");
				}
			});
			task.submit();
		}
		// A task of the same key found in memory completes at once and leaves first its turn.
		assertTrue(new ApkLoadTask(context, apkUrl("app.apk"), "c", null) {
			@Override
			protected MemtoryCache<File> getMemtoryCache() {
				return new MemtoryCache<File>() {
					@Override
					public File getCache(String key) {
						return new File(key);
					}

					@Override
					public void saveCache(String key, File response) {
					}

					@Override
					public void clearCache(int maxCapacity) {
					}
				};
			}
		}.submit());
		// second finishes last, so waiting on it covers first too.
		waitFor("both tasks", () -> second.getTaskStatus() == LoadTask.TaskStatus.Complete);
		// b has no start event: it ran only after a completed, and it found the file on disk.
		assertEquals("[a start, a complete, b complete]", events.toString());
		assertEquals(LoadTask.ResponseSource.Network, first.getResponseSource());
		// The disk source shows the second run reused the first run's file.
		assertEquals(LoadTask.ResponseSource.DiskCache, second.getResponseSource());
		assertArrayEquals(apk, read(second.getResponse()));
		// Leaves the static map without this key for the next test.
		waitEnded(first.getKey());
	}
}
