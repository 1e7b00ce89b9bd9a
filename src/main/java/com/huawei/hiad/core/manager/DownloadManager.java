/*
 * Downloads one plugin file on a background thread into a .tmp file, checks its MD5 against the
 * expected value, then renames it to the final name and reports the outcome through
 * IDownloadListener. startDownload shares the isThreadRun flag and the listener with
 * notifyDownloadFailed and destroy, and clearing either one stops later callbacks. A partial .tmp
 * file left from an earlier attempt is resumed with an HTTP Range request.
 */
package com.huawei.hiad.core.manager;

import com.huawei.hiad.core.util.FileDigest;
import com.huawei.hiad.core.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {

	private boolean isThreadRun = false;
	private IDownloadListener iDownloadListener;
	private String pluginPath;
	public DownloadManager(IDownloadListener iDownloadListener,
			String pluginPath) {
		this.iDownloadListener = iDownloadListener;
		this.pluginPath =pluginPath;
	}

	/**
	 * Does nothing without a listener. A null or empty url fails at once on the calling thread,
	 * before any thread starts.
	 */
	public void startDownload(final String name,final String md5, final String url) {
		
		if(this.iDownloadListener == null) {
			Util.printLog("DownloadManager:  iDownloadListener is null.", "");
			return;
		}
		
		isThreadRun = true;
		if(url == null || "".equals(url)) {
			notifyDownloadFailed(name);
			return;
		}
		Thread downloadThread = new Thread() {

			@Override
			public void run() {
				// Every path through the body ends in break, so the body runs at most once. The
				// flag only keeps it from running if destroy came first.
				while (isThreadRun) {
					InputStream inputStream = null;
					HttpURLConnection conn = null;
					BufferedInputStream bufferedStream = null;
					RandomAccessFile raFile = null;

					try {
						URL downloadUrl = new URL(url);
						conn = (HttpURLConnection) downloadUrl
								.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(5000);
						File newPluginFile = null;
						File tmpPluginFile = null;
						long alreadyDownloadSize = 0;

						String newPluginFilePath = pluginPath + name;
						newPluginFile = new File(newPluginFilePath);

						// The partial file sits beside the final one: name ad_1.2.0.jar downloads
						// into ad_1.2.0.tmp. pluginPath is joined without a separator, so it must
						// end with one.
						String tmpPluginFilePath = pluginPath + name.replace(".jar", ".tmp");
						tmpPluginFile = new File(tmpPluginFilePath);
						if (Util.isFileExist(tmpPluginFile)) { // 存在对应的.tmp文件，则表示上次插件未下载完毕，取当前.tmp文件大小
							// For example, a 4096-byte .tmp file sends Range: bytes=4096- and the
							// data is appended from offset 4096 below.
							alreadyDownloadSize = tmpPluginFile.length();
							conn.setRequestProperty("Range", "bytes="
									+ alreadyDownloadSize + "-");
						} else {
							if(Util.isFileExist(tmpPluginFile)==false&&Util.isFileExist(newPluginFile)==false){
								boolean isMakeDirSuccess = Util.makeDir(pluginPath);
								if(isMakeDirSuccess) {
									tmpPluginFile.createNewFile();
								} else {
									notifyDownloadFailed(name);
									break;
								}
								
							}else{
								
								// The final file already exists. If its MD5 matches, it is
								// reported as downloaded without reading any response. Otherwise
								// it is deleted and fetched again from byte 0. Two null digests
								// count as equal through the reference check.
								String heldMD5 = FileDigest.getFileMD5(newPluginFile);
								if(heldMD5 != md5 && (heldMD5 == null || !heldMD5.equals(md5))) {
									boolean deleteSuccess = newPluginFile.delete();
									if(!deleteSuccess) {
										System.out.printf("Deleting Old Plugin: \"%s\" failuer", newPluginFile.getName());
										break;
									}
								} else {
									isThreadRun = false;
									iDownloadListener.onDownloadAdSuccess(name);
									break;
								}
							}
							alreadyDownloadSize = 0;
						}

						raFile = new RandomAccessFile(
								tmpPluginFile, "rwd");

						inputStream = conn.getInputStream();
						if (inputStream == null) {
							notifyDownloadFailed(name);
							break;
						}

						bufferedStream = new BufferedInputStream(inputStream);
						byte[] buffer = new byte[1024];
						int len = -1;
						if (alreadyDownloadSize > 0) {
							raFile.seek(alreadyDownloadSize);
						}
						while ((len = bufferedStream.read(buffer)) != -1) {
							raFile.write(buffer, 0, len);
						}
						raFile.close();
						
						// A null expected md5 always fails here. The partial file is deleted so
						// the next attempt starts from scratch.
						String downloadedMD5 = FileDigest.getFileMD5(tmpPluginFile);
						if (downloadedMD5 == null || md5 == null || !downloadedMD5.equals(md5)) {
							tmpPluginFile.delete();
							notifyDownloadFailed(name);
							break;
						}
						
						// Only a verified file ever receives the final name.
						boolean renamed = tmpPluginFile.renameTo(newPluginFile);
						if (renamed == false) {
							notifyDownloadFailed(name);
							break;
						}

						isThreadRun = false;
						iDownloadListener.onDownloadAdSuccess(name);
						break;

					} catch (Exception e) {
						notifyDownloadFailed(name);
						Util.printLog("startDownload", e.toString());
						break;
					} finally {
						try {
							if (inputStream != null) {
								inputStream.close();
							}

							if (bufferedStream != null) {
								bufferedStream.close();
							}

							if (raFile != null) {
								raFile.close();
							}

						} catch (IOException e) {
							Util.printLog("startDownload-close io object",
									e.toString());
						}
					}

				}

			}

		};

		downloadThread.start();
	}
	
	/**
	 * Clears the run flag before calling back. After destroy the listener is null and the failure
	 * goes unreported.
	 */
	private void notifyDownloadFailed(String name) {
		isThreadRun = false;
		if(iDownloadListener != null) {
			iDownloadListener.onDownloadAdFailed(name);
		}
	}

	public void destroy() {
		isThreadRun = false;
		iDownloadListener = null;
	}
}
