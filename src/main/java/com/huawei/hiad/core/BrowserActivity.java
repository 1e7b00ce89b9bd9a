/*
 * Hosts an ad detail page whose behaviour comes from an object loaded out of the newest plugin
 * file, and forwards the activity's lifecycle and key events to that object by reflection. Before
 * the activity starts, JuAdView fills the static ad info map and download handler. init passes
 * those, with the intent's start and report URLs, to the plugin through setParam and then calls
 * the plugin's onCreate. If there is no start URL or loading fails, adContent stays null and every
 * forwarded call does nothing and returns null.
 */
package com.huawei.hiad.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.huawei.hiad.core.data.AdActionInfo;
import com.huawei.hiad.core.manager.JuAdManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 广告详情展示.
 */
public class BrowserActivity extends Activity
{
    /**
     * Static so the value can cross the Intent hop: setAdInfoMap fills it before startActivity and
     * init reads it. All instances share it, so a later click overwrites it.
     */
    private static HashMap<String, AdActionInfo> adInfoMap;
    
    private DexClassLoader classLoader;
    
    /**
     * Class whose declared methods invokeJarMethod looks up; null unless loading succeeded.
     */
    private Class<?> adContentActivity;
    
    /**
     * Plugin instance that receives forwarded calls; invokeJarMethod checks this field to decide
     * whether to forward at all.
     */
    private Object adContent;
    
    private static Handler apkDownloadHandler;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Forwarded after super; does nothing when no plugin object was loaded.
        invokeJarMethod("onResume", new Class[] {}, new Object[] {});
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        invokeJarMethod("onStop", new Class[] {}, new Object[] {});
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        invokeJarMethod("onDestroy", new Class[] {}, new Object[] {});
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The plugin's return value decides whether the event is consumed. A null result falls
        // back to default dispatch: the plugin is absent, the method is missing, the method is
        // void, or the call threw.
        Object result = invokeJarMethod("dispatchKeyEvent", new Class[] { KeyEvent.class }, new Object[] { event });
        if (result != null)
        {
            return (Boolean) result;
        }
        else
        {
            return super.dispatchKeyEvent(event);
        }
    }
    
    /**
     * 初始化.
     * 
     * @param savedInstanceState savedInstanceState
     */
    private void init(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is added, so this runs before the
        // plugin's onCreate is invoked.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String startUrl = getIntent().getStringExtra("startUrl");
        String reportUrl = getIntent().getStringExtra("reportUrl");
        // A missing or empty startUrl skips plugin loading entirely, leaving an empty page with no
        // forwarding.
        if (startUrl != null && !"".equals(startUrl))
        {
            JuAdManager juAdManager = new JuAdManager(this);
            // Uses the same newest plugin file that JuAdView builds its banner from.
            File plugin = new File(Constant.getPluginsPath(this) + juAdManager.getNewestPluginName());
            // The plugins directory also serves as the optimized dex output directory. The app's
            // class loader is the parent, so the plugin resolves shared types such as AdActionInfo
            // through it.
            classLoader = new DexClassLoader(plugin.getAbsolutePath(), Constant.getPluginsPath(this), null, getClassLoader());
            
            try
            {
                adContentActivity = classLoader.loadClass("com.huawei.hiad.core.AdContentActivity");
                if (adContentActivity != null)
                {
                    // getConstructor needs a public no-argument constructor and otherwise throws,
                    // which lands in the catch below.
                    Constructor<?> adConstructor = adContentActivity.getConstructor();
                    if (adConstructor != null)
                    {
                        adContent = adConstructor.newInstance();
                    }
                    
                    // Parameters are handed over before the plugin's onCreate runs. The lookup
                    // matches these exact parameter types, so the plugin's setParam must declare
                    // Object as its third parameter.
                    invokeJarMethod("setParam", new Class[] {String.class, String.class, Object.class, Handler.class}, new Object[] {startUrl, reportUrl, adInfoMap,
                            apkDownloadHandler});
                    invokeJarMethod("onCreate", new Class[] {Context.class}, new Object[] {this});
                }
            }
            catch (Exception e)
            {
                // Only loading and instantiation errors reach here, because invokeJarMethod
                // catches its own. Clearing both fields turns later lifecycle forwards into
                // no-ops.
                e.printStackTrace();
                adContentActivity = null;
                adContent = null;
                finish();
            }
        }
    }
    
    /**
     * 调用adContentActivity的方法.
     * 
     * @param methodName method name
     * @param classes classes
     * @param params params
     *            
     * @return Object
     */
    private Object invokeJarMethod(String methodName, Class<?>[] classes, Object[] params)
    {
        Object result = null;
        if (adContent != null)
        {
            try
            {
                // getDeclaredMethod finds only methods declared on the plugin class itself, not
                // inherited ones, and needs exact parameter types. A mismatch throws and the call
                // yields null.
                Method method = adContentActivity.getDeclaredMethod(methodName, classes);
                
                if (method != null)
                {
                    // Lets non-public plugin methods be called.
                    method.setAccessible(true);
                    result = method.invoke(adContent, params);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return result;
    }
    
    /**
     * 保存apk文件下载的Handler.
     * 
     * @param apkDownloadHandler downloadHandler
     */
    public static void setApkDownloadHandler(Handler apkDownloadHandler)
    {
        // Static, so it must be set before the activity starts. JuAdView sets it each time it
        // builds a plugin view, and the last build wins.
        BrowserActivity.apkDownloadHandler = apkDownloadHandler;
    }
    
    /**
     * Set ad info map param.
     * 
     * @param adInfoMap adInfoMap
     */
    public static void setAdInfoMap(HashMap<String, AdActionInfo> adInfoMap)
    {
        BrowserActivity.adInfoMap = adInfoMap;
    }
}
