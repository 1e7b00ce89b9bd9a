/*
 * On any message, whatever it holds, builds a new JuZiAdRun from the ad's context and JuZiAd's
 * static location and app id, then calls Destroy on AdManager's ad service.
 */
package com.dradalio.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 
作用:处理开屏广告的消息
类名:AdHandler
 */
 final class AdHandler extends Handler {
	private JuZiAd ad;

	/**
	 *作用:handle类的构造函数 
	 */
	public AdHandler(JuZiAd ad,Looper looper) {
		super(looper);
		this.ad = ad;
	}
	
	/**
	 *作用:handle类的消息传递函数 
	 */
	@Override
	public final void handleMessage(Message msg) {
		JuZiAd.runner = new JuZiAdRun(ad.ctx, JuZiAd.location,JuZiAd.appId);
		AdManager.getADService().Destroy();
	}
}
