/*
 * Downloads an image into the JuZiAdDB4 store of a MyGoosService, using the db, imageKey,
 * imageUrl, contentLength and connection fields that getAdFullImage prepared. When the store holds
 * a partial copy shorter than contentLength, a second connection asks for the rest with a Range
 * header and appends it to the stored bytes; otherwise the already open connection is read from
 * the start. After each chunk the whole prefix so far is rewritten under the key with status 1 if
 * complete or 0 if not, so a stopped run leaves a copy to resume from. The work happens in the
 * constructor, on the caller's thread.
 */
package com.dradalio.virtualgoods.main;

import com.dradalio.adappend.AdOneOpne;
import com.dradalio.tool.Diary;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

final class ImageDownloadThread extends Thread {

		// 记录本地文件长度
		private int nFileLengthDB = 0;

		// 下载在构造函数中同步执行
		public ImageDownloadThread(MyGoosService myGoosService) {
			nFileLengthDB = myGoosService.db.selectLength3(myGoosService.imageKey);// 获得本地文件长度
			// A stored length of 0 means nothing cached, and a length at or above contentLength
			// skips resuming; both take the full download below. Example: 3000 of 10000 bytes
			// stored sends Range bytes=3000-10000.
			if (nFileLengthDB != 0&&nFileLengthDB < myGoosService.contentLength) {
				Diary.Out("*************wwwwwwChildThread1++********");
				//开启新的连接任务向服务器申请
				HttpURLConnection connectionT = null;
				try {
					// steyHttp values 2 and 8 each route through their own fixed HTTP proxy on
					// port 80; any other value connects directly.
					if (AdOneOpne.ti.steyHttp == 2) {
						Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
								"10.0.0.172", 80));
						connectionT = (HttpURLConnection) new URL(
								myGoosService.imageUrl).openConnection(proxy);
					} else if (AdOneOpne.ti.steyHttp == 8) {
						Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
								"10.0.0.200", 80));
						connectionT = (HttpURLConnection) new URL(
								myGoosService.imageUrl).openConnection(proxy);
					}else {
						connectionT = (HttpURLConnection) new URL(
								myGoosService.imageUrl).openConnection();
					}
					
					connectionT.setConnectTimeout(5000);
					connectionT.setReadTimeout(5000);
					connectionT.setRequestProperty("Range","bytes=" + nFileLengthDB + "-"+ myGoosService.contentLength);
					myGoosService.inputStream = connectionT.getInputStream();

					byte[] temp = new byte[1024 * 4];
					// The stored prefix is copied into a buffer sized to contentLength, and j
					// marks where the next received byte goes; a stored copy longer than the
					// buffer is cut to fit.
					byte[] tempS = myGoosService.db.select3(myGoosService.imageKey);
					byte[] tempF = new byte[myGoosService.contentLength];
					int j = 0;
					j = Math.min(tempS.length, tempF.length);
					for (int i = 0; i < j; i++)
						tempF[i] = tempS[i];
					//开始边下载边写入数据库
					while (!TheAdVirtualGoods.icnplay
							&& (myGoosService.bytesRead = myGoosService.inputStream.read(temp)) != -1) {
						// A chunk that would overrun the buffer ends the loop without being
						// written, so the store never holds more than contentLength bytes.
						if (myGoosService.bytesRead > tempF.length - j) {
							break;
						}
						for (int i = 0; i < myGoosService.bytesRead; i++) {
							tempF[j] = temp[i];
							j++;
						}
						// The row is replaced on every chunk by a fresh copy of the first j bytes;
						// with full 4096-byte reads of a 10000-byte image it is rewritten at 4096,
						// 8192 and 10000 bytes, the last with status 1.
						byte[] data = new byte[j];
						for (int i = 0; i < j; i++)
							data[i] = tempF[i];
						Diary.Out("is = "+data.length);
						//判断数据是否下载完整如果完整修改数据库status状态为1完整
						if (data.length == myGoosService.contentLength) {
							myGoosService.db.delete3(myGoosService.imageKey);
							myGoosService.db.save3(myGoosService.imageKey,data.length, data, 1);
						} else {
							myGoosService.db.delete3(myGoosService.imageKey);
							myGoosService.db.save3(myGoosService.imageKey, data.length,data, 0);
						}
					}
					myGoosService.inputStream.close();
				} catch (Exception e) {
					Diary.Out(e.toString());
				} finally {
					// The connection opened by getAdFullImage is closed here as well, since this
					// branch read from connectionT instead.
					if (myGoosService.connection != null)
						myGoosService.connection.disconnect();
					if (connectionT != null)
						connectionT.disconnect();
				}

			} else {

				try {
					//开启写入服务边下载边写入
					myGoosService.inputStream = myGoosService.connection.getInputStream();
					Diary.Out("*************wwwwwwChildThread1********");
					byte[] temp = new byte[1024 * 4];
					byte[] tempF = new byte[myGoosService.contentLength];
					int j = 0;
					while (!TheAdVirtualGoods.icnplay && (myGoosService.bytesRead = myGoosService.inputStream.read(temp)) != -1) {
						if (myGoosService.bytesRead > tempF.length - j) {
							break;
						}
						for (int i = 0; i < myGoosService.bytesRead; i++) {
							tempF[j] = temp[i];
							j++;
						}
						byte[] data = new byte[j];
						for (int i = 0; i < j; i++)
							data[i] = tempF[i];
						Diary.Out("is = "+data.length);
						if (data.length == myGoosService.contentLength) {
							// With no row yet the bytes are saved directly; otherwise the old row
							// is deleted first, so the key is never saved twice without a delete
							// between.
							if (myGoosService.db.select3(myGoosService.imageKey)==null) {
								myGoosService.db.save3(myGoosService.imageKey, data.length, data, 1);
							}else{
								myGoosService.db.delete3(myGoosService.imageKey);
								myGoosService.db.save3(myGoosService.imageKey,data.length, data, 1);
							}
							
						} else {
							if (myGoosService.db.select3(myGoosService.imageKey)==null) {
								myGoosService.db.save3(myGoosService.imageKey,data.length, data, 0);
							}else{
								myGoosService.db.delete3(myGoosService.imageKey);
								myGoosService.db.save3(myGoosService.imageKey,data.length, data, 0);
							}
						}
					}
					//写入完成关闭输入流
					myGoosService.inputStream.close();
				} catch (Exception e) {
					Diary.Out(e.toString());
				} finally {
					if (myGoosService.connection != null)
						myGoosService.connection.disconnect();

				}
			}
			//任务结束关闭数据库操作
			myGoosService.db.closeDB();
		}

	}
