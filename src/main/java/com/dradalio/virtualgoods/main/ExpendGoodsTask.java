/*
 * Reports the owned goods counts to the server through JuziExpend.ExpendGoods, then finishes the
 * TheAdVirtualGoods screen with a result Intent keyed by goods id. Both the request and the result
 * walk the parallel arrays ownerIds, ownerCounts and ownerMaxNums up to ownerCount, so those
 * arrays must be filled and at least that long before run. The progress dialog passed in is
 * cancelled once the reply is in.
 */
package com.dradalio.virtualgoods.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dradalio.main.JuZiSDK;
import com.dradalio.tool.Diary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ExpendGoodsTask implements Runnable {

	private final ProgressDialog dialog;
	private TheAdVirtualGoods theA;
	ExpendGoodsTask(TheAdVirtualGoods goods,ProgressDialog dialog) {
		theA = goods;
		this.dialog = dialog;
	}

	public final void run() {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < theA.ownerCount; i++) {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("vgood_id", theA.ownerIds[i]);
				// An item whose max is "1" is always sent with scnt "0"; otherwise a null count is
				// sent as "0" too. Example: max "5" and count "3" gives scnt "3".
				if (theA.ownerMaxNums[i].equals("1")) {
					jsonObject2.put("scnt", "0");
				}else {
					jsonObject2.put("scnt", theA.ownerCounts[i]==null?"0":theA.ownerCounts[i]);
				}
				
				array.put(i, jsonObject2);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String send = JuziExpend.ExpendGoods(array);
		Intent in = new Intent();
		Bundle bundle = new Bundle();
		Diary.Out("send  = "+send);
		// Only the exact reply "succ" counts as success, and then each id maps to its count. Any
		// other reply, including "Error:linkexceptional", maps ids with max "1" to "1" and all
		// others to "0".
		if (send.equals("succ")) {
			for (int i = 0; i < theA.ownerCount; i++) {
				bundle.putString("" + theA.ownerIds[i],theA.ownerCounts[i]==null?"0":theA.ownerCounts[i]);
			}
		} else {
			for (int i = 0; i < theA.ownerCount; i++) {
				bundle.putString("" + theA.ownerIds[i],theA.ownerMaxNums[i]!=null?theA.ownerMaxNums[i].equals("1")?"1":"0":"0");
			}
		}
		if (dialog != null) {
			dialog.cancel();
		}
		in.putExtras(bundle);
		theA.activity.setResult(JuZiSDK.juzigole, in);
		// icnplay is set before finish; the read loops in ImageDownloadThread check this flag and
		// stop once it is true.
		TheAdVirtualGoods.icnplay = true;
		theA.finish();
	}
}
