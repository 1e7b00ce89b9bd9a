/*
 * Single shared service that fetches ad images and text over HTTP and caches image bytes in a
 * database on external storage or, without it, in an app-private one. getAd and getAdFullImage
 * connect first to learn the content length, return the cached bitmap when the stored length
 * matches, and otherwise hand the open connection and this instance's fields to a downloader,
 * returning null for that call. Downloaders read those shared fields and watch stopped, which
 * Destroy sets to end a download between reads.
 */
package com.dradalio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.dradalio.ad.WebActivity;
import com.dradalio.adappend.AdOneOpne;
import com.dradalio.tool.Diary;
import com.dradalio.tool.JuZiAdDB2;
import com.dradalio.tool.JuZiAdDB3;
import com.dradalio.tool.ToolUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

/**
 * 广告客户端服务实现
 */
public class MyADService implements IMyAD {
	/**
	 * Lazily creates the one instance; synchronized so two threads can't each create one.
	 */
	static synchronized MyADService getInstance() {
		if (instance == null) {
			instance = new MyADService();
		}
		return instance;
	}

	private static MyADService instance = null;
	private URL url;
	HttpURLConnection connection;
	InputStream inputStream;
	int readCount = 0;
	int fileLength;
	String response = null;
	String encoding = "utf-8";
	/**
	 * Set to 1 by Destroy and back to 0 when a fetch starts; volatile so a download loop on
	 * another thread sees the change between reads.
	 */
	volatile int stopped = 0;
	JuZiAdDB2 db2 = null;
	JuZiAdDB3 db3 = null;
	String adKey = null;
	String adUrl;
	Context context = null;
	private JuZiAdDB2 imageDb2 = null;
	private JuZiAdDB3 fullDb3 = null;
	/**
	 * When non-null, the URL PartialDownloader fetches next through getAdFullImage under the same
	 * key.
	 */
	String fallbackUrl = null;
	
	public MyADService(){
		this.url = null;
		this.connection = null;
		this.inputStream = null;
	}
	
	@Override
	public void Destroy() {
		stopped = 1;	
	}

