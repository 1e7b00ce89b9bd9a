/*
 * Plain state holder for one ad's click and report URLs, its package and downloaded-file names,
 * and flags that track download, install, run, action and close progress. Callers read and write
 * each value through the matching getter and setter, and nothing here checks how the flags relate
 * to one another.
 */
package com.huawei.hiad.core.data;

public class AdActionInfo {
    private String actionUrl;//点击时访问的地址
    private String reportUrl;//上报cpc、cpm的地址
    private String packageName;//包名
    private String apkName;//安装包下载后，保存在本地的名称
    private boolean hasDownloadTask = false;// 是否已经开始下载任务
    private boolean isInstall = false;// 是否安装，是否下载有安装包，广告有安装包后根据包名判断是否安装，没有安装包则无需安装
    private boolean isRun = false;//是否已经打开，有安装包的根据包名判断是否打开，没有安装包的根据cpc后第一次进入有效地址判断
    private boolean action = false;//是否已有action值，注意，当判断是否有action值时，应该根据isInstall和isRun两个值来区别
    private boolean isClose = false;//是否已经点击了关闭
    
    /**
     * Leaves the strings null and every flag false, so a new instance means no download has
     * started and nothing has been installed, run, acted on or closed.
     */
    public AdActionInfo(){
    	
    }
    public String getActionUrl() {
		return actionUrl;
	}
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	public String getReportUrl() {
		return reportUrl;
	}
	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public boolean getHasDownloadTask() {
		return hasDownloadTask;
	}
	public void setHasDownloadTask(boolean hasDownloadTask) {
		this.hasDownloadTask = hasDownloadTask;
	}
	public boolean getIsInstall() {
		return isInstall;
	}
	public void setIsInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}
	public boolean getIsRun() {
		return isRun;
	}
	public void setIsRun(boolean isRun) {
		this.isRun = isRun;
	}
	/**
	 * Returns the action field as stored, not a value derived from isInstall and isRun.
	 */
	public boolean getIsAction() {
		return action;
	}
	public void setIsAction(boolean action) {
		this.action = action;
	}
	public boolean getIsClose() {
		return isClose;
	}
	public void setIsClose(boolean isClose) {
		this.isClose = isClose;
	}
    
}
