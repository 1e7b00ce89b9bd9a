/*
 * Runs off the UI thread once a purchase is confirmed. It sends the selected good's id to the
 * server, reads back a message and closes the progress dialog. It then shows the message and
 * switches the page back to state 1.
 */
package com.dradalio.virtualgoods.main;

import android.app.ProgressDialog;

import com.dradalio.adappend.AdOneOpne;
import com.dradalio.main.Base64;
import com.dradalio.tool.Diary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买选中的物品（/id/goodtrad/），提示服务器的消息，然后重新加载列表
 */
final class ProcessTask implements Runnable {
	private ProcessClickListener listener;
	private final ProgressDialog dialog;

	ProcessTask(ProcessClickListener listener, ProgressDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	public final void run() {
		// The selected good comes from goods.selectedIndex as it stands when run starts, not when
		// the task was created.
		TheAdVirtualGoods goods = listener.theA;
		JSONObject json = new JSONObject();
		JSONObject joa = new JSONObject();
		try {
			json.put("app_list_id", AdOneOpne.appid);
			json.put("market_list_id", AdOneOpne.marketid);
			json.put("imei", AdOneOpne.ti.myIMEI);
			json.put("vgood_id", goods.goodsIds[goods.selectedIndex]);
			// The fields are wrapped under "data", so the server receives {"data":{app_list_id,
			// market_list_id, imei, vgood_id}}.
			joa.put("data", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The wrapper's JSON text is turned into bytes with the platform charset and
		// Base64-encoded. The result is appended to the path as the last segment.
		String url = AdOneOpne.httpurl + "/id/goodtrad/" + Base64.encode(joa.toString().getBytes());
		String response = TheAdVirtualGoods.requestText(goods, url);
		// This is the fallback text. It is kept when the response is null or empty, or when
		// decoding or parsing throws.
		String message = "购买失败，请重新购买";
		try {
			if (response != null && !response.equals("")) {
				// The reply body is itself Base64. It decodes to JSON whose "message" field is the
				// text shown to the user.
				String buydate = new String(Base64.decode(response));
				Diary.Out("buydate =" + buydate);
				message = new JSONObject(buydate).getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is cancelled on every path, including a failed request, before the hint is
		// posted.
		dialog.cancel();
		TheAdVirtualGoods.postHint(goods, message);
		TheAdVirtualGoods.changeState(goods, 1);
	}
}
