/*
 * Initialises the SDK by creating a single PluginManager on first use and asking it to load
 * plugins on every call. It then sets Constant.isInit, which JuAdView checks when requesting ads.
 * destroy drops the manager, so the next init builds a new one.
 */
package com.huawei.hiad.core;

import android.content.Context;

import com.huawei.hiad.core.manager.PluginManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 用于初始化.
 */
public class JuAdInit
{
    private static PluginManager pluginManager;
    
    /**
     * Juad初始化方法，需在使用JuAdView前调用.
     * 
     * @param context Context
     */
    public static void init(Context context)
    {
        if (pluginManager == null)
        {
            pluginManager = new PluginManager(context);
        }
        // Runs even when the manager already exists.
        pluginManager.loadPlugins(context);
        Constant.isInit = true;
        
        MobclickAgent.onError(context);
    }
    
    /**
     * 释放资源方法.
     */
    public static void destroy()
    {
        if (pluginManager != null)
        {
            pluginManager.destroy();
            pluginManager = null;
        }
    }
}
