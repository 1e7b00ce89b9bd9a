/*
 * Exercises JuZiSDK's public calls on a simulated phone with the test server. The calls cover
 * start-up, ads shown in a dialog with a rotating runner, icon caching with resumable downloads,
 * stop, resume and destroy, the wall and full-screen pages, and gold exchange with and without a
 * progress dialog. The ad dialog is reached through the runner's fields by reflection, and its
 * texts are read in layout order.
 */
package com.dradalio.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.ad.AdConst;
import com.dradalio.ad.JuZiUrl;
import com.dradalio.ad.WebActivity;
import com.dradalio.adappend.AdOneOpne;
import com.dradalio.tool.JuZiAdDB2;
import com.dradalio.tool.JuZiAdDB5;
import com.dradalio.tool.Rms;
import com.dradalio.tool.ToolUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.net.ConnectivityManager;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class JuZiSDKTest extends JuZiRun {
	private static final String ICON = "http://www.vendor.example/upload/ad/icon101.png";

	/**
	 * Reads a whole response, so a test can compare against the exact bytes the server serves.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The dialog of the ad the runner shows, once its view is set up and it is not the one before. */
	private static Dialog shownAdAfter(Dialog before) throws InterruptedException {
		// The runner can still be showing the previous dialog, so a new one is only accepted once
		// it differs from before and is showing.
		await(() -> adDialog() != null && adDialog() != before && adDialog().isShowing());
		return adDialog();
	}

	private static Dialog adDialog() {
		// The runner's textPicView field, then that view's dialog field, are read by reflection.
		// Either being null gives null, so waiting is safe before the ad exists.
		Object view = JuZiAd.runner == null ? null : ReflectionHelpers.getField(JuZiAd.runner, "textPicView");
		return view == null ? null : ReflectionHelpers.getField(view, "dialog");
	}

	private static List<String> texts(Dialog d) {
		List<String> t = new java.util.ArrayList<>();
		for (TextView v : views(d.findViewById(android.R.id.content), TextView.class))
			t.add(v.getText().toString());
		return t;
	}

	private JuZiAdDB2 iconCache() {
		// The icon cache is the JuZiAD.db database on the SD card. The SDK and the test open it
		// separately.
		return new JuZiAdDB2(activity, new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiAD.db"));
	}

	private Intent nextWebPage() throws InterruptedException {
		// The wait uses peek, so nothing is consumed. getNextStartedActivity then takes the
		// intent.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void initialReadsMetaDataAndUploadsPendingAction() throws Exception {
		File file = new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiDown.db");
		JuZiAdDB5 db = new JuZiAdDB5(file);
		// A pending action row under "act" is stored before start-up, so initial finds it and
		// uploads "7,9".
		db.save("act", 0, "com.example.reader", "http://www.vendor.example/upload/apk/reader.apk", "7,9", "9");
		db.closeDB();
		JuZiSDK.initial(activity);
		assertEquals("a1b2c3d4e5f6", AdOneOpne.appid);
		assertEquals("1", AdOneOpne.marketid);
		assertEquals(IMEI, AdOneOpne.ti.myIMEI);
		await(() -> !requests("/id/action/").isEmpty());
		JSONObject sent = payload(requests("/id/action/").get(0), "/id/action/");
		assertEquals("7,9", sent.getString("action"));
		assertEquals("a1b2c3d4e5f6", sent.getString("app_list_id"));
		assertEquals(IMEI, sent.getString("imei"));
		await(() -> { // the server's "000" clears the row, so the next start uploads nothing
			JuZiAdDB5 d = new JuZiAdDB5(file);
			String act = d.selectDone("act");
			d.closeDB();
			return act == null;
		});
		// A second start after the row is cleared must not upload again. The request count stays
		// at 1 after a second's wait.
		JuZiSDK.initial(activity);
		Thread.sleep(1000);
		assertEquals(1, requests("/id/action/").size());

		// an action whose upload fails (server unreachable) waits for the next start
		db = new JuZiAdDB5(file);
		db.save("act", 0, "com.example.express", "http://www.vendor.example/upload/apk/express.apk", "8", "9");
		db.closeDB();
		// The HTTP proxy is pointed at port 1 so the upload cannot connect. proxyHosts is called
		// afterwards to route requests to the server again.
		System.setProperty("http.proxyPort", "1");
		JuZiSDK.initial(activity);
		Thread.sleep(1000);
		server.proxyHosts();
		db = new JuZiAdDB5(file);
		// The failed upload leaves action "8" in place for the next start.
		assertEquals("8", db.selectDone("act"));
		db.closeDB();
	}

	@Test
	public void playAdShowsServerAdWithCachedIconAtPositionRecordsStatAndClickOpensTarget() throws Exception {
		JuZiSDK.initial(activity);
		byte[] icon = fetch(ICON);
		JuZiAdDB2 db = iconCache();
		// The flag 1 stores the whole icon as complete, so showing the ad needs no icon download.
		db.save2("101", icon.length, icon, 1);
		db.closeDB();
		JuZiAd.time = 2; // each ad shows for about a second
		JuZiSDK.playAD(activity, Gravity.TOP);
		Dialog ad = shownAdAfter(null);
		assertEquals(Gravity.TOP, ad.getWindow().getAttributes().gravity);
		assertEquals(Arrays.asList("云笔记", "随手记下每条灵感"), texts(ad));
		ImageView iconView = views(ad.findViewById(android.R.id.content), ImageView.class).get(0);
		// A width of 48 shows the bitmap decoded from the cached bytes.
		assertEquals(48, ((BitmapDrawable) iconView.getDrawable()).getBitmap().getWidth());
		assertEquals("500", JuZiAdRun.shareronger);
		// The first stored statistic records the shown ad's id, its position name and the IMEI.
		JSONObject stat = new JSONArray(Rms.loadScores(activity)).getJSONObject(0);
		assertEquals("101", stat.getString("ad_id"));
		assertEquals("TOP", stat.getString("ad_position"));
		assertEquals(IMEI, stat.getString("imei"));

		((View) iconView.getParent().getParent()).performClick();
		assertEquals("http://www.vendor.example/ad/target/101", nextWebPage().getStringExtra("responseURL"));

		Dialog next = shownAdAfter(ad); // the ads go on one after another, past the second
		// Two ads in a row have different texts, so the runner moves through the list.
		assertFalse(texts(next).equals(texts(shownAdAfter(next))));
	}

	@Test
	public void playAdBeforeInitialFetchesAndRotatesTheAds() throws Exception {
		JuZiAd.time = 2;
		JuZiSDK.playAD(activity, Gravity.TOP);
		// Without initial, playAD still fetches ads and goes on to a second one.
		shownAdAfter(shownAdAfter(null)); // and the next one
	}

	@Test
	public void partlyCachedIconResumesWithRangeRequest() throws Exception {
		JuZiSDK.initial(activity);
		byte[] icon = fetch(ICON);
		JuZiAdDB2 db = iconCache();
		// Only the first 100 bytes are stored, with flag 0 meaning unfinished. The runner must
		// then ask for bytes 100 up to the full length, not start again.
		db.save2("101", 100, Arrays.copyOf(icon, 100), 0);
		db.closeDB();
		JuZiSDK.playAD(activity, Gravity.BOTTOM);
		shownAdAfter(null);
		assertTrue(server.requests().contains("GET /upload/ad/icon101.png Range: bytes=100-" + icon.length));
		db = iconCache();
		// After the resumed download, the flag is 1 and the stored bytes equal the whole icon.
		assertEquals(1, db.selectfinde("101"));
		assertArrayEquals(icon, db.select2("101"));
		db.closeDB();
	}

	@Test
	public void stopResumeAndDestroyTheAd() throws Exception {
		JuZiSDK.initial(activity);
		JuZiSDK.playAD(activity, Gravity.BOTTOM);
		Dialog first = shownAdAfter(null);
		JuZiSDK.adStop();
		await(() -> !first.isShowing());
		// adp tracks whether ads are playing. Stop clears it.
		assertFalse(AdOneOpne.adp);

		JuZiSDK.adResume();
		Dialog next = shownAdAfter(first);
		assertTrue(AdOneOpne.adp);
		// After resume the dialog shows another ad, with this first text.
		assertEquals("天气早知道", texts(next).get(0));
		// Resume reuses the ads it has, with no second banner request.
		assertEquals(1, requests("/ad/bannerva/").size());

		JuZiSDK.adDestroyed();
		await(() -> !next.isShowing());
		assertFalse(AdOneOpne.adp);
	}

	@Test
	public void adWallAndAdFullOpenTheirPages() throws Exception {
		JuZiSDK.initial(activity);
		JuZiSDK.adWall(activity);
		Intent wall = nextWebPage();
		String wallUrl = wall.getStringExtra("responseURL");
		assertTrue(wallUrl.startsWith("http://www.vendor.example/ad/wallva/"));
		// The wall request carries the device IMEI in its Base64 payload.
		assertEquals(IMEI, payload(wallUrl, "/ad/wallva/").getString("imei"));
		WebView wallView = views(Robolectric.buildActivity(WebActivity.class, wall).setup().get().getWindow()
				.getDecorView(), WebView.class).get(0);
		assertEquals(wallUrl, shadowOf(wallView).getLastLoadedUrl());
		assertTrue(shadowOf(wallView).getJavascriptInterface("juziwall") instanceof JuZiUrl);
		// The wall WebView loads the given URL and has the juziwall script object. It has a gray
		// background, while the full-screen page's is transparent.
		assertEquals(AdConst.COLOR_GRAY, shadowOf(wallView).getBackgroundColor());

		JuZiSDK.adFull(activity);
		Intent full = nextWebPage();
		String fullUrl = full.getStringExtra("responseURL");
		assertTrue(fullUrl.startsWith("http://www.vendor.example/ad/featureva/"));
		assertEquals("a1b2c3d4e5f6", payload(fullUrl, "/ad/featureva/").getString("app_list_id"));
		WebView fullView = views(Robolectric.buildActivity(WebActivity.class, full).setup().get().getWindow()
				.getDecorView(), WebView.class).get(0);
		assertEquals(fullUrl, shadowOf(fullView).getLastLoadedUrl());
		assertEquals(Color.TRANSPARENT, shadowOf(fullView).getBackgroundColor());
	}

	@Test
	public void goldIsReadAndExchangedUntilTheBalanceIsShort() throws Exception {
		JuZiSDK.initial(activity);
		// Balances come back as text. 500 - 120 = 380, and 400 is more than 380, so the second
		// exchange fails and leaves the balance unchanged.
		assertEquals("500", JuZiSDK.getAdGold());
		assertEquals("Success", JuZiSDK.toChangeMoney(120, "u1"));
		assertEquals("380", JuZiSDK.getAdGold());
		assertEquals("Lackofbalance", JuZiSDK.toChangeMoney(400, "u1"));
		assertEquals("380", JuZiSDK.getAdGold());
		// The first exchange request sends the amount as the integer "money".
		assertEquals(120, payload(requests("/id/chgmnyva/").get(0), "/id/chgmnyva/").getInt("money"));
	}

	/**
	 * Holds the last value returned by the progress version of toChangeMoney, for checks after the
	 * toast.
	 */
	private String result;

	private String exchangeToast(int money) throws Exception {
		// The toast count is taken first, so the wait only ends on a toast shown by this exchange.
		int shown = ShadowToast.shownToastCount();
		result = JuZiSDK.toChangeMoney(activity, money, "u1");
		await(() -> ShadowToast.shownToastCount() > shown);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// By the time the toast is up, the progress dialog has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void exchangeWithProgressReportsEachOutcome() throws Exception {
		JuZiSDK.initial(activity);
		// 500 - 200 leaves 300. Then 301 is more than 300, so that exchange is refused and the
		// wall opens.
		assertEquals("购买成功", exchangeToast(200));
		assertEquals("300", JuZiSDK.getAdGold());

		assertEquals("余额不足", exchangeToast(301));
		assertTrue(nextWebPage().getStringExtra("responseURL").startsWith("http://www.vendor.example/ad/wallva/"));

		// 300 - 100 leaves 200. With the network down, the next exchange fails, returns
		// "linkexceptional" and leaves the balance at 200.
		assertEquals("购买成功", exchangeToast(100));
		Device.disconnect();
		assertEquals("购买失败", exchangeToast(100));
		assertEquals("linkexceptional", result);
		Device.connect(ConnectivityManager.TYPE_WIFI);
		assertEquals("200", JuZiSDK.getAdGold());
	}

	@Test
	public void mainDemoStartsTheSdkAndTheWall() throws Exception {
		// The demo activity alone starts the SDK, sets its layout background and opens the wall.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("a1b2c3d4e5f6", AdOneOpne.appid);
		assertNotNull(main.findViewById(com.t.internet.R.id.relativeLayout1111).getBackground());
		Intent wall = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), wall.getComponent().getClassName());
		assertTrue(wall.getStringExtra("responseURL").startsWith("http://www.vendor.example/ad/wallva/"));
	}
}
