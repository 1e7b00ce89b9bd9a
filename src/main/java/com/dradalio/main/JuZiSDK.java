/*
 * Static entry points that forward each call to another class, often just by constructing it;
 * wallSound only records its argument in the static wallsound field.
 */
package com.dradalio.main;

import android.app.Activity;
import android.content.Context;

import com.dradalio.adappend.AdOneOpne;
import com.dradalio.adappend.FullPage;
import com.dradalio.virtualgoods.main.Intigold;
import com.dradalio.virtualgoods.main.JuZiWall;
import com.dradalio.virtualgoods.main.JuziExpend;

/**
 * 聚仔SDK
 */
public class JuZiSDK {
	public static boolean wallsound;
	public static int juzigole = 339;
	/**
	 * 初始化
	 * @param context
	 */
	public static void initial(Context context){
		new AdOneOpne(context);
	}
	
	/**
	 * 设置开屏广告
	 * @param context
	 * @param appID
	 * @return
	 */
	public static JuZiAd playAD(Context context,int  appID){	
		// Returns the new JuZiAd, while stop, resume and destroy go through JuZiAd's static
		// methods rather than this instance.
		return new JuZiAd(context,appID);
	}
	
	/**
	 * 设置全屏广告
	 * @param context
	 */
	public static void adFull(Context context){	
		new FullPage(context);
	}
	
	/**
	 * 停止开屏广告
	 */
	public static void adStop(){	
		JuZiAd.AdStop();		
	}
	
	
	public static void adDestroyed(){
		JuZiAd.AdDestroyed();
	}
	
	/**
	 * 恢复开屏广告
	 */
	public static void adResume(){	
		JuZiAd.AdResume();
	}
	
	
	/**
	 * 设置广告墙是否有声音
	 * @param sound
	 */

    	public static void wallSound(boolean sound){
    		wallsound = sound;
    	}
    	
	public static void goodsWall(Activity activity){
		new Intigold(activity);
	}
	
	/**
	 *  获取广告所得金币数量 
	 * @return
	 */
	public static String getAdGold(){
		return JuziExpend.getAdGold();
	}

        public static void adWall(Context context){
		JuZiWall.setAdWall(context);
	}
	
	/**
	 * Both overloads pass the amount and id straight to JuziExpend; the second also hands over a
	 * Context.
	 */
	public static String toChangeMoney(int m,String id){
		return JuziExpend.toChangeMoney(m, id);
	}

	public static String toChangeMoney(Context context,int m,String id){
	    return JuziExpend.toChangeMoney(context,m, id);
	}
}
