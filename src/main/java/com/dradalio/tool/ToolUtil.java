/*
 * Small device checks: whether a network is connected, and where external storage is mounted.
 */
package com.dradalio.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class ToolUtil {
	/**
	 * 是否有可用的网络
	 */
	public static boolean isNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * SD卡路径; 没有SD卡时返回字符串"null"(调用处用==比较)
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		// Any state other than mounted, read-only included, counts as having no card.
		return "null";
	}
}