	@Override
	public Bitmap getAd(String url, String key, Context context, String fallbackUrl) {
		Bitmap bitmap = null;
		
		// Compares keys by reference, so passing the same String object as last time returns null
		// at once with no network work.
		if (adKey != key) {
			stopped = 0;
			this.fallbackUrl = fallbackUrl;
			this.adUrl=url;
			this.adKey = key;
			this.context = context;
			fileLength = 0;
			try {
				this.url = new URL(url);
				//接口代理测试
				if(AdOneOpne.ti.steyHttp==2){
		   			Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
					connection = (HttpURLConnection) this.url.openConnection(proxy);
		   		}else if(AdOneOpne.ti.steyHttp==8){
		   			Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
					connection = (HttpURLConnection) this.url.openConnection(proxy);
		   		}else{
		   			connection = (HttpURLConnection) this.url.openConnection();
		   		}				
				connection.setConnectTimeout(5000);
				connection.connect();
				// -1 means the server sent no length; both -1 and 0 are treated below as no ad.
				fileLength = connection.getContentLength();
				Diary.Out("nFileLength1 = " + fileLength);
				if (fileLength == 0 | fileLength == -1)
					connection.disconnect();// 没有可读的内容, 将连接断开
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			// If connecting threw, fileLength is still 0 from the reset above, so network failures
			// also land here.
			if (fileLength == 0 | fileLength == -1) {
				JuZiAdRun.notadplayshu = 0;
			} else {
				// ToolUtil.getSDPath() returns the string "null" without external storage. In that case
				// the app-private database is used instead of the one on external storage.
				if (ToolUtil.getSDPath() == "null") {
					db2 = new JuZiAdDB2(context);
					//判断是否存在
					if (db2.selectLength(key) == fileLength) {
						connection.disconnect();// 将连接断开
						byte[] img = db2.select2(key);
						bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
					} else {
						new PartialDownloader(this);
					}
					db2.closeDB();
				} else {
					File file = new File(ToolUtil.getSDPath()+ "/JuZiAD/JuZiAD.db");
					db2 = new JuZiAdDB2(context, file);
					Diary.Out("db2 ="+db2.selectLength(key));
					if (db2.selectLength(key) == fileLength) {
						connection.disconnect();// 将连接断开
						byte[] img = db2.select2(key);
						bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
					} else {
						new PartialDownloader(this);
					}
					db2.closeDB();
				}
			}
		}

		return bitmap;
	}

	/**
	 * Checks only the external-storage cache; on a miss it goes through getAdFullImage, which
	 * connects again.
	 */
	@Override
	public Bitmap getFullAd(String url, String key, Context context) {
		if (ToolUtil.getSDPath() != "null") {
			File file = new File(ToolUtil.getSDPath()+ "/JuZiAD/JuZiAD.db");
			fullDb3 = new JuZiAdDB3(context, file);

			// 1 means a complete entry is stored for the key.
			if(fullDb3.selectfinde(key)==1){
				byte[] img = fullDb3.select3(key);
				fullDb3.closeDB();
				return BitmapFactory.decodeByteArray(img, 0, img.length);
			}else{
				fullDb3.closeDB();
			}
			
		}
		
		return AdManager.getADService().getAdFullImage(url, key, context, null);
			
	};

	/**
	 * 作用：获得本机的IP地址
	 * @return
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Diary.Out(ex.toString());
		}
		return null;
	}

	@Override
	public void setAdListener(Activity context, String actionType, String url,String adkey,String bsfileName, String fileName) {
		// 给广告设置动作
		if (context != null) {
			// Action "1" opens WebActivity with responseURL set to fileName when given, otherwise
			// to url.
			if (actionType.equals("1")) { // 打开广告网页
				
				getLocalIpAddress();
				if(fileName!=null){
					Intent intent = new Intent();
					intent.setPackage(null);
					intent.setClass(context, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("responseURL", fileName);
					intent.putExtras(bundle);
					try {
						context.startActivity(intent);// 在当前的activity开启新的activity
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}else{
					Intent intent = new Intent();
					intent.setPackage(null);
					intent.setClass(context, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("responseURL", url);
					intent.putExtras(bundle);
					try {
						context.startActivity(intent);// 在当前的activity开启新的activity
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(actionType.equals("3")){
				if(AdManager.getADService().getFullAd(url, adkey, context)==null){
					AdManager.getADService().setAdListener((Activity) this.context, "1", url, adkey, bsfileName, fileName);
				}
			}
		}
	}

	@Override
	public String sendRequest(String url) {
		adUrl=url;
		response = null;
		Diary.Out("sendRequest = "+url);
		// The fetch runs on its own thread, but join makes this call block until it ends; response
		// is still null if the fetch failed.
		Thread fetcher = new Thread(new ResponseFetcher(this, url));
		fetcher.start();
		try {
			fetcher.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Bitmap getimageAd(String url, String adkey, Context context,String bsfileName) {
		if (ToolUtil.getSDPath() != "null") {
			File file = new File(ToolUtil.getSDPath()+ "/JuZiAD/JuZiAD.db");
			imageDb2 = new JuZiAdDB2(context, file);

			// On a miss, bsfileName is passed to getAd as the fallback URL, so PartialDownloader
			// then fetches it through getAdFullImage under the same key.
			if(imageDb2.selectfinde(adkey)==1){
				byte[] img = imageDb2.select2(adkey);
				imageDb2.closeDB();
				return BitmapFactory.decodeByteArray(img, 0, img.length);
			}else{
				Diary.Out("fulladimage++++++++++++++");
				imageDb2.closeDB();
			}
			
		}
		
		return AdManager.getADService().getAd(url, adkey, context, bsfileName);
	}

	@Override
	public Bitmap getAdFullImage(String url, String key, Context context,String fallbackUrl) {
		Bitmap bitmap = null;
		stopped = 0;
		this.fallbackUrl = fallbackUrl;
		this.adUrl=url;
		this.adKey = key;
		this.context = context;
		fileLength = 0;
		try {
			this.url = new URL(url);
			//接口代理测试
			if(AdOneOpne.ti.steyHttp==2){
	   			Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
				connection = (HttpURLConnection) this.url.openConnection(proxy);
	   		}else if(AdOneOpne.ti.steyHttp==8){
	   			Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
				connection = (HttpURLConnection) this.url.openConnection(proxy);
	   		}else{
	   			connection = (HttpURLConnection) this.url.openConnection();
	   		}				
			connection.setConnectTimeout(5000);
			connection.connect();
			fileLength = connection.getContentLength();
			Diary.Out("nFileLength1 = " + fileLength);
			if (fileLength == 0 | fileLength == -1)
				connection.disconnect();// 没有可读的内容, 将连接断开
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (fileLength == 0 | fileLength == -1) {
			JuZiAdRun.notadplayshu = 0;
			
		} else {
			if (ToolUtil.getSDPath() == "null") {
				db3 = new JuZiAdDB3(context);				

				//判断是否存在
				if (db3.selectLength3(key) == fileLength) {
					connection.disconnect();// 将连接断开
					byte[] img = db3.select3(key);
					bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
				}else{
					new FullImageDownloader(this).start();
				}
				db3.closeDB();
			} else {
				File file = new File(ToolUtil.getSDPath()+ "/JuZiAD/JuZiAD.db");
				db3 = new JuZiAdDB3(context, file);
				
				if (db3.selectLength3(key) == fileLength) {
					connection.disconnect();// 将连接断开
					byte[] img = db3.select3(key);
					bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
				}else{
					Log.e("ToolUtil", "==== to1 ===");
					new FullImageDownloader(this).start();
				}
				db3.closeDB();
			}
		}

		return bitmap;
	}
}
