/*
 * Background lookup of one virtual good for the wall. It builds a query URL and a purchase URL
 * from the same Base64-encoded JSON, fetches and decodes the query reply, then searches it for
 * wallAD.adKey. A good found for sale stores its price and posts message 2 to continue the
 * purchase; an owned good reports success; anything else reports failure. Results travel back only
 * through wallAD's fields, handler, callback and hint box.
 */
package com.dradalio.adappend;

import com.dradalio.main.Base64;
import com.dradalio.tool.Diary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GoodsQueryTask implements Runnable {
	private WallAD wallAD;

	GoodsQueryTask(WallAD wallAD) {
		this.wallAD = wallAD;
	}

	public final void run() {
		String url, response;
		if (AdOneOpne.ti == null) {// 数据为null,睡眠两秒等待其他程式的响应
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// After the two-second wait a new AdOneOpne is created from the wall's context; ti is
			// not checked again after that.
			if (AdOneOpne.ti == null) {
				new AdOneOpne(wallAD.context);
			}

		}
		// 查询url
		url = AdOneOpne.httpurl + "/ad/vgoodva/" + Base64.encode(wallAD.getJosnDate().toString().getBytes());
		// 购买url
		wallAD.uriPic = AdOneOpne.httpurl + "/ad/wallva/" + Base64.encode(wallAD.getJosnDate().toString().getBytes());
		response = wallAD.fetchUrl(url, wallAD.context);
		// hintText is reset first, so a failed fetch or decode leaves it null, which ends the task
		// after only closing the spinner.
		wallAD.hintText = null;
		try {
			if (response != null && !response.equals("")) {
				wallAD.hintText = new String(Base64.decode(response));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (wallAD.hintText == null) {
			if (wallAD.progressDialog != null)
				wallAD.progressDialog.cancel();
			return;
		}
		Diary.Out("addate = " + wallAD.hintText);
		int i = 0;
		try {
			JSONObject json = new JSONObject(wallAD.hintText);
			JSONArray owner = null;
			JSONArray josnarry = json.getJSONArray("data");
			wallAD.balance = json.getString("balance");
			wallAD.vbname = json.getString("vbname");
			// An empty balance string is stored as "0".
			if (wallAD.balance != null && wallAD.balance.equals(""))
				wallAD.balance = "0";
			for (i = 0; i < josnarry.length(); i++) {
				JSONObject json1 = (JSONObject) josnarry.get(i);
				// The first vgid match in "data" wins and returns before the "owner" list is read.
				if (wallAD.adKey.equals(json1.getString("vgid"))) {
					wallAD.price = json1.getString("price");
					wallAD.sendToTargetHandler(2);
					wallAD.progressDialog.cancel();
					return;
				}
			}
			// 已购买的物品
			owner = json.getJSONArray("owner");
			for (i = 0; i < owner.length(); i++) {
				JSONObject json1 = (JSONObject) owner.get(i);
				if (wallAD.adKey.equals(json1.getString("vgid"))) {
					wallAD.callback.success();
					wallAD.hintBox("该物品已经购买");
					wallAD.progressDialog.cancel();
					return;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when neither list holds the key, or when parsing fails, for example because
		// "owner" is missing.
		wallAD.callback.defeated();
		wallAD.progressDialog.cancel();
		wallAD.hintBox("没有找到该物品");
	}
}
