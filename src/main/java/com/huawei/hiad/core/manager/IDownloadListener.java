/*
 * DownloadManager reports each plugin download's success or failure here by file name.
 */
package com.huawei.hiad.core.manager;

public interface IDownloadListener {
	
	public void onDownloadAdSuccess(String apkName);
	public void onDownloadAdFailed(String apkName);

}
