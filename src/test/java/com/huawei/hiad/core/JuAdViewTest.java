/*
 * Checks a JuAdView used without JuAdInit.init when no plug-in is present. requestAd adds no child
 * view and shows a toast naming the missing call. Five minutes of virtual main-looper time then
 * run every rescan, and the listener is never called.
 */
package com.huawei.hiad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JuAdViewTest {

	@Test
	public void withoutPluginStaysEmptyRescansNagsAndRelaysNothing() {
		// isInit is static, so the test sets it false itself.
		Constant.isInit = false; // the app forgot JuAdInit.init(context)
		final List<String> relayed = new ArrayList<String>();
		JuAdView view = new JuAdView(RuntimeEnvironment.getApplication(), "app-id");
		view.setJuAdListener(new IJuAdListener() {
			public void onReceiveAdSuccess() {
				relayed.add("success");
			}

			public void onReceiveFailed() {
				relayed.add("failed");
			}

			public void onAdClosed() {
				relayed.add("closed");
			}

			public void onAdClicked() {
				relayed.add("clicked");
			}
		});
		view.requestAd();
		assertEquals(0, view.getChildCount());
		// The toast names the call the app left out.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("JuAdInit.init(context)"));

		// Rescans for a plug-in after 5 s, then every 10 s, six times in all; each finds none and asks again.
		ShadowToast.reset();
		// Idling five minutes of virtual time runs every scheduled rescan without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(6, ShadowToast.shownToastCount());
		assertEquals(0, view.getChildCount());
		// No listener callback fires while no plug-in is loaded.
		assertTrue(relayed.isEmpty());
	}
}
