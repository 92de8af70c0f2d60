// Stand-in for the app's web server (api.php and its file hosts): answers every request
// com.rennonix.dunkeng.http.HttpRequest sends from data.json beside it and serves files/.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local replacement server. Start with new AppServer(0, null) for a free port and the shipped
 * data file, read getUrl() for the address HttpRequest.serverUrl takes, and stop() when done.
 * Changes (praise, reviews, feedback, users) live in memory only.
 */
public class AppServer {
	private static final int PAGE_SIZE = 10;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File filesDir;
	private final JSONObject data;
	private final Map<String, JSONObject> items = new HashMap<String, JSONObject>();
	private final List<JSONObject> reviews = new ArrayList<JSONObject>();
	private final List<String> feedbacks = new ArrayList<String>();
	private final Set<String> users = new HashSet<String>();
	private int nextId = 100000;
	private volatile int chunkBytes = 0;
	private volatile long chunkDelay = 0;

	/** port 0 takes a free port; dataFile null takes stubs/server/data.json. */
	public AppServer(int port, String dataFile) throws IOException, JSONException {
		File file = new File(dataFile != null ? dataFile : "stubs/server/data.json");
		filesDir = new File(file.getAbsoluteFile().getParentFile(), "files");
		data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		JSONArray contents = data.getJSONArray("contents");
		for (int i = 0; i < contents.length(); i++) {
			items.put(contents.getJSONObject(i).getString("id"), contents.getJSONObject(i));
		}
		JSONArray r = data.getJSONArray("reviews");
		for (int i = 0; i < r.length(); i++) {
			reviews.add(r.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String body;
				try {
					body = api(params(ex)).toString();
				} catch (JSONException e) {
					body = "{\"status\":500,\"msg\":\"服务器错误\"}";
				}
				byte[] bytes = body.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		HttpHandler files = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				sendFile(ex);
			}
		};
		server.createContext("/files/", files);
		// The app's fixed file hosts (http://HOST/apk/NAME) reach here through the http.proxyHost setting.
		server.createContext("/apk/", files);
		server.setExecutor(executor);
		server.start();
	}

	/** The api address, e.g. http://127.0.0.1:PORT/api.php. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Slows file sending to bytesPerChunk bytes, then delayMillis pause; 0 turns it off. */
	public void setThrottle(int bytesPerChunk, long delayMillis) {
		chunkBytes = bytesPerChunk;
		chunkDelay = delayMillis;
	}

