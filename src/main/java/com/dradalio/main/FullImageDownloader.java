/*
 * Downloads a full-screen ad image on its own thread into the juziad3 table, resuming from the
 * bytes already stored. It copies the connection, URL, key, length and context from MyADService
 * when built, and polls service.stopped, so a non-zero value ends the loop after the current
 * block. After each block the whole buffer so far is written back, with status 1 once it reaches
 * fileLength.
 */
package com.dradalio.main;

import android.content.Context;

import com.dradalio.adappend.AdOneOpne;
import com.dradalio.tool.Diary;
import com.dradalio.tool.JuZiAdDB3;
import com.dradalio.tool.ToolUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 作用：在子线程中下载全屏广告图片到JuZiAdDB3，支持断点续传（同PartialDownloader）
 * 使用自己打开的数据库，因为getAdFullImage启动本线程后就关闭了它的db3
 */
final class FullImageDownloader extends Thread {
	private final MyADService service;
	private final HttpURLConnection connection;
	private final String adUrl;
	private final String adKey;
	private final int fileLength;
	private final Context context;

	FullImageDownloader(MyADService service) {
		this.service = service;
		connection = service.connection;
		adUrl = service.adUrl;
		adKey = service.adKey;
		fileLength = service.fileLength;
		context = service.context;
	}

	@Override
	public void run() {
		JuZiAdDB3 db;
		if (ToolUtil.getSDPath() == "null") {
			db = new JuZiAdDB3(context);
		} else {
			db = new JuZiAdDB3(context, new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiAD.db"));
		}
		int offset = db.selectLength3(adKey);
		HttpURLConnection conn = connection;
		try {
			ByteArrayOutputStream largest = new ByteArrayOutputStream();
			// Example: fileLength 10000 with 4096 bytes stored: the given connection is dropped, a
			// new one asks for bytes=4096-10000, and the stored 4096 bytes go first in the buffer.
			// With nothing stored, or a stored length at or past fileLength, the service's
			// connection is read from its start.
			if (offset != 0 && offset < fileLength) {
				// 续传: 先放入已保存的部分, 再请求其余的字节
				connection.disconnect();
				// steyHttp values 2 and 8 each select a fixed HTTP proxy on port 80; any other
				// value connects directly.
				if (AdOneOpne.ti.steyHttp == 2) {
					conn = (HttpURLConnection) new URL(adUrl).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
				} else if (AdOneOpne.ti.steyHttp == 8) {
					conn = (HttpURLConnection) new URL(adUrl).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80)));
				} else {
					conn = (HttpURLConnection) new URL(adUrl).openConnection();
				}
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Range", "bytes=" + offset + "-" + fileLength);
				byte[] old = db.select3(adKey);
				largest.write(old, 0, Math.min(old.length, fileLength));
			}
			InputStream in = conn.getInputStream();
			byte[] temp = new byte[4096];
			while (service.stopped == 0 && largest.size() < fileLength) {
				int read = in.read(temp);
				if (read == -1)
					break;
				// Bytes past fileLength are dropped, so the buffer never grows beyond it.
				largest.write(temp, 0, Math.min(read, fileLength - largest.size()));
				byte[] data = largest.toByteArray();
				db.save3(adKey, data.length, data, data.length == fileLength ? 1 : 0);
			}
			in.close();
		} catch (Exception e) {
			// An exception ends the download quietly; the rows saved so far stay for the next
			// resume, and the finally block closes the connection and the database either way.
			Diary.Out(e.toString());
		} finally {
			conn.disconnect();
			db.closeDB();
		}
	}
}
