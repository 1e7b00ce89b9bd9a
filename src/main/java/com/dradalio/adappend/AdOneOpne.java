/*
 * Initialises the SDK: reads the app and market ids from manifest meta-data, builds the device
 * info, and starts ActionUploader on its own thread. Ad state lives in static fields that WallAD,
 * FullPage and others read, so each new instance overwrites the values of the one before.
 */
package com.dradalio.adappend;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dradalio.main.JuZiInfo;
import com.dradalio.tool.JuZiAdDB5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK初始化: 读取应用的JUZI_APPID/MARKET_ID, 取得设备信息, 上传未上传的安装动作
 * 并保存各广告共用的状态
 */
public class AdOneOpne {
	/** 广告服务器地址, 每个请求都以它开头 */
	public static String httpurl = "http://www.vendor.example";
	public static String appid;
	public static String marketid;
	public static Context context;
	public static JuZiInfo ti;
	/** 广告是否在播放 */
	public static boolean adp;
	/** 已取得的广告列表(服务器的回复) */
	public static String adText;
	/** 下一条要显示的广告 */
	public static int adNum = 0;
	/** 所有广告已轮播一遍, 之后不再记录展示统计 */
	public static boolean onepensend;
	/** 下一条展示统计的位置 */
	public static int pvo = 0;

	JuZiAdDB5 db;
	String pendingAction;

	public AdOneOpne(Context ctx) {
		context = ctx;
		readIds(ctx);
		ti = new JuZiInfo(ctx);
		// The upload runs on a separate thread, so the constructor returns without waiting for the
		// network.
		new Thread(new ActionUploader(this)).start();
	}

	/** 从meta-data读取JUZI_APPID和MARKET_ID, 同JuZiAd */
	static void readIds(Context ctx) {
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// A missing JUZI_APPID throws here and the outer catch leaves appid as it was; a
			// missing MARKET_ID falls back to "juzi".
			appid = metaData.get("JUZI_APPID").toString();
			try {
				marketid = metaData.get("MARKET_ID").toString();
			} catch (Exception e) {
				marketid = "juzi";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 上传安装动作的请求数据 */
	JSONObject getJosn5(String action) {
		// Result shape: {"data":{"app_list_id":..,"market_list_id":..,"imei":..,"action":..}}.
		JSONObject json = new JSONObject();
		JSONObject joa = new JSONObject();
		try {
			json.put("app_list_id", appid);
			json.put("market_list_id", marketid);
			json.put("imei", ti.myIMEI);
			json.put("action", action);
			joa.put("data", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return joa;
	}
}
