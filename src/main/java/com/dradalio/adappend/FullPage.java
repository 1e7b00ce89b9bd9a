/*
 * Opens the full-screen ad page in WebActivity: the wall parameters are serialised to JSON,
 * Base64-encoded into the path after /ad/featureva/, and passed as the responseURL extra.
 */
package com.dradalio.adappend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradalio.ad.WebActivity;
import com.dradalio.main.Base64;
import com.dradalio.tool.Diary;
import com.dradalio.virtualgoods.main.JuZiWall;

/**
 * 全屏广告: 在WebActivity中打开featureva页面(WebActivity把它当作全屏广告显示)
 */
public class FullPage {
	public FullPage(Context context) {
		String url = AdOneOpne.httpurl + "/ad/featureva/" + Base64.encode(JuZiWall.buildWallParams().toString().getBytes());
		Diary.Out("fullurl == " + url);
		Intent intent = new Intent();
		intent.setClass(context, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("responseURL", url);
		intent.putExtras(bundle);
		// A failure to start the activity is printed, not thrown to the caller.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
