/*
 * When a package is installed, adds the app id of the current download task (Downloader.listnmber)
 * to the comma-separated "act" row in JuZiDown.db, to be uploaded later.
 */
package com.dradalio.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 下载的应用交给安装程序后注册: 应用装好时把该任务的应用id记为待上传的安装动作("act"行),
 * 下次初始化时由ActionUploader上传
 */
public class AddPackage extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing is recorded without an SD card, since the task list lives there.
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || ToolUtil.getSDPath() == "null")
			return;
		String packageName = intent.getData().getSchemeSpecificPart();
		Diary.Out("PACKAGE_ADDED = " + packageName);
		JuZiAdDB5 db = new JuZiAdDB5(new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiDown.db"));
		String dzid = db.selectAppid(Downloader.listnmber + "");
		// 还没上传的动作用逗号连起来; "0"表示没有要上传的
		String act = db.selectDone("act");
		// Example: act "12" and dzid "34" give "12,34"; an act of null or "0" is replaced by dzid.
		if (act == null || act.equals("0"))
			act = dzid;
		else if (dzid != null && !dzid.equals("0"))
			act = act + "," + dzid;
		// save always inserts, so the old row is deleted first to keep a single act row.
		db.delete("act");
		db.save("act", 0, packageName, db.selectUrl(Downloader.listnmber + ""), act, dzid);
		db.closeDB();
	}

}
