/*
 * Tests JuAdInit against the AdServer's plug-in endpoints. setUp closes any page left by a
 * previous run and waits for its threads before starting the server. The test then checks the
 * plug-in query, the download of the newer jar, the removal of the older one and the second query
 * after destroy and init. joinThreads bounds every wait so a stuck thread fails the test instead
 * of hanging it.
 */
package com.huawei.hiad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import com.huawei.hiad.core.manager.DownloadManager;
import com.huawei.hiad.core.manager.JuAdManager;
import com.huawei.hiad.core.manager.PluginManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class JuAdInitTest {
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		Device.connect(ConnectivityManager.TYPE_WIFI);
		// Destroying and joining before the server starts keeps an earlier run's threads out of
		// this server's logs.
		JuAdInit.destroy(); // a page left open by an earlier run
		joinThreads();
		server = AdServer.start();
		server.proxyHosts();
	}

	@After
	public void tearDown() {
		JuAdInit.destroy();
		server.stop();
	}

	@Test
	public void initFetchesTheNewerPluginFromThePluginServerAndRemovesTheOlder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(Constant.getPluginsPath(app));
		dir.mkdirs();
		// One older copy of the juad plug-in and one unrelated jar; only the juad one should be
		// replaced.
		Files.write(new File(dir, "juad_1.0.1.jar").toPath(), "older".getBytes());
		Files.write(new File(dir, "other_1.0.0.jar").toPath(), "another plug-in".getBytes());
		JuAdInit.init(app);
		assertTrue(Constant.isInit);
		assertFalse("plug-in query or download still running", joinThreads());
		// The query names each held juad jar with its MD5.
		assertTrue(server.pluginQueries().get(0).contains("{\"name\":\"juad_1.0.1.jar\",\"md5\":\"6a3a6f6e33217afa6373df9d6b2e8a00\"}"));
		String[] plugins = dir.list();
		Arrays.sort(plugins);
		// 1.0.2 was downloaded, 1.0.1 was deleted and the other plug-in was kept.
		assertEquals(Arrays.asList("juad_1.0.2.jar", "other_1.0.0.jar"), Arrays.asList(plugins));
		assertEquals("juad_1.0.2.jar", new JuAdManager(app).getNewestPluginName());

		// Init done: a JuAdView does not nag the user.
		new JuAdView(app, "app-id").requestAd();
		assertNull(ShadowToast.getLatestToast());

		// The page closes (destroy) and the next one opens (init): the server is asked again, and has nothing newer.
		JuAdInit.destroy();
		JuAdInit.init(app);
		assertFalse("plug-in query or download still running", joinThreads());
		List<String> queries = server.pluginQueries();
		// Each init sends one query; the second names 1.0.2.
		assertEquals(2, queries.size());
		assertTrue(queries.get(1).contains("\"name\":\"juad_1.0.2.jar\""));
		// Across both inits the jar was downloaded only once.
		assertEquals(Arrays.asList("GET /upload/plugin/juad_1.0.2.jar"), server.requests());
	}

	/** Joins PluginManager's query threads, then DownloadManager's (bounded); true when one is still alive. */
	private static boolean joinThreads() throws InterruptedException {
		boolean alive = false;
		for (Class<?> owner : Arrays.asList(PluginManager.class, DownloadManager.class)) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Matches threads whose class is declared inside the owner, such as anonymous
				// Thread subclasses; other threads are ignored.
				if (t.getClass().getEnclosingClass() == owner) {
					// Each join is capped at 30 s; alive records any thread still running after
					// its cap.
					t.join(30000);
					alive |= t.isAlive();
				}
			}
		}
		return alive;
	}
}
