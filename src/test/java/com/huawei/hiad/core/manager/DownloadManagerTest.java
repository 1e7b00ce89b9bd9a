/*
 * Tests DownloadManager and HttpPostRequest against an in-process HttpServer on a loopback port.
 * The plug-in handler records each Range header and answers from the requested offset. download()
 * passes DownloadManager's report through to PluginManager, so cleanup runs as it does in the app,
 * and waits on a one-shot latch. The cases cover a wrong MD5, a resumed .tmp, a plug-in already
 * held, and the body and reply of HttpPostRequest.
 */
package com.huawei.hiad.core.manager;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.huawei.hiad.core.Constant;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private static final String NAME = "juad_1.0.2.jar";
	/** The plug-in served; its MD5 begins with "00". */
	private static final byte[] PLUGIN = "juad plugin 26".getBytes();

	/**
	 * Handler threads add to these lists, so both are synchronized.
	 */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * One count: each test runs exactly one download.
	 */
	private final CountDownLatch reported = new CountDownLatch(1);
	private HttpServer server;
	private String pluginsPath;
	private PluginManager pluginManager;

	@Before
	public void setUp() throws IOException {
		Device.connect(ConnectivityManager.TYPE_WIFI);
		// A server that honours Range requests as web servers do (bytes=N- or bytes=N-M).
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/plugins/" + NAME, exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// A missing header is stored as "null", via String.valueOf.
			ranges.add(String.valueOf(range));
			Matcher m = Pattern.compile("bytes=(\\d+)-\\d*").matcher(String.valueOf(range));
			// "bytes=6-" gives from = 6; a missing or other header gives 0, the full body with
			// 200.
			int from = m.matches() ? Integer.parseInt(m.group(1)) : 0;
			// For from = 6 the 14-byte plug-in is sent as a 206 of its last 8 bytes.
			exchange.sendResponseHeaders(from > 0 ? 206 : 200, PLUGIN.length - from);
			exchange.getResponseBody().write(PLUGIN, from, PLUGIN.length - from);
			exchange.close();
		});
		server.start();
		Context app = RuntimeEnvironment.getApplication();
		// PluginManager receives the reports, so it is built for the same application.
		pluginManager = new PluginManager(app);
		pluginsPath = Constant.getPluginsPath(app);
		new File(pluginsPath).mkdirs();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void wrongMd5DeletesTheFileAndReportsFailure() throws Exception {
		// An older jar sits beside the download; it must survive a failed one.
		write("juad_1.0.1.jar", "older".getBytes());
		download("0123456789abcdef0123456789abcdef");
		assertEquals(Arrays.asList("failed " + NAME), reports);
		// The wrong-MD5 download was deleted and the older jar kept.
		assertEquals(Arrays.asList("juad_1.0.1.jar"), listPlugins());
	}

	@Test
	public void resumesAnUnfinishedTmpWithARangeRequest() throws Exception {
		// A 6-byte .tmp makes the manager resume with "bytes=6-" and then rename to the .jar.
		write("juad_1.0.2.tmp", Arrays.copyOf(PLUGIN, 6));
		download(md5(PLUGIN));
		assertEquals(Arrays.asList("success " + NAME), reports);
		assertEquals(Arrays.asList("bytes=6-"), ranges);
		assertArrayEquals(PLUGIN, Files.readAllBytes(new File(pluginsPath + NAME).toPath()));
	}

	@Test
	public void pluginAlreadyHeldIsReportedAsSuccessAndItsOlderVersionRemoved() throws Exception {
		write("juad_1.0.1.jar", "older".getBytes());
		// The exact jar already present: it is reported as success, and PluginManager then removes
		// 1.0.1.
		write(NAME, PLUGIN);
		download(md5(PLUGIN));
		assertEquals(Arrays.asList("success " + NAME), reports);
		assertEquals(Arrays.asList(NAME), listPlugins());
	}

	@Test
	public void getSendsItsBodyAndReturnsTheReply() throws Exception {
		List<String> bodies = new ArrayList<String>();
		server.createContext("/get", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		String reply = new HttpPostRequest().convertInputStreamToString("http://127.0.0.1:" + server.getAddress().getPort() + "/get");
		// The request body carries the version JSON.
		assertEquals(Arrays.asList("{\"v\":\"1.1.1\"}"), bodies);
		// The reply comes back with a newline appended after each line read.
		assertEquals("ok\n", reply);
	}

	/** Downloads through DownloadManager; its reports go on to PluginManager, as in the app. */
	private void download(String md5) throws InterruptedException {
		IDownloadListener listener = new IDownloadListener() {
			public void onDownloadAdSuccess(String name) {
				reports.add("success " + name);
				// Reports are forwarded to PluginManager before the latch opens, so its file
				// cleanup has run when the test reads the directory.
				pluginManager.onDownloadAdSuccess(name);
				reported.countDown();
			}

			public void onDownloadAdFailed(String name) {
				reports.add("failed " + name);
				pluginManager.onDownloadAdFailed(name);
				reported.countDown();
			}
		};
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/plugins/" + NAME;
		new DownloadManager(listener, pluginsPath).startDownload(NAME, md5, url);
		// A missing report within 30 s fails the test.
		assertTrue(reported.await(30, SECONDS));
	}

	/** The digest as the plug-in server gives it (md5sum's 32 lower-case hex digits). */
	private static String md5(byte[] data) throws Exception {
		// BigInteger drops leading zero bytes, so %032x restores them; PLUGIN's digest starts with
		// "00", which would otherwise lose two digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	private void write(String name, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(pluginsPath + name)) {
			out.write(data);
		}
	}

	private List<String> listPlugins() {
		String[] names = new File(pluginsPath).list();
		// Sorted so the assertions do not depend on directory order.
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
