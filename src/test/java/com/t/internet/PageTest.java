/*
 * Robolectric tests of the page viewer WebViewActivity. open() builds it from a "url" extra, and
 * the tests then call its WebChromeClient and WebViewClient directly, feed progress values,
 * dispatch back keys and options-menu ids, and check the ShadowWebView, dialogs, broadcasts,
 * toasts and preferences. A new AdServer is started and set as the proxy before each test and
 * stopped after it. The first test follows a load from start to teardown: the one-time shortcut
 * offer, the simulated progress and transition animation, the single ad view, history and destroy.
 * The second covers the menu actions on mobile data.
 */
package com.t.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.huawei.hiad.core.JuAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;
import testsupport.Device;

/** The page viewer WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
	private Application app;
	private ActivityController<WebViewActivity> controller;
	private WebViewActivity page;
	/**
	 * The shadow of page.mWebView. It is renewed by every open(), as are controller and page.
	 */
	private ShadowWebView web;

	/**
	 * Per test rather than static, unlike the launcher tests.
	 */
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.grantPhone();
		server = AdServer.start(); // the viewer's JuAdInit.init asks the plug-in server
		server.proxyHosts();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void open(String url) {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url);
		// setup() runs create, start and resume, so the web view is configured and loading by the
		// time it returns.
		controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		page = controller.get();
		web = shadowOf(page.mWebView);
		ShadowLooper.idleMainLooper();
	}

	private void progress(int value) {
		// Progress is fed straight into the activity's chrome client, as a real load's callbacks
		// would deliver it.
		WebChromeClient chrome = web.getWebChromeClient();
		chrome.onProgressChanged(page.mWebView, value);
	}

	private int adViews() {
		// Only JuAdView children directly under the content frame are counted.
		ViewGroup content = page.findViewById(android.R.id.content);
		int n = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			n += content.getChildAt(i) instanceof JuAdView ? 1 : 0;
		}
		return n;
	}

	private void back() {
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void menu(int id) {
		// The id is the options-menu item id; the tests use 1, 2, 3, 4 and 6.
		page.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	/**
	 * The prefixed URL is loaded with gb2312 encoding and password saving off. The shortcut dialog
	 * appears on the first open only, the ad view is added at the first 100% progress only, and
	 * the back key goes back through the history before it finishes.
	 */
	@Test
	public void viewerLoadsOffersShortcutOnceShowsProgressAddsAdAndGoesBack() throws Exception {
		// The activity's AsyncTasks run on this single-thread executor, so the test can wait for
		// the simulated progress task to end.
		ExecutorService tasks = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Device.connect(ConnectivityManager.TYPE_WIFI);
		open("http://h2w.iask.cn/hd.php?u=http://www.iresearch.cn");
		assertEquals("gb2312", page.mWebView.getSettings().getDefaultTextEncodingName());
		assertEquals("http://h2w.iask.cn/hd.php?u=http://www.iresearch.cn", web.getLastLoadedUrl());
		assertFalse(page.mWebView.getSettings().getSavePassword());
		JsResult[] answered = new JsResult[1]; // a page's prompt with a command other than CAMERA is answered
		JsPromptResult prompt = new JsPromptResult(result -> answered[0] = result);
		// onJsPrompt returns true and hands the same result object back, so answered[0] is the
		// prompt itself.
		assertTrue(web.getWebChromeClient().onJsPrompt(page.mWebView, "", "##SHARE", "x", prompt));
		assertSame(prompt, answered[0]);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming the dialog broadcasts INSTALL_SHORTCUT, whose target intent launches
		// testactivity under the app's name.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(testactivity.class.getName(), target.getComponent().getClassName());

		View transition = page.findViewById(R.id.transition);
		ProgressBar bar = page.findViewById(R.id.store_progress);
		AnimationDrawable frames = (AnimationDrawable) transition.getBackground();
		progress(5); // the page starts: simulated progress and the transition animation
		// Simulated progress advances on the executor thread. This polls for up to 200 × 50 ms =
		// 10 s until it reaches 8.
		for (int i = 0; i < 200 && bar.getProgress() < 8; i++) {
			Thread.sleep(50);
		}
		assertTrue(bar.getProgress() >= 8);
		assertTrue(frames.isRunning());
		progress(60); // real progress takes over and ends the simulation
		// shutdown lets the running task finish; once it has ended, the transition view is hidden
		// and its animation background removed.
		tasks.shutdown();
		assertTrue(tasks.awaitTermination(10, TimeUnit.SECONDS));
		assertEquals(View.INVISIBLE, transition.getVisibility());
		assertNull(transition.getBackground());
		// From here the bar shows the real value. No ad appears until the load completes.
		progress(70);
		assertEquals(70, bar.getProgress());
		assertEquals(0, adViews());
		progress(100);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(1, adViews());

		// a link: the next page finishes too (both now in the history), but the ad is added only once
		web.getWebViewClient().shouldOverrideUrlLoading(page.mWebView, "http://www.iresearch.cn/news/1.html");
		// shouldOverrideUrlLoading loads the link in the same web view.
		assertEquals("http://www.iresearch.cn/news/1.html", web.getLastLoadedUrl());
		// The history is filled by hand so the first back press has a page to go back to.
		web.pushEntryToHistory("http://h2w.iask.cn/hd.php?u=http://www.iresearch.cn");
		web.pushEntryToHistory("http://www.iresearch.cn/news/1.html");
		progress(50);
		progress(100);
		assertEquals(1, adViews());
		back();
		// The first back press calls goBack instead of finishing.
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());
		back();
		assertTrue(page.isFinishing());
		// Destroy calls destroy on the web view and nulls the activity's field.
		controller.pause().stop().destroy();
		assertTrue(web.wasDestroyCalled());
		assertNull(page.mWebView);

		open("http://www.cnbeta.com");
		assertEquals("utf-8", page.mWebView.getSettings().getDefaultTextEncodingName());
		// The dialog list still holds only the first dialog, so reopening the viewer did not offer
		// the shortcut again.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * On mobile data images start off. Menu 1 shares the URL through a chooser, 2 reloads, 3
	 * toggles images and stores the choice in "havePic" with a toast, 4 clears the cache, and 6
	 * finishes.
	 */
	@Test
	public void pageMenuSharesRefreshesTogglesImagesClearsCacheAndGoesHome() {
		Device.connect(ConnectivityManager.TYPE_MOBILE);
		open("http://www.cnbeta.com");
		assertFalse(page.mWebView.getSettings().getLoadsImagesAutomatically());

		menu(1);
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.cnbeta.com"));

		menu(2);
		assertEquals(1, web.getReloadInvocations());

		menu(3); // "有图": images on
		assertTrue(page.mWebView.getSettings().getLoadsImagesAutomatically());
		assertTrue(app.getSharedPreferences("havePic", 0).getBoolean("havePic", false));
		assertEquals(app.getString(R.string.pic_tips), ShadowToast.getTextOfLatestToast());
		menu(3); // now "无图": images off
		assertFalse(page.mWebView.getSettings().getLoadsImagesAutomatically());
		assertFalse(app.getSharedPreferences("havePic", 0).getBoolean("havePic", true));
		assertEquals(app.getString(R.string.nopic_tips), ShadowToast.getTextOfLatestToast());

		menu(4);
		assertTrue(web.wasClearCacheCalled());
		assertEquals(app.getString(R.string.clear_cache), ShadowToast.getTextOfLatestToast());

		menu(6);
		assertTrue(page.isFinishing());
	}
}
