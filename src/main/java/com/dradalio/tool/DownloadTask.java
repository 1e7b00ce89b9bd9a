/*
 * Downloads one file on a background thread into a ".temp" file beside the target. It resumes from
 * the temp file's current length with an HTTP Range request, and retries once from scratch after a
 * timeout. Progress goes into the owning Downloader's fields and is posted to its handler. The
 * static Downloader.downloads flag marks an active transfer and also lets another thread stop the
 * read loop. On a full read the task records completion in the download database, renames the temp
 * file, opens the package installer and registers a package-added receiver.
 */
package com.dradalio.tool;

import android.content.Intent;
import android.net.Uri;

import com.dradalio.adappend.AdOneOpne;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

final class DownloadTask implements Runnable {

	private final String filePath;
	private final String url;
	final Downloader owner;
	/**
	 * Set only on the completed path, so the finally block can tell a finished download from a
	 * stopped or failed one and skip the pause notification.
	 */
	private boolean finished;

	DownloadTask(Downloader downloader, String localFileName, String urlStr) {
		owner = downloader;
		filePath = localFileName;
		url = urlStr;
	}
	
	@Override
	public final void run() {
		// The connection is static and shared; clearing it first keeps a connection left by an
		// earlier task from being disconnected again in this task's finally block.
		Downloader.conn = null;
		finished = false;
		// aGoon == 1 resumes the existing .temp file, 0 discards it and starts over
		for (int retry = 0, aGoon = 1; retry < 2; retry++) {
			RandomAccessFile threadfile = null;
			try {
				if (aGoon == 0)
					new File(filePath + ".temp").delete();
				threadfile = new RandomAccessFile(filePath + ".temp", "rwd");
				// The temp file's length is the resume offset: with 3000 bytes already on disk,
				// the task requests bytes=3000-fileLength and writes from offset 3000.
				long nPos = threadfile.length();
				// A temp file longer than expected cannot be resumed, so it is deleted and
				// savedFile starts a fresh task on a new thread while this one returns.
				if (nPos > owner.fileLength) {
					new File(filePath + ".temp").delete();
					owner.savedFile(filePath, owner.title, url);
					return;
				}
				// Only spaces are percent-encoded; every other character of the URL passes through
				// unchanged.
				String urlStr = url.replaceAll(" ", "%20");
				owner.connectionUrl = new URL(urlStr);
				// A steyHttp value of 2 or 8 sends the request through a fixed HTTP proxy on port
				// 80; any other value connects directly.
				if (AdOneOpne.ti.steyHttp == 2) {
					SocketAddress sa = new InetSocketAddress("10.0.0.172", 80);
					Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
					Downloader.conn = (HttpURLConnection) owner.connectionUrl.openConnection(proxy);
				} else if (AdOneOpne.ti.steyHttp == 8) {
					SocketAddress sa = new InetSocketAddress("10.0.0.200", 80);
					Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
					Downloader.conn = (HttpURLConnection) owner.connectionUrl.openConnection(proxy);
				} else
					Downloader.conn = (HttpURLConnection) owner.connectionUrl.openConnection();
				Downloader.conn.setRequestMethod("GET");
				Downloader.conn.setConnectTimeout(6000);
				Downloader.conn.setReadTimeout(8000);
				// Only the first pass sends a Range header; after a timeout the temp file has just
				// been deleted, so the whole body is requested.
				if (aGoon == 1)
					Downloader.conn.setRequestProperty("Range", "bytes=" + nPos + "-" + owner.fileLength);
				InputStream is = Downloader.conn.getInputStream();
				byte buffer[] = new byte[owner.bufferSize];
				threadfile.seek(nPos);
				owner.startTime = System.nanoTime();
				int read;
				// The loop ends at end of stream or as soon as another thread clears
				// Downloader.downloads, which is how a pause leaves the partial temp file for a
				// later resume.
				while ((read = is.read(buffer)) != -1 && Downloader.downloads) {
					threadfile.write(buffer, 0, read);
					// downloaded holds the total bytes on disk, resumed part included, and every
					// buffer posts one ProgressNotifier to the owner's handler.
					owner.downloaded = (int) threadfile.length();
					owner.handler.post(new ProgressNotifier(this));
				}
				threadfile.close();
				is.close();
				// If downloads is still true here, the stream ran to its end rather than being
				// paused.
				if (Downloader.downloads) {
					File dbFile = new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiDown.db");
					owner.taskDb = new JuZiAdDB5(dbFile);
					// The app id is read before the delete so the record keyed by listnmber can be
					// saved again with the completed state and the same id.
					String dzid = owner.taskDb.selectAppid(Downloader.listnmber + "");
					owner.taskDb.delete(Downloader.listnmber + "");
					owner.taskDb.save(Downloader.listnmber + "", owner.fileLength, owner.title, url, "已完成", dzid);
					owner.taskDb.closeDB();
					owner.showNotification("正在下载", owner.title, "已完成");
					File oldfilePath = new File(filePath + ".temp");
					File newfilePath = new File(filePath);
					// The rename happens after the database update, so the final file name appears
					// only once the record already says complete.
					oldfilePath.renameTo(newfilePath);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// savePath was set by downFiles to the same final path that was passed to this
					// task, so the installer opens the renamed file.
					intent.setDataAndType(Uri.fromFile(new File(owner.savePath)), "application/vnd.android.package-archive");
					Downloader.context.startActivity(intent);
					// webMode picks which static slot holds the new package-added receiver.
					if (owner.webMode) {
						Downloader.webapk = new AddPackage();
						Downloader.registerPackageReceiver(Downloader.webapk);
					} else {
						Downloader.downapk = new AddPackage();
						Downloader.registerPackageReceiver(Downloader.downapk);
					}
					Downloader.downloads = false;
					finished = true;
					return;
				}
				return;
			} catch (Exception e) {
				// Only exceptions whose text contains "Timeout" after its first character lead to
				// a retry without resuming; any other failure clears downloads and ends the task.
				if (e.toString().indexOf("Timeout") > 0) {
					e.printStackTrace();
					aGoon = 0;
				} else {
					Downloader.downloads = false;
					return;
				}
			} finally {
				try {
					if (threadfile != null)
						threadfile.close();
				} catch (Exception e) {
				}
				if (Downloader.conn != null)
					Downloader.conn.disconnect();
				// This block runs on every exit, returns included: when downloads is off and the
				// task did not finish, the notification switches to the paused state with the last
				// done text.
				if (!Downloader.downloads & !finished)
					owner.showNotification("暂停", owner.title, Downloader.done + "(暂停中)");
			}
		}
	}

}
