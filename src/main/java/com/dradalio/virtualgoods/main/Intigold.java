/*
 * Starts the virtual goods store as an activity for a result. It passes the app id the SDK holds.
 * The caller receives the result under the request code JuZiSDK.juzigole.
 */
package com.dradalio.virtualgoods.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradalio.adappend.AdOneOpne;
import com.dradalio.main.JuZiSDK;

/**
 * 打开虚拟物品商店，商店退出时以 JuZiSDK.juzigole 返回已购物品的数量
 */
public class Intigold {

	public Intigold(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, TheAdVirtualGoods.class);
		Bundle bundle = new Bundle();
		// AdOneOpne.appid is read at the moment of construction, so the store gets whatever value
		// has been set by then.
		bundle.putString("appid", AdOneOpne.appid);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, JuZiSDK.juzigole);
	}
}
