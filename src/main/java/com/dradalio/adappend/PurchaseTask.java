/*
 * Sends a purchase request for wallAD.adKey and maps the server's reply code to a callback and a
 * message. The request {"data":{app_list_id, market_list_id, imei, vgood_id}} is Base64-encoded
 * into the URL path, and the reply is Base64-encoded JSON carrying "code" and "message". The
 * progress dialog is closed as soon as the fetch returns, before the reply is handled.
 */
package com.dradalio.adappend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dradalio.ad.WebActivity;
import com.dradalio.main.Base64;
import com.dradalio.tool.Diary;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseTask implements Runnable {

	 PurchaseTask(BuyListener buyListener, ProgressDialog progressDialog) {
		this.buyListener = buyListener;
		this.progressDialog = progressDialog;
	}

	private BuyListener buyListener;

	private final ProgressDialog progressDialog;

	public void run() {
		String responseURL,  buydate = null;

		JSONObject json = new JSONObject();
		JSONObject joa = new JSONObject();
		try {
			json.put("app_list_id", buyListener.wallAD.appId);
			json.put("market_list_id", buyListener.wallAD.marketId);
			json.put("imei", AdOneOpne.ti.myIMEI);
			json.put("vgood_id", buyListener.wallAD.adKey);

			joa.put("data", json);
		} catch (JSONException e1) {
		}
		responseURL = AdOneOpne.httpurl + "/id/goodtrad/" + Base64.encode(joa.toString().getBytes());
		String buyStr = buyListener.wallAD.fetchUrl(responseURL, buyListener.wallAD.context);
		try {
			if (buyStr != null && !buyStr.equals("")) {
				buydate = new String(Base64.decode(buyStr));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs only when a reply arrived; buydate can still be null here if decoding failed.
		if (buyStr != null) {
			Diary.Out("buydate =" + buydate);
		}
		progressDialog.cancel();
		try {
			if (buydate != null) {
				json = new JSONObject(buydate);
				// Codes "000", "003" and "001" all count as success and show the server's message.
				if (json.getString("code").equals("000")) {
					buyListener.wallAD.callback.success();
					buyListener.wallAD.hintBox(json.getString("message"));

				} else if (json.getString("code").equals("003")) {
					buyListener.wallAD.callback.success();
					buyListener.wallAD.hintBox(json.getString("message"));
				} else if (json.getString("code").equals("001")) {
					buyListener.wallAD.callback.success();
					buyListener.wallAD.hintBox(json.getString("message"));
				} else if (json.getString("code").equals("002")) {
					// Code "002" reports failure and opens WebActivity with uriPic, the purchase
					// URL set by the goods query, so the user can continue there.
					buyListener.wallAD.callback.defeated();

					Intent it = new Intent();
					it.setPackage(null);
					it.setClass(buyListener.wallAD.context, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("responseURL", buyListener.wallAD.uriPic);

					it.putExtras(bundle);
					buyListener.wallAD.hintBox(json.getString("message"));
					try {
						buyListener.wallAD.context.startActivity(it);
					} catch (Exception e) {

						e.printStackTrace();
					}
				} else {
					// Any other code shows the message without calling the callback.
					buyListener.wallAD.hintBox(json.getString("message"));
				}
			} else {
				// No usable reply at all: report failure and ask the user to buy again.
				buyListener.wallAD.callback.defeated();
				buyListener.wallAD.hintBox("购买失败，请重新购买");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
