/*
 * Writes debug messages under the "JuZiAD" log tag only while JuZiAd.Test is true; a null message
 * prints as "null".
 */
package com.dradalio.tool;

import android.util.Log;

import com.dradalio.main.JuZiAd;

/**
 * 调试日志, 只在调试开关(JuZiAd.AdTest)打开时输出
 */
public class Diary {
	public static void Out(String msg) {
		if (JuZiAd.Test) {
			Log.i("JuZiAD", String.valueOf(msg));
		}
	}
}
