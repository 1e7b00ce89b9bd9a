/*
 * Buys single goods through WallAD against the test server. It records each callback in order and
 * checks the confirm dialog's text and the toast shown. It also checks the purchase request sent
 * and, when the balance is short, that the wall is opened. Outcomes covered are a first purchase,
 * a repeat purchase, an unknown good, a cancel and a short balance.
 */
package com.dradalio.adappend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dradalio.ad.WebActivity;
import com.dradalio.main.JuZiRun;
import com.dradalio.main.JuZiSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Device;

/** One good bought on its own through WallAD, against the stand-in ad server (balance 500). */
@RunWith(RobolectricTestRunner.class)
public class WallADTest extends JuZiRun {
	/**
	 * The callback appends to this list, so the assertions check both the count and the order of
	 * results.
	 */
	private final List<String> results = new ArrayList<>();
	private final WallADCallback callback = new WallADCallback() {
		public void success() {
			results.add("success");
		}

		public void defeated() {
			results.add("defeated");
		}
	};

	@Before
	public void initialise() {
		Device.mountSd();
		JuZiSDK.initial(activity);
	}

	/** Starts a purchase of the good and waits for the confirm dialog. */
	private AlertDialog confirmOf(String vgid) throws Exception {
		// The dialog shown before is remembered, so a dialog left over from an earlier purchase is
		// not taken as the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		new WallAD(activity, vgid, callback);
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is itself an AlertDialog. It is excluded so that the progress shown
			// while the good is looked up is not mistaken for the confirm dialog.
			return d != before && d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void awaitResults(int n, String toast) throws Exception {
		// Both the callback count and the toast are awaited, because they arrive from separate
		// posts.
		await(() -> results.size() == n && toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void buysAGoodThenReportsItAlreadyOwned() throws Exception {
		AlertDialog confirm = confirmOf("11");
		assertEquals("购买该物品需要120桔子\n你拥有桔子：500", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitResults(1, "购买成功");
		assertEquals("11", payload(requests("/id/goodtrad/").get(0), "/id/goodtrad/").getString("vgood_id"));

		confirm = confirmOf("11");
		// The balance shown is 500 - 120 = 380, so the first purchase was charged.
		assertEquals("购买该物品需要120桔子\n你拥有桔子：380", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Buying an owned good again still ends in success(), with the already-bought toast.
		awaitResults(2, "该物品已经购买");
		assertEquals(Arrays.asList("success", "success"), results);
	}

	@Test
	public void unknownGoodOrCancelIsDefeated() throws Exception {
		new WallAD(activity, "99", callback);
		// An unknown id fails before any confirm dialog, and no purchase request is sent.
		awaitResults(1, "没有找到该物品");
		assertEquals(Arrays.asList("defeated"), results);
		assertTrue(requests("/id/goodtrad/").isEmpty());

		// Cancelling the confirm dialog calls defeated() at once, without a request.
		confirmOf("12").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("defeated", "defeated"), results);
		assertTrue(requests("/id/goodtrad/").isEmpty());
	}

	@Test
	public void shortBalanceIsDefeatedAndOpensTheWall() throws Exception {
		confirmOf("13").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitResults(1, "余额不足");
		assertEquals(Arrays.asList("defeated"), results);
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), wall.getComponent().getClassName());
		// The short-balance path opens the wall page for this app.
		assertTrue(wall.getStringExtra("responseURL").startsWith("http://www.vendor.example/ad/wallva/"));
		assertEquals("a1b2c3d4e5f6", payload(wall.getStringExtra("responseURL"), "/ad/wallva/").getString("app_list_id"));
		// Only one activity is started, the wall.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
