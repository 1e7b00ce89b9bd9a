/*
 * Contract of the ad client service: fetch banner, full-screen and image ads as bitmaps by URL and
 * key, attach click actions to an activity, send a request, and stop downloads.
 */
package com.dradalio.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * 广告客户端服务接口(由AdManager.getADService()取得)
 */
public interface IMyAD {
	/** 停止正在进行的图片下载 */
	void Destroy();

	Bitmap getAd(String url, String key, Context context, String fallbackUrl);

	Bitmap getFullAd(String url, String key, Context context);

	void setAdListener(Activity context, String actionType, String url, String adkey, String bsfileName, String fileName);

	String sendRequest(String url);

	Bitmap getimageAd(String url, String adkey, Context context, String bsfileName);

	Bitmap getAdFullImage(String url, String key, Context context, String fallbackUrl);
}
