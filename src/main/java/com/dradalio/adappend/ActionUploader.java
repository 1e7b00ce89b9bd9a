/*
 * Uploads one pending action record from a local database file on external storage to the ad
 * server, but only when a network is available. It deletes the record once the server accepts it.
 * It runs as a Runnable and stores both the database handle and the value it read in fields of the
 * AdOneOpne instance it was given.
 */
package com.dradalio.adappend;

import com.dradalio.main.AdManager;
import com.dradalio.main.Base64;
import com.dradalio.tool.Diary;
import com.dradalio.tool.JuZiAdDB5;
import com.dradalio.tool.ToolUtil;

import java.io.File;

final class ActionUploader implements Runnable {
	private AdOneOpne adOneOpne;

	ActionUploader(AdOneOpne adOneOpne) {
		this.adOneOpne = adOneOpne;
	}

	public final void run() {
		try {
			if (ToolUtil.isNet(AdOneOpne.context)) {
				File f = new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiDown.db");
				adOneOpne.db = new JuZiAdDB5(f);
				adOneOpne.pendingAction = adOneOpne.db.selectDone("act");
				Diary.Out("actdata ======" + adOneOpne.pendingAction + "=");

				// A null result or "0" means nothing is queued, so no request is sent and the
				// database is simply closed.
				if (adOneOpne.pendingAction != null && !adOneOpne.pendingAction.equals("0")) {
					// The action value is turned into JSON by getJosn5, Base64-encoded and
					// appended to the URL as a path segment.
					String requestUrl = AdOneOpne.httpurl + "/id/action/" + Base64.encode(adOneOpne.getJosn5(adOneOpne.pendingAction).toString().getBytes());
					String response = AdManager.getADService().sendRequest(requestUrl);
					Diary.Out("ActionRequest = " + response);
					// Only the exact reply "000" clears the stored "act" row; any other reply,
					// including null, keeps it for a later run.
					if ("000".equals(response)) {
						adOneOpne.db.delete("act");
					}
					Diary.Out("josn = " + requestUrl);

				}

				adOneOpne.db.closeDB();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
