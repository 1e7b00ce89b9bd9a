/*
 * A stand-in for the JuZi ad service, which is not rebuilt here. It only lets the SDK's code run:
 * every reply is computed from stubs/adserver/data.json and the decoded request, in the forms the
 * SDK parses. Runs reach it through http.proxyHost/http.proxyPort (see proxyHosts()), so the hosts
 * the code names (www.vendor.example, test.vendor.example) are answered here. State (balances,
 * owned goods) lives in memory for one start. It starts the plug-in server's stand-in too (PluginServer).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer {
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JSONObject data;
	private final PluginServer plugins;
	private final List<String> requests = new ArrayList<>();
	private final Map<String, Integer> balances = new HashMap<>();
	/** imei -> (vgid -> owned count) */
	private final Map<String, Map<String, Integer>> owned = new HashMap<>();

	private AdServer(JSONObject data) throws IOException, JSONException {
		this.data = data;
		plugins = new PluginServer(data, pool);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	/** Starts the server on a free port of 127.0.0.1 with stubs/adserver/data.json (relative to the working dir). */
	public static AdServer start() throws IOException {
		String text = new String(Files.readAllBytes(Paths.get("stubs/adserver/data.json")), StandardCharsets.UTF_8);
		try {
			return new AdServer(new JSONObject(text));
		} catch (JSONException e) {
			throw new IOException("bad data.json", e);
		}
	}

	/** Sends plain-http requests of this JVM (the hosts the code names) through this server, https ones to the plug-in server. */
	public void proxyHosts() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		plugins.proxyHosts();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		plugins.stop();
		server.stop(0);
		pool.shutdownNow();
	}

	private volatile String heldPath;
	private volatile java.util.concurrent.CountDownLatch gate;

	/** For a test: replies for this file path wait, before any header, until release() (a slow network). */
	public void hold(String path) {
		gate = new java.util.concurrent.CountDownLatch(1);
		heldPath = path;
	}

	public void release() {
		heldPath = null;
		gate.countDown();
	}

	private volatile int chunkMillis;

	/** For a test: the rest of a file (a Range request) comes 4 kB at a time, this many ms apart (a slow network). */
	public void slow(int millis) {
		chunkMillis = millis;
	}

	/** The bodies of the queries the plug-in server received so far. */
	public List<String> pluginQueries() {
		return plugins.queries();
	}

	/** The requests received so far: "METHOD path", plus " Range: ..." when a Range header came. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public static void main(String[] args) throws Exception {
		AdServer s = start();
		System.out.println("ad server stand-in on 127.0.0.1:" + s.port()
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String range = ex.getRequestHeaders().getFirst("Range");
		synchronized (this) {
			requests.add(ex.getRequestMethod() + " " + path + (range != null ? " Range: " + range : ""));
		}
		try {
			int slash = path.indexOf('/', path.indexOf('/', 1) + 1);
			String prefix = slash > 0 ? path.substring(0, slash + 1) : path;
			JSONObject req = slash > 0 ? decode(path.substring(slash + 1)) : null;
			switch (prefix) {
			case "/ad/bannerva/": text(ex, 200, b64(banner(req))); break;
			case "/ad/usrinfo/": text(ex, 200, String.valueOf(balance(req))); break;
			case "/id/chgmnyva/": text(ex, 200, b64(change(req).toString())); break;
			case "/ad/vgoodva/": text(ex, 200, b64(goods(req).toString())); break;
			case "/id/goodtrad/": text(ex, 200, b64(buy(req).toString())); break;
			case "/id/svgoodsdk/": text(ex, 200, sync(req)); break;
			case "/id/action/": text(ex, 200, req != null && req.optJSONObject("data") != null
					&& req.getJSONObject("data").has("action") ? "000" : "001"); break;
			case "/ad/wallva/": html(ex, wall(req)); break;
			case "/ad/featureva/": html(ex, feature(req)); break;
			default: file(ex, path, range);
			}
		} catch (Exception e) {
			text(ex, 400, "bad request: " + e);
		}
	}

	/** The request payload: Base64 of JSON, which may itself hold "/". */
	private static JSONObject decode(String payload) {
		try {
			return new JSONObject(new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** The device the request names ("" when it sent no imei). */
	private static String imei(JSONObject req) {
		JSONObject d = req == null ? null : req.optJSONObject("data");
		return d == null ? "" : d.optString("imei", "");
	}

	private synchronized int balance(JSONObject req) {
		return balances.computeIfAbsent(imei(req), k -> data.optInt("balance"));
	}

	private synchronized Map<String, Integer> ownedBy(String imei) {
		return owned.computeIfAbsent(imei, k -> new HashMap<>());
	}

	private JSONObject good(String vgid) throws JSONException {
		JSONArray goods = data.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++)
			if (goods.getJSONObject(i).getString("vgid").equals(vgid))
				return goods.getJSONObject(i);
		return null;
	}

	/** The ad list with the device's balance; "001" for an app the service doesn't know, "002" when it has no ads. */
	private String banner(JSONObject req) throws JSONException {
		String app = req == null ? null : req.getJSONObject("data").optString("app_list_id");
		if (app == null || !contains(data.getJSONArray("apps"), app))
			return "001";
		JSONArray ads = data.getJSONArray("ads");
		if (ads.length() == 0)
			return "002";
		return new JSONObject().put("data", ads).put("balance", String.valueOf(balance(req))).toString();
	}

	private static boolean contains(JSONArray a, String s) {
		for (int i = 0; i < a.length(); i++)
			if (s.equals(a.optString(i)))
				return true;
		return false;
	}

	private synchronized JSONObject change(JSONObject req) throws JSONException {
		int money = req.getJSONObject("data").optInt("money");
		int balance = balance(req);
		if (money <= 0)
			return new JSONObject().put("code", "001").put("message", "Wrongmoney");
		if (money > balance)
			return new JSONObject().put("code", "002").put("message", "Lackofbalance");
		balances.put(imei(req), balance - money);
		return new JSONObject().put("code", "000").put("message", "Success");
	}

	private synchronized JSONObject goods(JSONObject req) throws JSONException {
		JSONArray owner = new JSONArray();
		for (Map.Entry<String, Integer> e : ownedBy(imei(req)).entrySet()) {
			JSONObject g = new JSONObject(good(e.getKey()).toString());
			owner.put(g.put("ownercnt", String.valueOf(e.getValue())));
		}
		return new JSONObject().put("data", data.getJSONArray("goods")).put("owner", owner)
				.put("balance", String.valueOf(balance(req))).put("vbname", data.getString("vbname"));
	}

	/** 000 bought, 001 already owned (one-only good), 002 balance short, 004 no such good. */
	private synchronized JSONObject buy(JSONObject req) throws JSONException {
		JSONObject d = req.getJSONObject("data");
		String vgid = d.optString("vgood_id", d.optString("vgid"));
		JSONObject g = good(vgid);
		if (g == null)
			return new JSONObject().put("code", "004").put("message", "没有该物品");
		Map<String, Integer> mine = ownedBy(imei(req));
		if ("1".equals(g.optString("maxnum")) && mine.containsKey(vgid))
			return new JSONObject().put("code", "001").put("message", "该物品已经购买");
		int price = g.getInt("price"), balance = balance(req);
		if (price > balance)
			return new JSONObject().put("code", "002").put("message", "余额不足");
		balances.put(imei(req), balance - price);
		mine.merge(vgid, 1, Integer::sum);
		return new JSONObject().put("code", "000").put("message", "购买成功");
	}

	/** Sets the counts the device now holds of its consumable goods ("scnt"); "succ", or "fail" for an unknown good. */
	private synchronized String sync(JSONObject req) throws JSONException {
		JSONArray list = req.getJSONObject("data").getJSONArray("goods");
		Map<String, Integer> mine = ownedBy(imei(req));
		for (int i = 0; i < list.length(); i++) {
			String vgid = list.getJSONObject(i).getString("vgood_id");
			if (good(vgid) == null)
				return "fail";
			if (!"1".equals(good(vgid).optString("maxnum"))) {
				int n = list.getJSONObject(i).optInt("scnt");
				if (n > 0)
					mine.put(vgid, n);
				else
					mine.remove(vgid);
			}
		}
		return "succ";
	}

	private String wall(JSONObject req) throws JSONException {
		StringBuilder b = new StringBuilder("<h3>" + data.getString("vbname") + ": " + balance(req) + "</h3><ul>");
		JSONArray apps = data.getJSONArray("wall");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = apps.getJSONObject(i);
			b.append("<li><a href=\"").append(a.getString("apk")).append("\">").append(a.getString("name"))
					.append("</a> +").append(a.getString("earn")).append("</li>");
		}
		return page("ad wall", b.append("</ul><a href=\"javascript:juziwall.pageReload()\">刷新</a>").toString());
	}

	private String feature(JSONObject req) throws JSONException {
		JSONObject ad = data.getJSONArray("ads").getJSONObject(0);
		return page("feature", "<a href=\"" + ad.getString("ad_targeturl") + "\"><img src=\"" + ad.getString("ad_icon")
				+ "\"/><h2>" + ad.getString("ad_name") + "</h2><p>" + ad.getString("ad_desc") + "</p></a>");
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** Files the replies name (icons, apks) from data.json's "files", and the ads' pages; Range gives 206. */
	private void file(HttpExchange ex, String path, String range) throws Exception {
		if (path.equals(heldPath))
			gate.await();
		JSONObject spec = data.getJSONObject("files").optJSONObject(path);
		if (spec == null) {
			JSONArray ads = data.getJSONArray("ads");
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				if (ad.getString("ad_targeturl").endsWith(path) || ad.getString("ad_site").endsWith(path)) {
					html(ex, page(ad.getString("ad_name"), "<h2>" + ad.getString("ad_name") + "</h2><p>" + ad.getString("ad_desc") + "</p>"));
					return;
				}
			}
			text(ex, 404, "not found");
			return;
		}
		byte[] body = spec.has("png") ? png(spec.getInt("size"), Integer.parseInt(spec.getString("png").substring(1), 16))
				: pattern(spec.getInt("bytes"));
		ex.getResponseHeaders().set("Content-Type", spec.has("png") ? "image/png" : "application/vnd.android.package-archive");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, body);
			return;
		}
		String[] r = range.substring(6).split("-", -1);
		int from = Integer.parseInt(r[0].trim());
		int to = r[1].trim().isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(r[1].trim()), body.length - 1);
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			send(ex, 416, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(body, from, part, 0, part.length);
		send(ex, 206, part, chunkMillis);
	}

	static byte[] pattern(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 31 + (i >> 8));
		return b;
	}

	/** A solid-colour square PNG. */
	static byte[] png(int size, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++)
					z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		head.write(int4(size));
		head.write(int4(size));
		head.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", head.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(d);
		out.write(int4(d.length));
		out.write(t);
		out.write(d);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static void html(HttpExchange ex, String page) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		send(ex, 200, page.getBytes(StandardCharsets.UTF_8));
	}

	private static void text(HttpExchange ex, int code, String s) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		send(ex, code, s.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		send(ex, code, body, 0);
	}

	private static void send(HttpExchange ex, int code, byte[] body, int chunkMillis) throws IOException {
		try {
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream os = ex.getResponseBody()) {
				for (int at = 0; at < body.length; at += 4096) {
					os.write(body, at, Math.min(4096, body.length - at));
					os.flush();
					Thread.sleep(chunkMillis);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client may drop the connection once it has read the length (the SDK's cache checks do)
		} finally {
			ex.close();
		}
	}
}
