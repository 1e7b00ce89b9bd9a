/*
 * Tests the download list activity DownLing against the AdServer, which answers for HOST after
 * proxyHosts. Each test seeds the JuZiAdDB5 database and partial ".temp" files, then drives the
 * activity with touches. It waits on the main looper and the server's request log, then checks
 * several results: the Range requests sent, the finished files, the database status rows, the
 * install intent, and the action uploaded by the next JuZiSDK.initial. setUp resets Downloader's
 * static flags and builds Main before any test runs, so every test starts from the same state.
 */
package com.dradalio.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import adserver.AdServer;
import com.dradalio.adappend.AdOneOpne;
import com.dradalio.main.JuZiSDK;
import com.dradalio.main.Main;
import testsupport.Device;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownLingTest {
	/**
	 * Base URL the server answers for; served() reads from it, so expected bytes are exactly what
	 * the app downloads.
	 */
	private static final String HOST = "http://www.vendor.example";
	private AdServer server;
	private Application app;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		// The server is started and hosts are proxied before Main is built, because Main's setup
		// runs JuZiSDK.initial.
		server = AdServer.start();
		server.proxyHosts();
		Device.connect(ConnectivityManager.TYPE_WIFI);
		app = RuntimeEnvironment.getApplication();
		Device.mountSd();
		Device.grantPhone();
		// Downloader keeps static state, so it is set here to no running download and 0 before the
		// activity reads it.
		Downloader.downloads = false;
		Downloader.listnmber = 0;
		host = Robolectric.buildActivity(Main.class).setup().get(); // JuZiSDK.initial, as an app starts
		// Main's setup may start activities; clearing them leaves getNextStartedActivity with only
		// the install intent of the test.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fetches the whole body from the server; it serves as the expected file content and as the
	 * source of the 8 kB prefixes.
	 */
	private static byte[] served(String path) throws Exception {
		try (InputStream in = new URL(HOST + path).openStream()) {
			return in.readAllBytes();
		}
	}

	private static File saved(String name) {
		// Downloads land under JuZiDownloads/<appid>/; a partial download is the same path plus
		// ".temp".
		return new File(ToolUtil.getSDPath() + "/JuZiDownloads/" + AdOneOpne.appid + "/" + name);
	}

	private static JuZiAdDB5 db() {
		// Opens the download database on the SD path; every caller must closeDB before the
		// activity reads it again.
		return new JuZiAdDB5(new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiDown.db"));
	}

	/** Two downloads left paused at 8 kB by an earlier run: express (task 1, app 102), reader (task 2, app 101). */
	private void pausedDownloads() throws Exception {
		// Rows 1 and 2 are the tasks, each with its total length (24576, 40960), URL, progress
		// text and app id; row 0 is saved alongside them.
		JuZiAdDB5 db = db();
		db.save("0", 2, "juzidown", "read", "fileLength", "101");
		db.save("1", 24576, "express.apk", HOST + "/upload/apk/express.apk", "8kb/24kb", "102");
		db.save("2", 40960, "reader.apk", HOST + "/upload/apk/reader.apk", "8kb/40kb", "101");
		db.closeDB();
		for (String name : new String[] { "express.apk", "reader.apk" }) {
			saved(name).getParentFile().mkdirs();
			// Each .temp holds the first 8192 bytes of the real file, so a resume must ask for
			// bytes from 8192 on.
			Files.write(new File(saved(name) + ".temp").toPath(), Arrays.copyOf(served("/upload/apk/" + name), 8192));
		}
	}

	private static void touch(View v) {
		// A down and an up at the same instant and point, which the view handles as a click.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String texts(View v) {
		// Depth-first, each TextView's text followed by "|", e.g. "任务1|reader.apk|8kb/40kb|"; a
		// view that is neither gives "".
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times with 10 ms sleeps (about 10 s), idling the main looper each round
		// so posted UI updates run; the final idle and assert fail the test on timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static View shownRow(DownLing dl) {
		// The ListView is the second child of the action button's parent; its child 0 is the first
		// row on screen.
		return ((ListView) ((ViewGroup) dl.actionButton.getParent()).getChildAt(1)).getChildAt(0);
	}

	private long count(String request) {
		// Counts exact matches in the server log, so a second identical Range request raises the
		// count to 2.
		return server.requests().stream().filter(request::equals).count();
	}

	/** The download thread has ended (found by its code on the stack). */
	private static boolean noDownloadThread() {
		// True once no live thread has a DownloadTask frame on its stack.
		return Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals(DownloadTask.class.getName())));
	}

	@Test
	public void listsDownloadsPausesTheCurrentOneAndResumesItWithRange() throws Exception {
		pausedDownloads();
		// Reader's response is held so the first resume is still running when it is paused.
		server.hold("/upload/apk/reader.apk");
		DownLing dl = Robolectric.buildActivity(DownLing.class).setup().get();
		assertEquals(2, dl.adapter.getCount());
		// Reader, task 2 in the database, is shown first and labelled 任务1, so the label is the
		// list position, not the task id.
		assertEquals("任务1|reader.apk|8kb/40kb|", texts(dl.adapter.getView(0, null, null)));
		assertEquals("任务2|express.apk|8kb/24kb|", texts(dl.adapter.getView(1, null, null)));
		assertEquals(dl.resumeText, dl.actionButton.getText().toString());

		// 8192 is the .temp length and 40960 the stored total length.
		String range = "GET /upload/apk/reader.apk Range: bytes=8192-40960";
		touch(dl.actionButton);
		assertTrue(Downloader.downloads);
		assertEquals(dl.pauseText, dl.actionButton.getText().toString());
		await(() -> count(range) == 1);
		// another row can't start while this one runs
		touch(dl.adapter.getView(1, null, null));
		// Touching another row while Downloader.downloads is true only shows this toast.
		assertEquals("请先暂停当前下载文件", ShadowToast.getTextOfLatestToast());

		touch(dl.actionButton);
		assertFalse(Downloader.downloads);
		assertEquals(dl.resumeText, dl.actionButton.getText().toString());
		// The thread must end before release, so no held bytes reach the .temp file; it stays at
		// 8192 and the progress text stays unchanged.
		await(DownLingTest::noDownloadThread);
		server.release();
		assertEquals(8192, new File(saved("reader.apk") + ".temp").length());
		JuZiAdDB5 db = db();
		assertEquals("8kb/40kb", db.selectDone("2"));
		db.closeDB();

		// Slowed responses leave time to see the shown row change while the download runs.
		server.slow(500);
		touch(dl.actionButton); // the list is rebuilt: the current row shown keeps moving
		shadowOf(Looper.getMainLooper()).idle();
		// The row text right after the rebuild; the next wait passes only when progress redraws
		// it.
		String rebuilt = texts(shownRow(dl));
		await(() -> !texts(shownRow(dl)).equals(rebuilt));
		await(() -> !Downloader.downloads);
		// The second resume sends the same Range, since the .temp never grew.
		assertEquals(2, count(range));
		// On completion the file is saved under its plain name, equal to the served bytes.
		assertArrayEquals(served("/upload/apk/reader.apk"), Files.readAllBytes(saved("reader.apk").toPath()));
		db = db();
		assertEquals("已完成", db.selectDone("2"));
		db.closeDB();
		// Express was never resumed by this test.
		assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("GET /upload/apk/express.apk Range")));
	}

	@Test
	public void anotherRowResumesAndItsInstallIsUploadedByTheNextInitial() throws Exception {
		pausedDownloads();
		DownLing dl = Robolectric.buildActivity(DownLing.class).setup().get();
		// Touching row 1 (express) resumes it directly, with no action button press.
		touch(dl.adapter.getView(1, null, null));
		assertEquals(1, dl.lists);
		await(() -> !Downloader.downloads);
		// Express resumes from 8192 up to its total of 24576.
		assertEquals(1, count("GET /upload/apk/express.apk Range: bytes=8192-24576"));
		assertArrayEquals(served("/upload/apk/express.apk"), Files.readAllBytes(saved("express.apk").toPath()));
		// A finished download starts an ACTION_VIEW intent on the saved file to install it.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved("express.apk")), install.getData());

		// the user installs it: the action waits in the list until the next initial uploads it
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.express")));
		shadowOf(Looper.getMainLooper()).idle();
		JuZiAdDB5 db = db();
		// The "act" row now holds express's app id, 102.
		assertEquals("102", db.selectDone("act"));
		db.closeDB();
		JuZiSDK.initial(host);
		await(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /id/action/")));
		String sent = server.requests().stream().filter(r -> r.startsWith("GET /id/action/")).findFirst().get();
		// "GET /id/action/" is 15 characters, so substring(15) is the Base64 of the JSON sent.
		JSONObject data = new JSONObject(new String(Base64.getDecoder().decode(sent.substring(15)), "UTF-8"))
				.getJSONObject("data");
		assertEquals("102", data.getString("action"));
		assertEquals(AdOneOpne.appid, data.getString("app_list_id"));
	}

	@Test
	public void emptyListSaysThereIsNothingToDownload() {
		DownLing dl = Robolectric.buildActivity(DownLing.class).setup().get();
		assertEquals(0, dl.adapter.getCount());
		// With no rows, the action button shows this toast and finishes the activity.
		touch(dl.actionButton);
		assertEquals("没有下载文件", ShadowToast.getTextOfLatestToast());
		assertTrue(dl.isFinishing());
	}
}
