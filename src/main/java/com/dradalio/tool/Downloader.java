/*
 * Starts and tracks APK downloads. downFile registers or reuses a record in the download database
 * file on the SD card. downFiles then picks the final path and either opens the installer for a
 * file that is already complete or calls savedFile, which starts a DownloadTask thread. Most state
 * is static and shared with the list screen's listeners and the task: downloads marks an active
 * transfer, conn is the live connection, listnmber is the current record's key and done is its
 * state text. The calls must run in the order downFile, downFiles, savedFile, so that context,
 * fileLength and listIntent are set before the task and the notifications read them.
 */
package com.dradalio.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.dradalio.adappend.AdOneOpne;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	/**
	 * True from savedFile until the task completes, fails or is paused; the list screen's
	 * listeners refuse to start another download while it is set.
	 */
	public static boolean downloads = false;
	public static AddPackage downapk = null;
	public static AddPackage webapk = null;
	public static boolean actapk = false;
	
	public static Context context;
	/**
	 * Database key of the record being downloaded; the task overwrites this key with the completed
	 * state.
	 */
	public static int listnmber;
	/**
	 * State text of a matching earlier record, found by downFile; the pause notification and
	 * ProgressUpdater display it.
	 */
	public static String done;

	private JuZiAdDB5 db;
	String savePath;
	String title;
	private String downloadUrl;
	private String baseDir;
	private Intent listIntent;
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private Notification notification;

	URL connectionUrl = null;
	public static HttpURLConnection conn = null;
	
	private int count;
	long fileLength;
	/**
	 * Record 0 is not a download: its length field holds the number of download records.
	 */
	private String rootKey = "0";
	
	boolean webMode = false;
	
	int downloaded;
	int bufferSize = 4096;
	long startTime;
	
	/**
	 * Bound to the looper of the thread that constructs this Downloader; the task posts its
	 * progress through it.
	 */
	Handler handler = new Handler();

	static void registerPackageReceiver(AddPackage packageReceiver) {
		try {
			final IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			// Package-added broadcasts carry a package: data URI, so the filter needs this scheme
			// to match them.
			packageFilter.addDataScheme("package");
			context.registerReceiver(packageReceiver, packageFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	JuZiAdDB5 taskDb;

	final void showNotification(String tickerText, String contentTitle, String contentText) {
		if (notificationManager == null)
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// pendingIntent is built once from listIntent, so downFiles must set listIntent before the
		// first notification.
		if (pendingIntent == null)
			pendingIntent = PendingIntent.getActivity(context, 0, listIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		if (notification == null)
			notification = new Notification();
		// Completed or paused text selects the finished icon; any other text shows the active
		// download icon.
		if (contentText.equals("已完成") || contentText.contains("暂停中"))
			notification.icon = android.R.drawable.stat_sys_download_done;
		else
			notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = tickerText;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
		// Id 0 is used every time, so each call replaces the single download notification.
		notificationManager.notify(0, notification);
	}

	public Downloader() {
	}
	

	public File createSDDir(String dirPath) {
		File dir = new File(baseDir + dirPath);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public void downFile(Context mainContext, String url, String file, long fileLen, String dzid, boolean web) {
		webMode = web;
		context = mainContext;
		fileLength = fileLen;
		downloadUrl = url;
		title = file;
		
		if (ToolUtil.getSDPath() != "null") {
			File dbFile = new File(ToolUtil.getSDPath() + "/JuZiAD/JuZiDown.db");
			db = new JuZiAdDB5(dbFile);
			// count is the number of download records, read from the root record's length field.
			count = (int) db.selectLength(rootKey);

			Diary.Out("mainlist = " + count);

			// only the five most recent entries are checked for the same file
			int limit = count < 5 ? count : 5;
			for (int i = 0; i < limit; i++) {
				if (count - i > 0 & db.selectName(count - i + "") != null && db.selectName(count - i + "").equals(file)) {
					// done keeps the earlier record's state, so a reused incomplete entry keeps
					// its progress text.
					done = db.selectDone(count - i + "");
					if (done != null && done.equals("已完成")) {
						db.closeDB();
						downFiles(file, count - i);
						return;
					} else {
						// An incomplete match is saved again under the same key with the new
						// length, url and app id.
						db.delete(count - i + "");
						db.save(count - i + "", fileLen, file, url, done, dzid);
						db.closeDB();
						downFiles(file, count - i);
						return;
					}
				}
			}

			// With no match, the root count is raised and a new record is appended: count 4 and a
			// 2048000-byte file give key 5 with state 0kb/2000kb.
			db.delete(rootKey);
			db.save(rootKey, count + 1, "juzidown", "read", "fileLength", dzid);
			db.save(count + 1 + "", fileLen, file, url, "0kb/" + fileLen / 1024 + "kb", dzid);
			db.closeDB();

		} else {
			Toast.makeText(context.getApplicationContext(), "请插入SD卡", 1000).show();
			return;
		}
		downFiles(file, count + 1);
	}

	public void downFiles(String file, int lists) {
		listnmber = lists;

		listIntent = new Intent();
		listIntent.setClass(context, DownLing.class);
		listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		baseDir = Environment.getExternalStorageDirectory() + "/";

		// When the SD path is reported as "null", paths stay relative to dirpath without the
		// storage root; otherwise they start at baseDir.
		if (ToolUtil.getSDPath() == "null") {
			String dirpath = "/JuZiDownloads/" + AdOneOpne.appid + "/";
			createSDDir(dirpath);
			savePath = dirpath + file;
			try {
				// A file already present with the expected size goes straight to the installer,
				// and downloads is cleared either way so another task can start.
				if (isFileExist(dirpath + file)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(dirpath + file)), "application/vnd.android.package-archive");
						context.startActivity(intent);
						if (webMode) {
							webapk = new AddPackage();
							registerPackageReceiver(webapk);
						} else {
							downapk = new AddPackage();
							registerPackageReceiver(downapk);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						downloads = false;
					}
				} else
					savedFile(dirpath + file, file, downloadUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String dirpath = "/JuZiDownloads/" + AdOneOpne.appid + "/";
			createSDDir(dirpath);
			savePath = baseDir + dirpath + file;
			try {
				if (isFileExist(baseDir + dirpath + file)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(baseDir + dirpath + file)), "application/vnd.android.package-archive");
						context.startActivity(intent);
						if (webMode) {
							webapk = new AddPackage();
							registerPackageReceiver(webapk);
						} else {
							downapk = new AddPackage();
							registerPackageReceiver(downapk);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						downloads = false;
					}
				} else
					savedFile(baseDir + dirpath + file, file, downloadUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isFileExist(String fileName) {
		boolean exist = false;
		File nowfile = new File(fileName);
		// A file whose size differs from fileLength, whether partial or missing, is deleted and
		// reported absent; 2048000 bytes on disk with fileLength 2048000 returns true.
		if (nowfile.length() != fileLength) {
			nowfile.delete();
		} else {
			exist = nowfile.exists();
		}
		return exist;
	}

	public void savedFile(String localFileName, final String fileName, final String urlStr) {

		// The notification appears before the thread starts, and downloads is set here so
		// listeners treat the download as active from this point.
		showNotification("读取数据", "正在获取下载数据", "");

		downloads = true;

		new Thread(new DownloadTask(this, localFileName, urlStr)).start();
	}

}
