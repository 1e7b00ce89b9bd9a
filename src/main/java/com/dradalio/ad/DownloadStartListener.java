/*
 * Passes downloads started by the ad-wall page to Downloader, one at a time. While a download is
 * already running, the user is told to pause it first and nothing new starts.
 */
package com.dradalio.ad;

import android.webkit.DownloadListener;
import android.widget.Toast;

import com.dradalio.tool.Downloader;

/**
 * 网页发起的下载(广告墙里的应用)交给Downloader, web模式: WebActivity回到前台时注销其安装监听
 */
final class DownloadStartListener implements DownloadListener {
	private final WebActivity activity;

	DownloadStartListener(WebActivity webActivity) {
		activity = webActivity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// The name is everything after the last '/', query string included: ".../x/game.apk?v=2"
		// gives "game.apk?v=2".
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (Downloader.downloads) {
			// 同一时间只下载一个: 通知栏点开下载管理可暂停当前任务
			activity.showNotification("请先暂停当前下载文件", name, "点击打开下载管理");
			Toast.makeText(activity, "请先暂停当前下载文件", Toast.LENGTH_SHORT).show();
			return;
		}
		new Downloader().downFile(activity, url, name, contentLength, activity.nameid, true);
	}
}
