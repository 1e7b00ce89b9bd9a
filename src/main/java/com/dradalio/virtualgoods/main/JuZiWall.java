/*
 * Opens the ad wall: buildWallParams nests the app id, IMEI and market id under a "data" key, and
 * setAdWall Base64-encodes that JSON into the path after /ad/wallva/ on httpurl and hands the URL
 * to WebActivity as "responseURL".
 */
package com.dradalio.virtualgoods.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradalio.ad.WebActivity;
import com.dradalio.adappend.AdOneOpne;
import com.dradalio.main.Base64;
import com.dradalio.main.JuZiSDK;
import com.dradalio.tool.Diary;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 对用户的处理，
 * 加载积分墙
 * 
 */ 
public class JuZiWall {

	/**
	 * 自适应创建号外和广告墙的json构建
	 * @return JSONObject 
	 * */
	public static JSONObject buildWallParams(){
		/*jsonObject初始化 */
			JSONObject jsonObject  = new JSONObject();
			// The outer object carries only the "data" entry; if a put throws, the exception is
			// swallowed and a partly filled object is returned.
			JSONObject json2 = new JSONObject();
		/*请求上送数据判断 */
		try {
			//构建自适应广告 JSON的数据格式
		    	jsonObject.put("app_list_id",AdOneOpne.appid);
		    	jsonObject.put("imei", AdOneOpne.ti.myIMEI);
		    	jsonObject.put("market_list_id", AdOneOpne.marketid);
		    	json2.put("data", jsonObject);
		    	
		} catch (JSONException e) {
		}
		//构建自适应广告 JSON的数据格式
		return  json2;
	}
	
    /**
     * 广告墙的加载
     * @param context 当前一个activity的上下文
     * @return 无
     * */
	public static void setAdWall(Context context){
			String conditions ="/ad/wallva/";
			String httpurl= AdOneOpne.httpurl + conditions;
			// The JSON text is turned into bytes with the platform default charset before Base64
			// and appended straight onto the path.
			String goleurl = httpurl+Base64.encode(buildWallParams().toString().getBytes());//http请求的线路
			Diary.Out("goleurl == "+goleurl);
			Intent intent = new Intent();
			intent.setPackage(null);
			intent.setClass(context, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("responseURL", goleurl);
			intent.putExtras(bundle);
			// If the activity cannot start, the exception is only printed and the caller is not
			// told.
			try{
				context.startActivity(intent);//打开广告墙页面
			if(JuZiSDK.wallsound==true)
			{
			}
			}catch(Exception e){
				//记录错误信息
				  e.printStackTrace();
				}
	}
	}
