/*
 * Builds a url-encoded form for each server action, sends it from a three-thread pool, and hands
 * back the body or a failure code on the main looper. Every public call goes through send, which
 * first takes a new, increasing flag. Callers need that flag to match answers, because with three
 * workers the answers can arrive out of order. A 2xx answer to operatorCount is also passed to
 * DataModel.parseOperator on the worker, before the activity sees it.
 */
package com.rennonix.dunkeng.http;

import android.os.Handler;
import android.os.Looper;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.database.DataModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Server calls. Each posts its form to serverUrl + "?c=index&a=ACTION" on a worker thread and
 * returns at once a flag; the answer reaches activity.onHttpSuccess(body, flag) or
 * activity.onHttpFail(httpCode or Config.REQUEST_FAIL, flag) on the main thread, so the caller has
 * stored the flag by then.
 */
public class HttpRequest {
	/**
	 * Read from a system property when the class loads, with this url as the fallback. Reassigning
	 * it affects only later calls, since send copies it into each url.
	 */
	public static String serverUrl = System.getProperty("dunkeng.server", "http://app.example/api.php");
	/**
	 * At most three requests run at once, and further ones wait in the pool's queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Starts at 0, so the first flag is 1, and incrementAndGet keeps flags unique across threads.
	 */
	private static final AtomicLong lastFlag = new AtomicLong();

	public static long init(BaseActivity activity, String appid, String uid) {
		return send(activity, "init", appid, uid);
	}

	public static long banner(BaseActivity activity, String appid, String uid) {
		return send(activity, "banner", appid, uid);
	}

	/** mode 1 newest, 2 most praised, 3 nearest to date (yyyy-MM-dd). */
	public static long contentlist(BaseActivity activity, String appid, String uid, int mode, String date, int page) {
		return send(activity, "contentlist", appid, uid, "mode", "" + mode, "date", date, "page", "" + page);
	}

	public static long classifycontent(BaseActivity activity, String appid, String uid, String categoryId, int page) {
		return send(activity, "classifycontent", appid, uid, "cid", categoryId, "page", "" + page);
	}

	/** type 1/2 praise/unpraise, 3 share, 4/5 collect/uncollect. */
	public static long operatorCount(BaseActivity activity, String appid, String uid, int type, String itemId) {
		return send(activity, "operatorCount", appid, uid, "type", "" + type, "id", itemId);
	}

	public static long reviewlist(BaseActivity activity, String appid, String uid, String itemId, int page) {
		return send(activity, "reviewlist", appid, uid, "id", itemId, "page", "" + page);
	}

	public static long sendreview(BaseActivity activity, String appid, String uid, String itemId, String content) {
		return send(activity, "sendreview", appid, uid, "id", itemId, "content", content);
	}

	public static long feedback(BaseActivity activity, String appid, String uid, String content, String contact) {
		return send(activity, "feedback", appid, uid, "content", content, "contact", contact);
	}

	public static long loveimage(BaseActivity activity, String appid, String uid, int type, int page) {
		return send(activity, "loveimage", appid, uid, "type", "" + type, "page", "" + page);
	}

	public static long recommend(BaseActivity activity, String appid, String uid, int page) {
		return send(activity, "recommend", appid, uid, "page", "" + page);
	}

	public static long update(BaseActivity activity, String appid, String uid, String version) {
		return send(activity, "update", appid, uid, "version", version);
	}

	/** params are name, value pairs sent after appid and uid. */
	private static long send(final BaseActivity activity, final String action, String appid, String uid, final String... params) {
		final long flag = lastFlag.incrementAndGet();
		final String url = serverUrl + "?c=index&a=" + action;
		final StringBuilder form = new StringBuilder("appid=" + encode(appid) + "&uid=" + encode(uid));
		// params must come in name, value pairs, since an odd count indexes past the end. Names
		// are appended raw and only values are encoded, e.g. "cid", "7" appends "&cid=7".
		for (int i = 0; i < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Handler main = new Handler(Looper.getMainLooper());
				int code;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					// Any 2xx counts as success, e.g. 200 or 204. Other codes fall through, and
					// their code is reported as the failure.
					if (code / 100 == 2) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							body.write(buf, 0, n);
						}
						in.close();
						// The body is decoded only after every chunk is read, so a multibyte UTF-8
						// character split across two reads still decodes whole.
						final String result = body.toString("UTF-8");
						if (action.equals("operatorCount")) {
							// params of operatorCount: "type", type, "id", itemId
							DataModel.parseOperator(activity, params[3], result);
						}
						main.post(new Runnable() {
							@Override
							public void run() {
								activity.onHttpSuccess(result, flag);
							}
						});
						// Returning here keeps a success from being followed by the failure post
						// below.
						return;
					}
					conn.disconnect();
				} catch (IOException e) {
					// Refused connections, timeouts and failed writes all map to
					// Config.REQUEST_FAIL, while a non-2xx answer keeps its HTTP code.
					code = Config.REQUEST_FAIL;
				}
				// code is assigned on several paths, so it is copied into a final for the inner
				// Runnable.
				final int failCode = code;
				main.post(new Runnable() {
					@Override
					public void run() {
						activity.onHttpFail(failCode, flag);
					}
				});
			}
		});
		return flag;
	}

	private static String encode(String value) {
		try {
			// A null becomes an empty value and spaces become '+', e.g. "a b" is sent as "a+b".
			// The catch is required only for the checked exception, since UTF-8 is always
			// supported.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
