package com.dradalio.main;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.dradalio.ad.AdView;
import com.dradalio.ad.Banner;
import com.dradalio.adappend.AdOneOpne;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import adserver.AdServer;
import testsupport.Device;

/** A phone on Wi-Fi with an SD card and an IMEI, an activity of the app, and the stand-in ad server; the SDK's shared state as after a start. */
public abstract class JuZiRun {
	protected static final String IMEI = Device.IMEI;
	protected AdServer server;
	protected Activity activity;

	@Before
	public void startDevice() throws Exception {
		server = AdServer.start();
		server.proxyHosts();
		Device.connect(ConnectivityManager.TYPE_WIFI);
		Device.mountSd();
		Device.grantPhone();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The SDK keeps its state in static fields that outlive a test, so each one is set back
		// here. Otherwise an ad, a count or a flag left by the previous test would carry into the
		// next.
		AdOneOpne.ti = null;
		AdOneOpne.adText = null;
		AdOneOpne.adNum = 0;
		AdOneOpne.pvo = 0;
		AdOneOpne.onepensend = false;
		AdOneOpne.adp = false;
		JuZiAdRun.notadplayshu = 0;
		JuZiAd.runner = null;
		JuZiAd.times = true;
		// Some tests lower time to 2 so the ads rotate quickly; it goes back to 15 here for the
		// next test.
		JuZiAd.time = 15;
		Banner.BannerXML = false;
		AdView.adview = null;
	}

	@After
	public void stopDevice() {
		// The ad is destroyed while the server still answers, so its dialog does not stay into the
		// next test.
		JuZiSDK.adDestroyed();
		server.stop();
	}

	/** Waits (at most 20 s) for what the SDK's threads do, running the main looper meanwhile. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 50 ms give the 20 s bound. The main looper is idled each round so work
		// posted to the main thread by the SDK's threads gets to run.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// This check is repeated after the loop so a condition met on the last round still passes.
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** Waits until the runner has set up the ad it shows. */
	protected static void awaitAd() throws InterruptedException {
		await(() -> JuZiAd.runner != null);
	}

	/** The requests the server got whose path starts with the prefix. */
	protected List<String> requests(String prefix) {
		List<String> found = new ArrayList<>();
		for (String r : server.requests())
			if (r.startsWith("GET " + prefix))
				found.add(r);
		return found;
	}

	/** The "data" object of a request url's Base64 payload. */
	protected static JSONObject payload(String url, String prefix) throws Exception {
		// The Base64 text runs from the end of the prefix to the first space. In a logged request
		// a space starts the next part, e.g. "GET /id/action/<b64> Range: ...". A full url has no
		// space, so the whole rest is taken.
		String b64 = url.substring(url.indexOf(prefix) + prefix.length()).split(" ")[0];
		return new JSONObject(new String(Base64.decode(b64), "UTF-8")).getJSONObject("data");
	}

	/** The views of a type under root, in layout order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The root is added before its children, so a parent always precedes its descendants.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}
}
