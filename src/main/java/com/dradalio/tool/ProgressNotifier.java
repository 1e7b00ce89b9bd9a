/*
 * Formats Downloader.done as kilobytes so far over the total and refreshes the notification while
 * the download is still running.
 */
package com.dradalio.tool;

/**
 * 每写入一块后由DownloadTask投递: 更新进度文字(Downloader.done)和通知栏
 */
final class ProgressNotifier implements Runnable {

	private final DownloadTask task;

	ProgressNotifier(DownloadTask downloadTask) {
		task = downloadTask;
	}

	@Override
	public final void run() {
		Downloader owner = task.owner;
		// Integer division truncates: 51200 of 204800 bytes gives "50kb/200kb".
		Downloader.done = owner.downloaded / 1024 + "kb/" + owner.fileLength / 1024 + "kb";
		// 暂停和下载完的通知由DownloadTask发出, 不再用进度盖掉它
		if (Downloader.downloads && owner.downloaded < owner.fileLength)
			owner.showNotification("正在下载", owner.title, Downloader.done);
	}

}
