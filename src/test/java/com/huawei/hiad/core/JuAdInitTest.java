package com.huawei.hiad.core;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import com.huawei.hiad.core.manager.PluginManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class JuAdInitTest {
	private final BlockingQueue<String> asked = new LinkedBlockingQueue<String>();
	private ServerSocket proxy;

	@Before
	public void setUp() throws IOException, InterruptedException {
		Device.connect(ConnectivityManager.TYPE_WIFI);
		JuAdInit.destroy(); // a page left open by an earlier run
		joinPluginManagerThreads();
		// The plug-in server is out of reach here: an HTTPS proxy on this machine notes what is asked
		// of it and refuses the tunnel, as an unreachable server would end the request.
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread refuser = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = proxy.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						String request = in.readLine();
						for (String h = request; h != null && !h.isEmpty(); h = in.readLine()) {
						}
						asked.add(request);
						s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
					}
				}
			} catch (IOException closed) {
			}
		});
		refuser.setDaemon(true);
		refuser.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
	}

	@After
	public void tearDown() throws IOException {
		JuAdInit.destroy();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		proxy.close();
	}

	@Test
	public void initWithoutAssetPluginsAsksThePluginServerAndEndsCleanly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		JuAdInit.init(app);
		assertEquals("CONNECT cs1.adhost.example:443 HTTP/1.1", asked.poll(30, SECONDS));
		assertTrue(Constant.isInit);
		assertFalse("plug-in query still running", joinPluginManagerThreads());
		String[] plugins = new File(Constant.getPluginsPath(app)).list();
		assertTrue(plugins == null || plugins.length == 0);

		// Init done: a JuAdView does not nag the user.
		new JuAdView(app, "app-id").requestAd();
		assertNull(ShadowToast.getLatestToast());

		// The page closes (destroy) and the next one opens (init): the server is asked again.
		JuAdInit.destroy();
		JuAdInit.init(app);
		assertEquals("CONNECT cs1.adhost.example:443 HTTP/1.1", asked.poll(30, SECONDS));
		assertFalse("plug-in query still running", joinPluginManagerThreads());
	}

	/** Joins PluginManager's query threads (bounded); true when one is still alive. */
	private static boolean joinPluginManagerThreads() throws InterruptedException {
		boolean alive = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getEnclosingClass() == PluginManager.class) {
				t.join(30000);
				alive |= t.isAlive();
			}
		}
		return alive;
	}
}