	/** The feedback received so far, each as "content / contact / uid". */
	public synchronized List<String> getFeedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	/** java server.AppServer [port [dataFile]] */
	public static void main(String[] args) throws Exception {
		AppServer s = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? args[1] : null);
		System.out.println(s.getUrl());
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		Map<String, String> map = new HashMap<String, String>();
		String all = (query == null ? "" : query) + "&" + out.toString("UTF-8");
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String get(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static int page(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.get("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private String url(String name) {
		return name.length() == 0 ? "" : "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
	}

	private static JSONObject answer(int status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	/** One page of list as {"status":200,"allpage":N,key:[...]}. */
	private static JSONObject page(List<JSONObject> list, int page, String key) throws JSONException {
		JSONArray arr = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
			arr.put(list.get(i));
		}
		return new JSONObject().put("status", 200)
				.put("allpage", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE).put(key, arr);
	}

	private synchronized JSONObject api(Map<String, String> p) throws JSONException {
		String a = get(p, "a");
		JSONObject item = items.get(get(p, "id"));
		if ("contentlist".equals(a) || "classifycontent".equals(a)) {
			String category = "contentlist".equals(a) ? "pic" : get(p, "cid");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : items.values()) {
				if (category.equals(c.optString("category"))) {
					list.add(c);
				}
			}
			final String mode = "contentlist".equals(a) ? get(p, "mode") : "1";
			long date = System.currentTimeMillis() / 1000;
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(get(p, "date")).getTime() / 1000;
			} catch (Exception e) {
			}
			final long d = date;
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					long tx = x.optLong("create_time"), ty = y.optLong("create_time");
					if ("2".equals(mode) && x.optInt("praise") != y.optInt("praise")) {
						return y.optInt("praise") - x.optInt("praise");
					}
					if ("3".equals(mode)) {
						return Long.compare(Math.abs(tx - d), Math.abs(ty - d));
					}
					return Long.compare(ty, tx);
				}
			});
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : list) {
				JSONObject o = new JSONObject(c.toString());
				o.remove("category");
				o.put("bigimage", url(c.optString("bigimage"))).put("smallimage", url(c.optString("smallimage")))
						.put("review", reviewsOf(c.getString("id")).size());
				out.add(o);
			}
			return page(out, page(p), "contents");
		} else if ("reviewlist".equals(a)) {
			if (item == null) {
				return answer(404, "内容不存在");
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject r : reviewsOf(item.getString("id"))) {
				JSONObject o = new JSONObject(r.toString());
				o.remove("item");
				out.add(o.put("icon", url(r.optString("icon"))));
			}
			return page(out, page(p), "reviews");
		} else if ("sendreview".equals(a)) {
			if (item == null) {
				return answer(404, "内容不存在");
			}
			if (get(p, "content").trim().length() == 0) {
				return answer(400, "评论内容不能为空");
			}
			reviews.add(new JSONObject().put("id", String.valueOf(nextId++)).put("item", item.getString("id"))
					.put("content", get(p, "content")).put("create_time", System.currentTimeMillis() / 1000)
					.put("username", "").put("icon", ""));
			return answer(200, "评论成功");
		} else if ("operatorCount".equals(a)) {
			if (item == null) {
				return answer(404, "内容不存在");
			}
			String type = get(p, "type");
			String key = "1".equals(type) || "2".equals(type) ? "praise" : "3".equals(type) ? "share"
					: "4".equals(type) || "5".equals(type) ? "collect" : null;
			if (key == null) {
				return answer(400, "操作类型错误");
			}
			int add = "2".equals(type) || "5".equals(type) ? -1 : 1;
			item.put(key, Math.max(0, item.optInt(key) + add));
			return new JSONObject().put("status", 200).put("type", Integer.parseInt(type));
		} else if ("feedback".equals(a)) {
			if (get(p, "content").trim().length() == 0) {
				return answer(400, "反馈内容不能为空");
			}
			feedbacks.add(get(p, "content") + " / " + get(p, "contact") + " / " + get(p, "uid"));
			return answer(200, "感谢您的反馈");
		} else if ("loveimage".equals(a)) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			JSONArray arr = data.getJSONArray("loveimages");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				out.add(new JSONObject().put("id", o.getInt("id")).put("bigimage", url(o.getString("bigimage")))
						.put("smallimage", url(o.getString("smallimage"))));
			}
			return page(out, page(p), "images");
		} else if ("recommend".equals(a)) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			JSONArray arr = data.getJSONArray("apps");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = new JSONObject(arr.getJSONObject(i).toString());
				out.add(o.put("appicon", url(o.getString("appicon"))).put("download_url", url(o.getString("download_url"))));
			}
			return page(out, page(p), "apps");
		} else if ("banner".equals(a)) {
			JSONArray arr = new JSONArray(data.getJSONArray("banner").toString());
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				o.put("image_url", url(o.getString("image_url")));
				if (o.optInt("type") == 0) {
					o.put("skip_url", url(o.getString("skip_url")));
				}
			}
			return new JSONObject().put("status", 200).put("banner", arr);
		} else if ("update".equals(a)) {
			return update(get(p, "version")).put("status", 200);
		} else if ("init".equals(a)) {
			String uid = get(p, "uid");
			if (!users.contains(uid)) {
				uid = String.valueOf(nextId++);
				users.add(uid);
			}
			return new JSONObject().put("status", 200).put("user", new JSONObject().put("uid", uid))
					.put("update", update("1"));
		}
		return answer(404, "未知的请求");
	}

	private List<JSONObject> reviewsOf(String id) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = reviews.size() - 1; i >= 0; i--) {
			if (id.equals(reviews.get(i).optString("item"))) {
				list.add(reviews.get(i));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(y.optLong("create_time"), x.optLong("create_time"));
			}
		});
		return list;
	}

	private JSONObject update(String version) throws JSONException {
		JSONObject u = data.getJSONObject("update");
		if (u.getString("version").equals(version)) {
			return new JSONObject().put("updateurl", "").put("updatecontent", "当前已是最新版本");
		}
		return new JSONObject().put("updateurl", url(u.getString("apk"))).put("updatecontent", u.getString("content"));
	}

	private void sendFile(HttpExchange ex) throws IOException {
		File f = new File(filesDir, ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length()));
		if (!f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long length = f.length(), from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		String name = f.getName();
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
				: name.endsWith(".gif") ? "image/gif" : "application/vnd.android.package-archive");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			if (from >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
			ex.sendResponseHeaders(206, length - from);
		} else {
			ex.sendResponseHeaders(200, length);
		}
		RandomAccessFile in = new RandomAccessFile(f, "r");
		OutputStream out = ex.getResponseBody();
		try {
			in.seek(from);
			byte[] buf = new byte[chunkBytes > 0 ? chunkBytes : 8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				if (chunkBytes > 0) {
					out.flush();
					Thread.sleep(chunkDelay);
				}
			}
		} catch (InterruptedException e) {
		} catch (IOException e) {
			// the client went away mid-way
		} finally {
			in.close();
			ex.close();
		}
	}
}
