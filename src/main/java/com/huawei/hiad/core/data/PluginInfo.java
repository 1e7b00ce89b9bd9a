/*
 * Public-field record of one plugin's name, URL, MD5 value and update flag.
 */
package com.huawei.hiad.core.data;

public class PluginInfo {
	public String name;
	public String url;
	public boolean update = false;
	public String md5;
	
}
