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
				adOneOpne.appCache = adOneOpne.db.selectDone("act");
				Diary.Out("actdata ======" + adOneOpne.appCache + "=");

				if (adOneOpne.appCache != null && !adOneOpne.appCache.equals("0")) {
					String repodate = null;

					repodate = AdOneOpne.httpurl + "/id/action/" + Base64.encode((adOneOpne.getJosn5(adOneOpne.appCache)).toString().getBytes());
					String response = AdManager.getADService().sendRequest(repodate);
					Diary.Out("ActionRequest = " + response);
					if ("000".equals(response)) {
						adOneOpne.db.delete("act");
					}
					Diary.Out("josn = " + repodate);

				}

				adOneOpne.db.closeDB();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
