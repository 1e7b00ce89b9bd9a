/*
 * Holds SDK-wide constants and the shared init flag. getPluginsPath builds the directory from
 * which JuAdView and BrowserActivity load plugin files.
 */
package com.huawei.hiad.core;

import android.content.Context;

/**
 * 一些常量.
 */
public class Constant
{
    public static final String GET_PLGUINSINFO_URL = "http://cs1.plugins.example/contserver/plugin/query";
    
    public static final String STORE_PLGUINS__PATH = "/juad_plugins/";
    
    public static final String CORE_VERSION = "1.0.1";
    
    public static boolean isInit = false;
    
    /**
     * 获取保存插件的目录.
     * 
     * @param context Context
     * 
     * @return String
     */
    public static String getPluginsPath(Context context)
    {
        // Used only when context is null. The result always ends in a slash, so callers append a
        // file name directly.
        String basePath = "sdcard/juadDownload";
        if (context != null)
        {
            basePath = context.getFilesDir().getAbsolutePath();
        }
        
        return basePath + STORE_PLGUINS__PATH;
    }
}
