/*
 * Gathers device, network and screen details once, in the constructor, into public fields that
 * callers read afterwards. The network name is turned into the integer code steyHttp, and the
 * screen size is read through the context, which therefore must be an Activity.
 */
package com.dradalio.main;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dradalio.tool.Diary;
import com.dradalio.tool.ToolUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

/**
 * 作用：自动获取客户端软件运行所需基本参数
 */
public class JuZiInfo {
	private Context appContext;// 程序运行的上下文
	public String myIMEI;// 手机的唯一串号
	public String myIMSI;// 手机的用户识别码
	public String model;// 手机型号
	public String brand;// 手机制造商
	public String release;// 安卓版本
	public String sdk;// 安卓版本对应序号
	public String netIP;// 手机获取到内网的IP地址
	public String startTime;// 程序启动时间
	public String netType;//获取网络名字
	public int defaultNet;// 是否有网络
	public String language;  //language
	public String strOpt;//屏分辨率
	public int steyHttp;// 网络接入点类型编号
	
	public JuZiInfo(Context context) {
		this.appContext = context;
		this.startTime = getAppTime();
		this.release = android.os.Build.VERSION.RELEASE;
		this.sdk = android.os.Build.VERSION.SDK;
		this.brand = android.os.Build.BRAND;
		this.model = android.os.Build.MODEL;
		this.netIP = getLocalIpAddress();
		Diary.Out("========INFO1=================");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.myIMEI = tm.getDeviceId();// 由设备管理器获取IMEI（需要“READ_PHONE_STATE”权限）
		// If the telephony service gives no device id, the ANDROID_ID setting is used in its
		// place; if that lookup throws, myIMEI stays null.
		if(myIMEI==null){
			try{
				myIMEI = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		try{
			this.myIMSI=tm.getSubscriberId();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		Diary.Out("========INFO2=================");

		// Runs only with a connection; otherwise netType stays null, and defaultNet and steyHttp
		// keep their default 0.
		if(ToolUtil.isNet(appContext)){
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			Diary.Out("========INFO3=================");
			if(info.getTypeName().equals("WIFI")){
				this.netType="wifi";
			}else{					
				try{
					// The extra info is lowercased; when it is null the exception is caught and
					// netType gets the placeholder string below.
					this.netType=info.getExtraInfo().toLowerCase();					
				}catch(Exception e){
					e.printStackTrace();
					this.netType="未知";
				}
			}
		
			// Maps the name to a code: extra info "CMWAP" becomes "cmwap" and steyHttp 2, wifi
			// gives 0, and any unlisted name, the placeholder included, leaves -1.
			String netType=this.netType;
			steyHttp = -1;
			if (netType != null) {
				netType = netType.toLowerCase().trim();
				if (netType.length() != 0) {
					if(netType.equals("wifi")){
						steyHttp = 0;
					} else if (netType.equals("cmnet")) {
						steyHttp = 1;
					} else if (netType.equals("cmwap")) {
						steyHttp = 2;
					} else if (netType.equals("uninet")) {
						steyHttp = 3;
					} else if (netType.equals("uniwap")) {
						steyHttp = 4;
					} else if (netType.equals("3gnet")) {
						steyHttp = 5;
					} else if (netType.equals("3gwap")) {
						steyHttp = 6;
					} else if (netType.equals("ctnet")) {
						steyHttp = 7;
					} else if (netType.equals("ctwap")) {
						steyHttp = 8;
					} else if (netType.equals("internet")) {
						steyHttp = 9;
					}
				}
			}
			defaultNet = 1;
		}
		
		this.language=java.util.Locale.getDefault().getLanguage();
		
		Diary.Out("========INFO4=================");
		DisplayMetrics dm;  
		dm = new DisplayMetrics();  
		// Width 720 and height 1280 give strOpt "720*1280".
		getContext().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		this.strOpt=dm.widthPixels+"*"+dm.heightPixels;
		Diary.Out("========INFO5=================");
	}

	/**
	 * 作用：获取系统当前时间
	 * @return
	 */
	public String getAppTime() {
		Date d = new Date();
		long l = d.getTime();
		return String.valueOf(l).substring(0, 10);
	}

	/**
	 * Casts without checking, so a non-Activity context throws ClassCastException at the
	 * constructor's last step, after the other fields are set.
	 */
	public Activity getContext() {
		return (Activity)appContext;
	}

	/**
	 * Returns the first non-loopback address in interface and address enumeration order, possibly
	 * IPv6, or null when none exists or the list can't be read.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("LOG_TAG", ex.toString());
		}
		return null;
	}
}
