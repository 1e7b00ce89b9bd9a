/*
 * Buys a single virtual item for the host app. The constructor posts message 1 to a
 * WallMessageHandler on the main looper; network work runs on GoodsQueryTask and PurchaseTask
 * threads, and toasts go back through that handler. readyPurchase shows price, vbname and balance,
 * so these must be set before it runs; its buttons lead to BuyListener or CancelClickListener, and
 * the outcome goes to callback.
 */
package com.dradalio.adappend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.dradalio.main.JuZiAdRun;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单独购买一个虚拟物品：查询物品，确认价格，购买，结果交给 callback
 */
public class WallAD {
	Context context;
	String adKey;// 物品的 vgid
	String appId;
	String marketId;
	WallADCallback callback;
	AlertDialog alertDialog;
	ProgressDialog progressDialog;
	String hintText;// 查询返回的数据
	String balance;
	String vbname;
	String price;
	String uriPic;// 余额不足时打开的积分墙
	private WallMessageHandler handler;

	/**
	 * @param context 当前的 activity
	 * @param adKey 物品的 id
	 * @param callback 购买的结果
	 */
	public WallAD(Context context, String adKey, WallADCallback callback) {
		this.context = context;
		this.adKey = adKey;
		this.callback = callback;
		AdOneOpne.readIds(context);
		appId = AdOneOpne.appid;
		marketId = AdOneOpne.marketid;
		// Bound to the main looper, so messages and posted toasts run on the UI thread whichever
		// thread calls in.
		handler = new WallMessageHandler(this, Looper.getMainLooper());
		sendToTargetHandler(1);
	}

	/** 查询和购买请求的数据 */
	JSONObject getJosnDate() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("app_list_id", appId);
			// AdOneOpne.ti must already be set by an AdOneOpne constructor; a null ti throws a
			// NullPointerException here, which the JSONException catch does not stop.
			data.put("imei", AdOneOpne.ti.myIMEI);
			data.put("market_list_id", marketId);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** 没有网络或出错时返回 null，否则返回整个内容（去掉换行） */
	String fetchUrl(String url, Context context) {
		return JuZiAdRun.fetchUrl(url, context);
	}

	/** 交给主线程的 WallMessageHandler：1 查询物品，2 确认购买 */
	void sendToTargetHandler(int what) {
		handler.obtainMessage(what).sendToTarget();
	}

	/** 在主线程提示 */
	void hintBox(final String text) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	void startGoodsQuery() {
		new Thread(new GoodsQueryTask(this)).start();
	}

	/** 确认对话框：物品的价格和余额 */
	void readyPurchase() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("购买物品");
		builder.setMessage("购买该物品需要" + price + vbname + "\n你拥有" + vbname + "：" + balance);
		builder.setPositiveButton("购买", new BuyListener(this));
		builder.setNegativeButton("取消", new CancelClickListener(this));
		// Not cancelable, so the dialog ends only through the buy or cancel button.
		builder.setCancelable(false);
		alertDialog = builder.create();
		alertDialog.show();
	}
}
