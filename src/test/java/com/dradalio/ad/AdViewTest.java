/*
 * Checks the banner ad view from start to finish. It covers the banner fetched from the server,
 * its size, the web page a touch opens, and removal on stop and destroy followed by a return on
 * resume.
 */
package com.dradalio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dradalio.main.JuZiRun;
import com.dradalio.main.JuZiSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest extends JuZiRun {
	@Test
	public void bannerShowsTheServerAdATouchOpensItAndItStopsAndResumes() throws Exception {
		JuZiSDK.initial(activity);
		AdView adView = new AdView(activity);
		activity.setContentView(adView);
		// Idling the main looper runs layout, so the view has its width before the banner is sized
		// from it.
		ShadowLooper.idleMainLooper();
		assertTrue(adView.getWidth() > 0);
		// the ad arrives on the SDK's thread and sizes the banner to the view's width
		awaitAd();
		// Width and height are awaited separately because the SDK thread sets them asynchronously.
		await(() -> AdView.banner.getLayoutParams().width == adView.getWidth());
		await(() -> AdView.banner.getHeight() == 50);
		// Exactly one banner request is expected for this start.
		assertTrue(requests("/ad/bannerva/").size() == 1);
		// The fake surface holder does not call back on its own. Each registered callback gets
		// surfaceChanged directly, with the view's width and a height of 50.
		for (SurfaceHolder.Callback c : shadowOf(AdView.banner).getFakeSurfaceHolder().getCallbacks())
			c.surfaceChanged(AdView.banner.getHolder(), PixelFormat.TRANSPARENT, adView.getWidth(), 50);

		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (20, 20) is enough to open the ad's target. No ACTION_UP is
		// sent.
		AdView.banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.vendor.example/ad/target/101", page.getStringExtra("responseURL"));

		// stop clears the banner out of the view, resume puts it back
		JuZiSDK.adStop();
		ShadowLooper.idleMainLooper();
		assertEquals(0, adView.getChildCount());
		JuZiSDK.adResume();
		// Resume is asynchronous. The view must regain its one child and Banner.BannerXML must be
		// set again.
		await(() -> adView.getChildCount() == 1 && Banner.BannerXML);

		JuZiSDK.adDestroyed();
		ShadowLooper.idleMainLooper();
		assertEquals(0, adView.getChildCount());
	}
}
