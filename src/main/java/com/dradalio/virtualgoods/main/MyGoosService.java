/*
 * Fetches ad images through a JuZiAdDB4 cache, kept on the SD card at VendorAD/VendorGoods.db when
 * getSDPath reports a card and opened from the context alone otherwise. getFullAd first returns
 * the SD copy when selectfinde reports 1, else falls to getAdFullImage, which opens the URL to
 * learn its length and decodes the cached bytes when their stored length matches. On a mismatch
 * ImageDownloadThread downloads on this thread inside its constructor and the bitmap stays null,
 * so the first call for a new image returns null and a later call finds the cached copy. The
 * package-private fields are the state that download shares.
 */
package com.dradalio.virtualgoods.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dradalio.adappend.AdOneOpne;
import com.dradalio.tool.Diary;
import com.dradalio.tool.JuZiAdDB4;
import com.dradalio.tool.ToolUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 广告图片的下载与本地数据库缓存
 *
 */
public class MyGoosService {

	int bytesRead = 0;// 每次读取的字节数
	int contentLength;// 文件大小
	String imageUrl;// 记录文件的下载路径
	String imageKey;// 记录本地的key
	private URL url = null;
	HttpURLConnection connection = null;// 连接对象
	InputStream inputStream = null;// 保存连接对象的InputStream
	JuZiAdDB4 db = null;// 保存本地的数据库的对象；
	private JuZiAdDB4 fullAdDb = null;// 保存数据库的对象
	public Bitmap getAdFullImage(String http, String key, Context context) {
		Bitmap bitmap = null;
		// Nothing is fetched once icnplay is set, and null is returned.
		if(!TheAdVirtualGoods.icnplay){
		imageUrl = http;
		imageKey = key;
		contentLength = 0;
		try {
			url = new URL(http);
			if (AdOneOpne.ti.steyHttp == 2) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						"10.0.0.172", 80));
				connection = (HttpURLConnection) url.openConnection(proxy);
			} else if (AdOneOpne.ti.steyHttp == 8) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						"10.0.0.200", 80));
				connection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			
			connection.setConnectTimeout(5000);
			connection.connect();
			// 获取文件大小
			contentLength = connection.getContentLength();
			Diary.Out("nFileLength1 = "+contentLength);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed connect returns null without touching the cache.
			return bitmap;
		}
		// 判断SDcard文件是否存在，如果存在且已下载的文件长度与网络上的文件长度一致
		if (ToolUtil.getSDPath() == "null") {
			db = new JuZiAdDB4(context);
			if (db.selectLength3(key) == contentLength) {
				connection.disconnect();// 关闭连接对象，获取本地图片
				byte[] b = db.select3(key);
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			} else {
				new ImageDownloadThread(this).start();
			}
			db.closeDB();
		} else {
			File SDFile = new File(ToolUtil.getSDPath() + "/VendorAD/"
					+ "VendorGoods.db");
			db = new JuZiAdDB4(context, SDFile);
			if (db.selectLength3(key) == contentLength) {
				connection.disconnect();// 关闭连接对象，获取本地图片
				byte[] b = db.select3(key);
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			} else {
				Log.e("ToolUtil", "==== to1 ===");
				new ImageDownloadThread(this).start();
			}
			db.closeDB();
		}
	}
		return bitmap;
	}

	public Bitmap getFullAd(String iconUrl, String tag,Context context) {
		Bitmap bitmap = null;
		// This default icon URL is never fetched or cached; null is returned for it.
		if(iconUrl.equals("http://test.vendor.example/upload/virgood/icon/vgood.png")){
			
		}else{
		// 判断sd卡
		if (ToolUtil.getSDPath() != "null") {

			// 获取sd卡存储路径获取数据库DB对象
			File SDFile = new File(ToolUtil.getSDPath() + "/VendorAD/"+ "VendorGoods.db");
			fullAdDb = new JuZiAdDB4(context, SDFile);

			try {
				// Without an SD card this check is skipped and getAdFullImage handles both the
				// cache and the download.
				if (fullAdDb.selectfinde(tag) == 1) {
					byte[] b = fullAdDb.select3(tag);
					fullAdDb.closeDB();// 关闭数据库操作
					return BitmapFactory.decodeByteArray(b, 0, b.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Diary.Out("fulladimage++++++++++++++");
			fullAdDb.closeDB();// 关闭数据库操作
		}

		bitmap = getAdFullImage(iconUrl, tag, context);
		}
		return bitmap;
	}

}
