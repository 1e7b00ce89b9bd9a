/*
 * Drives WebActivity as the wall opens it from the SDK's demo activity. It checks the page
 * settings, progress display, link handling, Back rules and the script reload. It also follows an
 * APK download through to the install intent, and a payment request through to the pay service.
 * Each test starts the server and a device on Wi-Fi with an SD card and phone permission.
 */
package com.dradalio.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import adserver.AdServer;
import testsupport.Device;
import com.alipay.android.app.AlixPayService;
import com.dradalio.adappend.AdOneOpne;
import com.dradalio.main.Main;
import com.dradalio.tool.Downloader;
import com.dradalio.tool.JuZiAdDB5;
import com.dradalio.tool.ToolUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	/**
	 * The same URL is given to the download listener and fetched directly, so the saved file can
	 * be compared byte for byte.
	 */
	private static final String APK = "http://www.vendor.example/upload/apk/reader.apk";
	private AdServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AdServer.start();
		server.proxyHosts();
		Device.connect(ConnectivityManager.TYPE_WIFI);
		app = RuntimeEnvironment.getApplication();
		Device.mountSd();
		Device.grantPhone();
		// Downloader.downloads is static, so it keeps its value between tests. Clearing it makes
		// the one-download-at-a-time check start free.
		Downloader.downloads = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The SDK's demo activity initialises the SDK and opens the wall (JuZiSDK.adWall): start what it asked for. */
	private WebActivity openWall() {
		Robolectric.buildActivity(Main.class).setup();
		// getNextStartedActivity removes the intent it returns, so later checks in a test see only
		// activities started after the wall.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/**
	 * Tries up to 1000 times with a 10 ms pause, about 10 seconds, idling the main looper each
	 * round so posted work runs. It idles once more and asserts, so a condition met during the
	 * last sleep still passes.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static KeyEvent back() {
		// Only a key-down event is built, because onKeyDown is what WebActivity handles.
		return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	}

	@Test
	public void wallPageHasItsCacheModeProgressBackRulesAndReload() throws Exception {
		WebActivity wa = openWall();
		WebView wv = wa.mWebView;
		String wall = shadowOf(wv).getLastLoadedUrl();
		assertTrue(wall.startsWith("http://www.vendor.example/ad/wallva/"));
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, wv.getSettings().getCacheMode());
		// The test reads its views by position. Root child 1 is the progress bar, and child 2 is a
		// group whose first child is the percentage text.
		assertFalse(wv.getSettings().getAllowFileAccess()); // a remote page gets no file access

		ViewGroup root = (ViewGroup) wv.getParent();
		ProgressBar bar = (ProgressBar) root.getChildAt(1);
		TextView text = (TextView) ((ViewGroup) root.getChildAt(2)).getChildAt(0);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// onPageStarted records the current URL. The Back checks below depend on which page was
		// started last.
		client.onPageStarted(wv, wall, null);
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("40%", text.getText().toString());
		client.onPageFinished(wv, wall);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, text.getVisibility());

		// a link stays in the view; Back on a page under the wall goes back in it
		String site = "http://www.vendor.example/ad/site/101";
		// Returning true means the activity handled the link, and it loads the link in the same
		// WebView.
		assertTrue(client.shouldOverrideUrlLoading(wv, site));
		assertEquals(site, shadowOf(wv).getLastLoadedUrl());
		client.onPageStarted(wv, site, null);
		// The shadow cannot go back unless this is set. Back then goes back once, and the activity
		// does not finish.
		shadowOf(wv).setCanGoBack(true);
		assertTrue(wa.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(wa.isFinishing());

		// the page's script calls juziwall.pageReload() on its own thread
		JuZiUrl juziwall = (JuZiUrl) shadowOf(wv).getJavascriptInterface("juziwall");
		// Without @JavascriptInterface the method would not be callable from the page's script.
		assertNotNull(JuZiUrl.class.getMethod("pageReload").getAnnotation(JavascriptInterface.class));
		// The script thread calls pageReload off the main thread. The reload only lands after the
		// main looper is idled, which shows that it is posted there.
		Thread script = new Thread(juziwall::pageReload);
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(wv).getReloadInvocations());

		// Back on the wall itself closes it
		client.onPageStarted(wv, wall, null);
		wa.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		// The go-back count is still 1, which shows that Back on the wall finishes the activity
		// instead of going back.
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertTrue(wa.isFinishing());
	}

	@Test
	public void apkLinkIsDownloadedToSdMarkedDoneAndHandedToInstaller() throws Exception {
		WebActivity wa = openWall();
		// Holding the APK response keeps the first download under way while the second link is
		// tried.
		server.hold("/upload/apk/reader.apk");
		shadowOf(wa.mWebView).getDownloadListener().onDownloadStart(APK, "ua", null,
				"application/vnd.android.package-archive", 40960);
		assertTrue(Downloader.downloads);
		// one at a time: a second link while the first is under way is refused
		shadowOf(wa.mWebView).getDownloadListener().onDownloadStart("http://www.vendor.example/upload/apk/express.apk",
				"ua", null, "application/vnd.android.package-archive", 24576);
		assertEquals("请先暂停当前下载文件", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The refusal also appears as the ticker of notification 0, the same notification that
		// later shows completion.
		assertEquals("请先暂停当前下载文件", shadowOf(nm).getNotification(0).tickerText);
		server.release();
		await(() -> !Downloader.downloads);

		File apk = new File(ToolUtil.getSDPath() + "/JuZiDownloads/" + AdOneOpne.appid + "/reader.apk");
		byte[] served;
		// The bytes are fetched again after the download, for comparison with the saved file.
		try (InputStream in = new URL(APK).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		// Only the first APK request is checked. Its Range starts at 0 because nothing was on
		// disk, and it ends at the length from the listener.
		assertEquals(Collections.singletonList("GET /upload/apk/reader.apk Range: bytes=0-40960"),
				server.requests().stream().filter(r -> r.contains("/upload/apk/")).limit(1).toList());
		// The refused second link must never reach the server.
		assertFalse(server.requests().stream().anyMatch(r -> r.contains("express")));
		JuZiAdDB5 db = new JuZiAdDB5(new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiDown.db"));
		// Download row "1" in the SD card's download database is marked as done.
		assertEquals("已完成", db.selectDone("1"));
		db.closeDB();
		// The install intent comes after the wall's intent, which openWall already took.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertNotNull(Downloader.webapk);
		assertEquals("已完成", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void payRequestReachesAlipayAndIsReportedUnpaid() throws Exception {
		WebActivity wa = openWall();
		WebViewClient client = shadowOf(wa.mWebView).getWebViewClient();
		String order = "partner=\"2088\"&out_trade_no=\"77\"&subject=\"金币\"&total_fee=\"1.00\"";
		// The order string is URI-encoded after the "alipay:" scheme. The service must receive it
		// decoded, as checked below.
		String pay = "alipay:" + Uri.encode(order);

		// Even with no payment app installed, the link is consumed. The user gets an install hint
		// and no service is bound.
		assertTrue(client.shouldOverrideUrlLoading(wa.mWebView, pay));
		assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		shadowOf(app.getPackageManager()).installPackage(alipay);
		AlixPayService service = Robolectric.setupService(AlixPayService.class);
		// The service's binder is registered for its component name, so bindService reaches it.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(alipay.packageName, AlixPayService.class.getName()), service.onBind(new Intent()));
		assertTrue(client.shouldOverrideUrlLoading(wa.mWebView, pay));
		await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		// Only the second attempt reached the service, with the order exactly as written.
		assertEquals(Collections.singletonList(order), service.orders());
		// The activity unbinds its connection once the result is reported.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(wa.mIAlixPayConnection));

		service.answerPaid(true);
		client.shouldOverrideUrlLoading(wa.mWebView, pay);
		await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		// The service has now seen two orders, the unpaid one and the paid one.
		assertEquals(2, service.orders().size());
	}
}
