/*
 * Finds the highest-versioned plugin jar in the plugin directory and runs a timed rescan schedule.
 * getNewestPluginName resets the version state, then feeds each jar name through getPluginName.
 * getPluginName parses the version after the last underscore with split and keeps any name newer
 * than the best so far. startScanNewPluginThread posts a runnable on a Handler that calls the
 * listener and reposts itself every 10 seconds until six rounds have run.
 */
package com.huawei.hiad.core.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.huawei.hiad.core.Constant;
import com.huawei.hiad.core.util.JuAdLog;

import java.io.File;

public class JuAdManager{
	private static final String TAG = "JuAdManager";
	private ScanNewPluginThread scanNewPluginThread;
	private Handler scanNewPluginHandler;
	private int scanCount = 0;//扫描的次数
	private static final int SCAN_TIME = 10000;//扫描的间隔
	private static final int SCAN_COUNT = 6;
	private IJuAdMgrListener juAdMgrListener;
	private boolean isThreadRun = false;
	private Context context;
	private String baseVersion ="1.0.0";
	private String newestPlugin = null;
	
	public  JuAdManager(Context context){
		this.context = context;
	}
	
	public void setJuAdMgrListener(IJuAdMgrListener juAdMgrListener){
		this.juAdMgrListener = juAdMgrListener;
	}
	
	/**
	 * 获取最新版本插件名字
	 * @return
	 */
	public String getNewestPluginName(){
		String result = null;
		if(context != null) {
			// Resetting here makes each call start from version 1.0.0. A jar at exactly 1.0.0 or
			// lower is never returned, and the result is null when no newer jar exists.
			baseVersion = "1.0.0";
			newestPlugin = null;
			result = null;
			String dstDirPath =  Constant.getPluginsPath(context);
			if (makeDir(dstDirPath)) {
				File dstDir = new File(dstDirPath);
				String fileName[] = dstDir.list();
				int dirLen = fileName.length;
				for (int i = 0; i < dirLen;  i++) {
					if (fileName[i].toLowerCase().contains(".jar")) {
						result = getPluginName(fileName[i]);
					}
				}
			}
			Log.i(TAG, "result = " + result);
		}
		
		return result;
	}
	
	public void startScanNewPluginThread(int delayMillis){
		scanCount = 0;
		isThreadRun = true;
		scanNewPluginThread = new ScanNewPluginThread();
		// new Handler() binds to the calling thread's Looper, so the runnable's run executes on
		// that thread. The runnable is posted, never started as a thread.
		scanNewPluginHandler = new Handler();
		scanNewPluginHandler.removeCallbacks(scanNewPluginThread);
		scanNewPluginHandler.postDelayed(scanNewPluginThread,delayMillis);
	}
	
	public void stopScanNewPluginThread(){
		if(scanNewPluginHandler != null && scanNewPluginThread != null) {
			scanNewPluginHandler.removeCallbacks(scanNewPluginThread);
			scanNewPluginThread.interrupt();
			scanNewPluginThread = null;
			scanNewPluginHandler = null;
			juAdMgrListener = null;
			scanCount = 0;
			isThreadRun = false;
			JuAdLog.i(TAG, "stopScanNewPluginThread");
		}
	}
	
	class ScanNewPluginThread extends Thread {

		@Override
		public void run() {
			// With delay d, the listener is called at d, d+10s, and so on up to d+50s. The sixth
			// round calls stopScanNewPluginThread, which also drops the listener.
			if(isThreadRun) {
				scanCount ++;
				
				if(juAdMgrListener != null) {
					juAdMgrListener.onRefreshPlugin();
				}
				
				if(scanCount < SCAN_COUNT) {
					startScanThread();
				} else {
					stopScanNewPluginThread();
				}
			}
			JuAdLog.i(TAG, "scanCount = " + scanCount);

			super.run();
		}

	}
	
	private void startScanThread() {
		if(scanNewPluginHandler != null && scanNewPluginThread != null) {
			scanNewPluginHandler.postDelayed(scanNewPluginThread,SCAN_TIME);
		}
	}
	
	/**
	 * 
	 * @param pluginName
	 */
	private String getPluginName(String pluginName) {
		// Compares part by part. For example, with 1.0.2 held, ad_1.1.0.jar gives version 1.1.0: 1
		// equals 1, then 1 beats 0, so it becomes the newest. Whatever happens, the newest name so
		// far is returned.
		if(pluginName == null || "".equals(pluginName)) {
			return newestPlugin;
		}
		String version = null;
		String nameWithoutSuffix = getPluginNameWithoutSuffixName(pluginName);
		int lastUnderscoreIndex = nameWithoutSuffix.lastIndexOf("_");
		if(lastUnderscoreIndex > -1) {
			version = nameWithoutSuffix.substring(lastUnderscoreIndex + 1, nameWithoutSuffix.length());
			String[] newVersionNum = split(version, ".", 3);
			String[] oldVersionNum = split(baseVersion, ".", 3);
			if((newVersionNum.length == oldVersionNum.length) == false) 
			{
				return newestPlugin;
			}
			for(int i = 0; i <newVersionNum.length; i ++){
				int oldVersionNumInt = Integer.valueOf(oldVersionNum[i]);
				int newVersionNumInt = Integer.valueOf(newVersionNum[i]);
				if( newVersionNumInt > oldVersionNumInt){
					baseVersion = version;
					newestPlugin = pluginName;
					break;
				} else if (newVersionNumInt < oldVersionNumInt) {
					break;
				}
			}
		}
		return newestPlugin;
	}
	
	private String[] split(String srcStr,String separator,int arrayLen) {
		String[] result = null;
		String rest = srcStr;
		if(rest == null || "".equals(rest) || separator == null) {
			return result;
		}
		result = new String[arrayLen];
		int index = -1;
		for(int i = 0; i < arrayLen; i ++) {
			index = rest.indexOf(separator);
			if(index > -1) {
				result[i] = rest.substring(0, index);
				rest = rest.substring(index + 1);
			} else {
				result[i] = rest;
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @param pluginName
	 * @return
	 */
	private String getPluginNameWithoutSuffixName(String pluginName) {
		String result = "";
		if(pluginName == null || "".equals(pluginName)) {
			return result;
		}
		// Cuts at the last dot, so ad_1.1.0.jar becomes ad_1.1.0.
		int lastDotIndex = pluginName.lastIndexOf(".");
		result = pluginName.substring(0, lastDotIndex);
		return result;
	}
	
	/**
	 * 
	 * @param dirPath
	 * @return
	 */
	private boolean makeDir(String dirPath) {
		boolean result = false;
		if(dirPath == null || "".equals(dirPath)) {
			return result;
		}
		File tmpDir = new File(dirPath);
		// mkdir creates only the last path level. A path that already exists counts as success.
		if(!tmpDir.exists()) {
			result = tmpDir.mkdir();
		}
		else {
			result = true;
		}
		return result;
	}
	
}
