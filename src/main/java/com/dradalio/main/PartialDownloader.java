/*
 * Downloads the ad body for service.adKey into db2 entirely in the constructor, on the caller's
 * thread, using the service's shared fields. A stored length of 0, or one not below fileLength,
 * restarts from the service's open connection; a partial one reopens the URL with a Range request
 * and appends. Reading stops between chunks once stopped is set, and the end closes db2 and
 * fetches fallbackUrl if set.
 */
package com.dradalio.main;

import com.dradalio.adappend.AdOneOpne;
import com.dradalio.tool.Diary;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 作用：下载广告图片，支持断点续传，并把已下载的部分保存到数据库
 */
final class PartialDownloader {
	private int offset = 0;

	public PartialDownloader(MyADService service) {
		offset = service.db2.selectLength(service.adKey);
		// Stored 12000 while the server now reports 10000 gives offset >= fileLength, so the body
		// is read again from byte 0.
		if (offset == 0 | offset >= service.fileLength) {
			Diary.Out("*************ChildThread********");
			try {
				service.inputStream = service.connection.getInputStream();
				byte[] temp = new byte[4096];
				ByteArrayOutputStream largest = new ByteArrayOutputStream();
				while (service.stopped == 0) {
					int read = service.inputStream.read(temp);
					if (read == -1)
						break;
					// Caps each write so the buffer never grows past fileLength, even if the body
					// is longer.
					int count = Math.min(read, service.fileLength - largest.size());
					if (count > 0) {
						largest.write(temp, 0, count);
					}
					byte[] data = largest.toByteArray();
					
					service.db2.select2(service.adKey);
					
					// After every chunk the row is replaced with the bytes so far, flagged 1 once
					// all fileLength bytes are present and 0 before that, so a later call can
					// resume.
					if (data.length == service.fileLength) {
						if (service.db2.select2(service.adKey) == null) {
							service.db2.save2(service.adKey, data.length,data, 1);
						} else {
							service.db2.delete2(service.adKey);
							service.db2.save2(service.adKey, data.length,data, 1);
						}
					} else {
						if (service.db2.select2(service.adKey) == null) {
							service.db2.save2(service.adKey, data.length,data, 0);
						} else {
							service.db2.delete2(service.adKey);
							service.db2.save2(service.adKey, data.length,data, 0);
						}
					}

					Diary.Out("is = " + data.length);
					if (data.length >= service.fileLength)
						break;
				}
				service.inputStream.close();
			} catch (Exception e) {
				Diary.Out(e.toString());
			} finally {
				if (service.connection != null)
					service.connection.disconnect();
			}
		} else {
			Diary.Out("*************ChildThread++********");
			HttpURLConnection conn = null;
			try {
				//变通性  接口代理测试
				if(AdOneOpne.ti.steyHttp==2){
					Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
					conn =(HttpURLConnection) new URL(service.adUrl).openConnection(proxy);
				}else if(AdOneOpne.ti.steyHttp==8){
					Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
					conn =(HttpURLConnection) new URL(service.adUrl).openConnection(proxy);
				}else{
					conn =(HttpURLConnection) new URL(service.adUrl).openConnection();
				}
			   
				
				conn.setConnectTimeout(5000);
				// The range end is fileLength itself, so one byte past the last index is
				// requested. The Math.min below trims any excess.
				conn.setRequestProperty("Range", "bytes="+ offset + "-" + service.fileLength);
				service.inputStream = conn.getInputStream();
				byte[] buffer = new byte[4096];
				byte[] old = service.db2.select2(service.adKey);
				ByteArrayOutputStream largest = new ByteArrayOutputStream();
				// fileLength 10000 with 4096 bytes stored sends Range bytes=4096-10000, seeds the
				// buffer with the 4096 old bytes, then appends up to 10000.
				largest.write(old, 0, Math.min(old.length, service.fileLength));

				while (true) {
					if (service.stopped != 0)
						break;
					service.readCount = service.inputStream.read(buffer);
					if (service.readCount == -1)
						break;
					Diary.Out("*************11111111111111111111111********");
					
					int count = Math.min(service.readCount, service.fileLength - largest.size());
					if (count > 0) {
						largest.write(buffer, 0, count);
					}
					byte[] data = largest.toByteArray();
					
					Diary.Out("*************222222222222222222222222222********");
					if (data.length == service.fileLength) {
						service.db2.delete2(service.adKey);
						service.db2.save2(service.adKey, data.length, data, 1);
					} else {
						service.db2.delete2(service.adKey);
						service.db2.save2(service.adKey, data.length, data, 0);
					}
					if (data.length >= service.fileLength)
						break;
				}

				service.inputStream.close();
			} catch (Exception e) {
				Diary.Out(e.toString());
			} finally {
				if (service.connection != null)
					service.connection.disconnect();
				if (conn != null)
					conn.disconnect();
			}
		}

		service.db2.closeDB();
		// getAdFullImage runs next on this same thread, under the same key, whether the download
		// finished or was stopped.
		if (service.fallbackUrl != null) {
			AdManager.getADService().getAdFullImage(service.fallbackUrl, service.adKey, service.context, null);
		}
	}
}
