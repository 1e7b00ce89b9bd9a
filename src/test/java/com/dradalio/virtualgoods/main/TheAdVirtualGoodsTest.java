/*
 * Tests the goods store activity TheAdVirtualGoods through the path JuZiSDK.goodsWall takes.
 * activity, server, await, requests, payload and views come from JuZiRun. openStore builds the
 * store from the exact intent goodsWall started and waits for the goods to load. buy drives
 * detail, confirm and reload, and the tests check names, prices, balance, owned goods, the earn
 * page and the result returned on Back. The offline case checks that nothing reaches the server.
 */
package com.dradalio.virtualgoods.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradalio.ad.WebActivity;
import com.dradalio.main.JuZiRun;
import com.dradalio.main.JuZiSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Device;

/** The goods store as JuZiSDK.goodsWall opens it, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class TheAdVirtualGoodsTest extends JuZiRun {

	/** The app opens the store, which loads the goods and shows the list. */
	private TheAdVirtualGoods openStore() throws Exception {
		Device.mountSd();
		JuZiSDK.initial(activity);
		JuZiSDK.goodsWall(activity);
		// Robolectric only records started activities, so the store is built here from that
		// recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(JuZiSDK.juzigole, started.requestCode);
		assertEquals("a1b2c3d4e5f6", started.intent.getStringExtra("appid"));
		TheAdVirtualGoods store = Robolectric.buildActivity(TheAdVirtualGoods.class, started.intent).setup().get();
		// loading turns false once the goods list has been fetched and shown.
		await(() -> !store.loading);
		return store;
	}

	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling runs the click handlers and anything they post before the test inspects views.
		ShadowLooper.idleMainLooper();
	}

	private static List<String> texts(TheAdVirtualGoods store) {
		List<String> t = new ArrayList<>();
		// Gathers every TextView's text under the decor view, in the order views returns them.
		for (TextView v : views(store.getWindow().getDecorView(), TextView.class))
			t.add(v.getText().toString());
		return t;
	}

	/** Opens the detail of the row at index of the list shown, confirms the purchase, and waits for the reload. */
	private void buy(TheAdVirtualGoods store, int index) throws Exception {
		tap(store.listView.getAdapter().getView(index, null, store.listView));
		await(() -> store.buyButton != null && store.buyButton.isShown());
		// The number of store loads before buying; the wait below needs one more to know the
		// reload after purchase happened.
		int loads = requests("/ad/vgoodva/").size();
		tap(store.buyButton);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm message embeds the price and name at the same index as the tapped row.
		assertEquals("确定花费" + store.goodsPrices[index] + "桔子购买" + store.goodsNames[index] + "吗？",
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> requests("/ad/vgoodva/").size() > loads && !store.loading);
	}

	@Test
	public void storeListsBuysEarnsAndReturnsOwnedCounts() throws Exception {
		TheAdVirtualGoods store = openStore();
		// Initial state: three goods, none owned, balance 500.
		assertEquals(Arrays.asList("金钥匙", "体力药水", "皇冠"), Arrays.asList(store.goodsNames));
		assertEquals("无限制", store.goodsMaxNums[1]);
		assertEquals(0, store.ownerCount);
		assertTrue(texts(store).contains("你拥有桔子：500"));
		assertEquals(3, store.listView.getAdapter().getCount());
		assertEquals("100%", store.readView.getText().toString());

		// the detail of a good, Back returns to the list
		tap(store.listView.getAdapter().getView(1, null, store.listView));
		// The detail replaces the list; "桔子:30" is the potion's price.
		assertTrue(texts(store).containsAll(Arrays.asList("物品详情", "体力药水", "桔子:30")));
		store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertTrue(texts(store).contains("所有物品"));

		// buy the potion twice and the key once: the owned list and the balance change on reload
		buy(store, 1);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		buy(store, 1);
		buy(store, 0);
		assertEquals("320", store.balance);
		assertTrue(texts(store).contains("你拥有桔子：320"));
		// the icons were downloaded once into the cache (JuZiAdDB4) and read from it on reload
		assertEquals(1, requests("/upload/virgood/icon/key.png").size());
		// The key row has a decoded bitmap, not the error image.
		assertNotSame(store.errorImage.getBitmap(), store.goodsBitmaps[0]);
		tap(store.rightTabButton);
		assertTrue(texts(store).contains("我的物品"));
		// Two goods are owned: the potion (id "12") and the key (id "11").
		assertEquals(2, store.listView.getAdapter().getCount());
		assertFalse(store.ownerAdapter.isEmpty());

		// an owned good's detail shows its count and no buy button
		int potion = Arrays.asList(store.ownerIds).indexOf("12");
		tap(store.listView.getAdapter().getView(potion, null, store.listView));
		assertTrue(texts(store).contains("最大上限 :无限制\n已经购买数量 :2\n详细说明 :\n恢复全部体力"));
		assertEquals(View.GONE, store.buyButton.getVisibility());

		// earn: the wall page
		tap(store.winButton);
		Intent wall = shadowOf(store).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), wall.getComponent().getClassName());
		// The web page gets walletUrl through the "responseURL" extra.
		assertEquals(store.walletUrl, wall.getStringExtra("responseURL"));
		assertTrue(store.walletUrl.startsWith("http://www.vendor.example/ad/wallva/"));

		// Back to the list, Back again: owned counts synced and returned as the result
		store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(store::isFinishing);
		assertEquals(1, requests("/id/svgoodsdk/").size());
		// One sync request carries both owned goods.
		JSONArray synced = payload(requests("/id/svgoodsdk/").get(0), "/id/svgoodsdk/").getJSONArray("goods");
		assertEquals(2, synced.length());
		assertEquals(JuZiSDK.juzigole, shadowOf(store).getResultCode());
		Bundle result = shadowOf(store).getResultIntent().getExtras();
		// The result maps each good id to its owned count as a string.
		assertEquals("2", result.getString("12"));
		assertEquals("1", result.getString("11"));
		assertTrue(TheAdVirtualGoods.icnplay);
	}

	@Test
	public void shortBalanceIsToldAndNothingBought() throws Exception {
		TheAdVirtualGoods store = openStore();
		// The crown costs more than 500, so the purchase is refused with a toast; the balance and
		// owned count stay unchanged.
		buy(store, 2);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals("500", store.balance);
		assertEquals(0, store.ownerCount);
	}

	@Test
	public void offlineStoreTellsAndBackReturnsAnEmptyResult() throws Exception {
		Device.disconnect();
		TheAdVirtualGoods store = openStore();
		// The toast is awaited because the failed load reports it asynchronously.
		await(() -> "网络连接失败,请重新开启".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, store.listView.getAdapter().getCount());
		store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back finishes at once, returning the request code with no extras.
		assertTrue(store.isFinishing());
		assertEquals(JuZiSDK.juzigole, shadowOf(store).getResultCode());
		assertTrue(shadowOf(store).getResultIntent().getExtras().isEmpty());
		// Offline, the store sends nothing to the server.
		assertTrue(server.requests().isEmpty());
	}
}
