/*
 * Public configuration and lifecycle entry point for banner ads. Creating an instance reads the
 * app id and market id from manifest metadata, records the gravity as a location name, starts its
 * own handler thread and sends an empty message to AdHandler to begin playback. Display options
 * live in static fields shared by every instance, and the latest instance is kept in jz. AdStop
 * and AdDestroyed tear down the current view and clear AdOneOpne.adp; AdResume sets adp again and
 * restarts play after a delay.
 */
package com.dradalio.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;

import com.dradalio.ad.AdConst;
import com.dradalio.ad.AdView;
import com.dradalio.adappend.AdOneOpne;

public class JuZiAd {
	public static float size = 15;// default 15f
	public static int Color = AdConst.COLOR_WHITE_CLARITY;
	static JuZiAdRun runner;
	public static Drawable drawable = null;
	public static int resid = 0;
	/**
	 * Pause before each play, in milliseconds; setSpacedDisplay converts seconds into this value.
	 */
	public static int Timestep;
	public static int time = 15;// default 15
	/**
	 * True until AdPlay posts its first replay; it selects which play path AdManager takes.
	 */
	public static boolean times = true;
	public static int TextColor = 0xFF000000;
	public static int TextShadow = 0xFF000000;
	public static float radius = 0;
	public static float dx = 0;
	public static float dy = 0;
	public static boolean Test = false;
	Context ctx;// context Object
	public static JuZiAd jz;
	public static int location;
	public static String locations;
	public static boolean playling;
	private HandlerThread handlerThread;
	public AdHandler myHandler;

	public static String appId;
	public static String marketid;

	public JuZiAd(Context context, int location) {
		// These AdOneOpne values stay in place if the metadata lookup fails.
		appId = AdOneOpne.appid;
		marketid = AdOneOpne.marketid;
		try {
			// 直接得到appid
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// A missing JUZI_APPID throws here and skips the MARKET_ID read, so both ids keep the
			// AdOneOpne defaults.
			appId = metaData.get("JUZI_APPID").toString();
			try {
				marketid = metaData.get("MARKET_ID").toString();
			} catch (Exception e) {
				// A missing MARKET_ID alone falls back to "juzi".
				marketid = "juzi";
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		AdOneOpne.adp = true;
		jz = this;
		ctx = context;
		// Top\Bottom\Center\RIGHT_BOTTOM\LEFT_BOTTOM\RIGHT_TOP\LEFT_TOP
		JuZiAd.location = location;

		// Only the seven listed gravities get a name; any other value, such as LEFT by itself,
		// leaves locations null.
		switch (location) {
		// 中间
		case Gravity.CENTER:
			locations = "CENTER";
			break;
		// 顶部
		case Gravity.TOP:
			locations = "TOP";
			break;
		// 底部
		case Gravity.BOTTOM:
			locations = "BOTTOM";
			break;
		// 左上
		case (Gravity.TOP | Gravity.LEFT):
			locations = "LEFT_TOP";
			break;

		// 右上
		case (Gravity.TOP | Gravity.RIGHT):
			locations = "RIGHT_TOP";
			break;
		// 左下
		case (Gravity.BOTTOM | Gravity.LEFT):
			locations = "LEFT_BOTTOM";
			break;
		// 右下
		case (Gravity.BOTTOM | Gravity.RIGHT):
			locations = "RIGHT_BOTTOM";
			break;
		default:
			locations = null;

		}

		this.handlerThread = new HandlerThread("JuZiAD_thread");
		this.handlerThread.start();

		// JuZiAdPlay takes this thread's Looper, so the thread must already be started.
		JuZiAdPlay();

	}

	public static void AdDestroyed() {
		if (runner != null)
			runner.destotyWM();
		AdManager.getADService().Destroy();
		AdOneOpne.adp = false;
		AdView.AdViewDestroyed();
	}

	public static void AdResume() {

		// Acts only when play was stopped; calling it while ads are running does nothing.
		if (!AdOneOpne.adp) {
			AdOneOpne.adp = true;

			// Both values must be non-null; non-short-circuit & evaluates both.
			if (runner != null & JuZiAdRun.jar != null) {
				final HandlerThread handlerThread = new HandlerThread("juziadend_thread");
				handlerThread.start();

				Handler myHandler = new Handler(handlerThread.getLooper());
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						// On a fresh thread: wait 6 s, copy the shared device info, destroy the
						// old view, then run AdResumeTask directly on this thread.
						try {
							Thread.sleep(6000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						JuZiAdRun.ti = AdOneOpne.ti;
						JuZiAdRun.jar.destotyWM();
						new AdResumeTask().run();

					}

				});

			}
		}
	}

	public static void AdStop() {
		// Same teardown steps as AdDestroyed.
		if (runner != null)
			runner.destotyWM();
		AdManager.getADService().Destroy();

		AdOneOpne.adp = false;
		AdView.AdViewDestroyed();
	}

	/** 调试开关, 默认为关闭 */

	public void AdTest(boolean Test) {
		// Writes the static Test flag through the instance, so it applies to all instances.
		this.Test = Test;
	}

	/** 发送消息开始播放广告 */
	public void JuZiAdPlay() {
		myHandler = new AdHandler(this, this.handlerThread.getLooper());
		myHandler.obtainMessage().sendToTarget();

	}

	/** 设置每条广告显示的时间 */
	public void setAbDisplayTime(int displaytime) {
		// Values of 10 or less become 10; for example, 5 gives 10 and 12 stays 12.
		time = (displaytime > 10) ? displaytime : 10;
	}

	public void setBackgroundColor(int backgroundColor) {
		Color = backgroundColor;
	}

	public void setBackgroundDrawable(Drawable pic) {
		drawable = pic;
	}

	public void setBackgroundResource(int resId) {
		resid = resId;
	}

	public void setNotPlayCancel(boolean Cancel) {
		playling = Cancel;
	}

	public void setShadowLayer(float radius, float dx, float dy, int shadowColor) {
		TextShadow = shadowColor;
		this.radius = radius;
		this.dx = dx;
		this.dy = dy;
	}

	/** 设置广告的间隔显示时间(秒) */
	public void setSpacedDisplay(int timestep) {
		// Seconds to milliseconds; for example, 3 becomes 3000.
		Timestep = timestep * 1000;
	}

	public void setTextColor(int textColor) {
		this.TextColor = textColor;
	}

	public void setTextSize(float textSize) {
		size = textSize;
	}

}
