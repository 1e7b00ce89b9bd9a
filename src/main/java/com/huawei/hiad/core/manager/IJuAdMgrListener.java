/*
 * JuAdManager calls onRefreshPlugin once per scan round, for six rounds per scan.
 */
package com.huawei.hiad.core.manager;

public interface IJuAdMgrListener {
	/**
	 * 刷新插件
	 */
	public void onRefreshPlugin();
}
