/*
 * Keeps one string of ad impression data in the private SharedPreferences file juzi_rms, under the
 * key scores.
 */
package com.dradalio.tool;

import android.content.Context;

/**
 * 广告展示统计的本地存储
 */
public class Rms {
	private static final String NAME = "juzi_rms";
	private static final String KEY = "scores";

	/** 没有保存过时返回"" */
	public static String loadScores(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY, "");
	}

	public static void saveScores(String scores, Context context) {
		// commit writes synchronously, so the value is stored when this returns.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(KEY, scores).commit();
	}
}
