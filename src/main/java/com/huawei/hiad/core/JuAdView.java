/*
 * A layout that hosts an ad view built from the newest plugin file through a DexClassLoader, and
 * relays the plugin's results to the app's listener. Each constructor records its settings, then
 * init creates a JuAdManager, builds the plugin view and starts the manager's scan for newer
 * plugins. When the manager calls onRefreshPlugin and the plugin file's MD5 has changed, the view
 * is rebuilt, cached settings are reapplied and a new ad is requested. The plugin posts result
 * messages to resultHandler. A click stores the report URL, ad info and download handler for
 * BrowserActivity and launches it.
 */
package com.huawei.hiad.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.hiad.core.data.AnimationType;
import com.huawei.hiad.core.manager.IJuAdMgrListener;
import com.huawei.hiad.core.manager.JuAdManager;
import com.huawei.hiad.core.util.FileDigest;
import com.huawei.hiad.core.util.JuAdLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;

import org.json.JSONObject;

/**
 * 广告自定义View.
 */
public class JuAdView extends RelativeLayout implements IJuAdMgrListener
{
    private static final String TAG = "JuAdView";
    
    /**
     * FIRST picks the plugin constructor (Context, String, long); SECOND picks (Context, String,
     * JSONObject).
     */
    private static final int FIRST = 0;
    
    private static final int SECOND = 1;
    
    /**
     * Message codes the plugin sends to resultHandler; AD_CLICKED carries the target URL in
     * msg.obj.
     */
    private static final int AD_CLOSE = 1001;
    
    private static final int AD_FAILED = 1002;
    
    private static final int AD_SUCCESS = 1003;
    
    private static final int AD_CLICKED = 1004;
    
    /**
     * The app's package name is appended to form the namespace that custom XML attributes are read
     * from.
     */
    private static final String NAME_SPACE = "http://www.juads.com/apk/res/";
    
    private Context context;
    
    private String adId;
    
    /**
     * Refresh interval in seconds. Constructors given an interval clamp it to 30..300 through
     * getRefreshInterval.
     */
    private long delayTime = 30;
    
    private boolean showAdFrame = true;
    
    private AnimationType animationType = AnimationType.RANDOM;
    
    /**
     * Used only by the SECOND constructor path. That constructor never sets adId, so the plugin
     * receives a null id alongside this object.
     */
    private JSONObject jsonObject;
    
    private IJuAdListener iJuAdListener;
    
    private JuAdManager juAdManager;
    
    /**
     * MD5 of the plugin file last used to build the view; null until a plugin file has been found.
     * onRefreshPlugin compares against it.
     */
    private String pluginMd5;
    
    /**
     * Null until a plugin view is built, and after a failed build. The setters cache their values
     * in fields so setJuAdAttribute can reapply them after a rebuild.
     */
    private IInAppAdView inAppAdView;
    
    /**
     * Stays -1 until a constructor runs; any value other than FIRST or SECOND makes
     * constructAdView build nothing.
     */
    private int constructorIndex = -1;
    
    /**
     * Created in a field initializer, so it binds to the Looper of the thread constructing the
     * view, which must have one. All listener callbacks run on that thread.
     */
    private Handler resultHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case AD_CLOSE:
                    closeAdBanner();
                    break;
                case AD_FAILED:
                    showAdBannerFailed();
                    break;
                case AD_SUCCESS:
                    showAdBannerSuccess();
                    break;
                case AD_CLICKED:
                    // The URL becomes BrowserActivity's startUrl.
                    clickAdBanner((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * 通过xml文件，将其看成Layout标签，实例化JuAdView.
     * 
     * @param context Context
     * @param attrs AttributeSet
     */
    public JuAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // Attributes are parsed before init so the plugin constructor gets the XML interval and
        // appKey.
        parseAttributeSet(attrs);
        constructorIndex = FIRST;
        init();
    }
    
    /**
     * 该构造函数采用默认的刷新时间，请求30秒刷新一次.
     * 
     * @param context Context
     * @param adId 广告Id
     */
    public JuAdView(Context context, String adId)
    {
        super(context);
        this.context = context;
        this.adId = adId;
        constructorIndex = FIRST;
        init();
    }
    
    /**
     * JuAdView自定义构造函数1.
     * 
     * @param context Context
     * @param adId 广告Id
     * @param delayTime 刷新时间(单位：秒)
     */
    public JuAdView(Context context, String adId, long delayTime)
    {
        super(context);
        this.context = context;
        this.adId = adId;
        // Example: 10 becomes 30, 600 becomes 300.
        this.delayTime = getRefreshInterval(delayTime);
        constructorIndex = FIRST;
        init();
    }
    
    /**
     * 自定义构造函数2，主要区别于自定义函数1.
     * 
     * @param context Context
     * @param jsonObject JSONObject
     */
    public JuAdView(Context context, JSONObject jsonObject)
    {
        super(context);
        this.context = context;
        this.jsonObject = jsonObject;
        constructorIndex = SECOND;
        init();
    }
    
    /**
     * 设置是否显示关闭按钮.
     * 
     * @param showAdFrame 显示关闭按钮
     */
    public void setShowAdFrame(boolean showAdFrame)
    {
        // Cached so the value survives a plugin rebuild.
        this.showAdFrame = showAdFrame;
        if (inAppAdView != null)
        {
            inAppAdView.setShowAdFrame(showAdFrame);
        }
    }
    
    /**
     * 设置关闭打开广告动画.
     * 
     * @param type 动画类型
     */
    public void setAnimationMode(AnimationType type)
    {
        this.animationType = type;
        if (inAppAdView != null)
        {
            inAppAdView.setAnimationMode(type);
        }
    }
    
    /**
     * 设置广告监听.
     * 
     * @param listener IJuAdListener
     */
    public void setJuAdListener(IJuAdListener listener)
    {
        this.iJuAdListener = listener;
    }
    
    /**
     * 请求广告.
     */
    public void requestAd()
    {
        // Only warns with a Toast; the request still goes ahead.
        notifyInitJuAd();
        if (inAppAdView != null)
        {
            // Silently does nothing when no plugin view exists.
            inAppAdView.requestAd();
        }
    }
    
    /**
     * 将xml文件解析成attr.
     * 
     * @param attributeSet AttributeSet
     */
    private void parseAttributeSet(AttributeSet attributeSet)
    {
        if (context != null && attributeSet != null && attributeSet.getAttributeCount() > 0)
        {
            String packageName = context.getPackageName();
            String nameSpace = NAME_SPACE + packageName;
            
            // Defaults are showAdFrame true, adInterval 30 and adAnimationType 6 (RANDOM). appKey
            // becomes adId and is null when absent.
            showAdFrame = attributeSet.getAttributeBooleanValue(nameSpace, "showAdFrame", true);
            int tmpTime = attributeSet.getAttributeIntValue(nameSpace, "adInterval", 30);
            delayTime = getRefreshInterval(tmpTime);
            
            int tmpAnimationType = attributeSet.getAttributeIntValue(nameSpace, "adAnimationType", 6);
            animationType = getAnimationType(tmpAnimationType);
            
            adId = attributeSet.getAttributeValue(nameSpace, "appKey");
        }
        else
        {
            // With no attributes, the field defaults stay and adId remains null.
            JuAdLog.e(TAG, "xml attrs error");
        }
    }
    
    /**
     * 初始化.
     */
    private void init()
    {
        juAdManager = new JuAdManager(context);
        juAdManager.setJuAdMgrListener(this);
        // Built before scanning starts, so the first view uses whatever plugin is already on disk.
        constructAdView();
        
        juAdManager.startScanNewPluginThread(5000);
    }
    
    /**
     * 通知用户需要调用初始化方法.
     */
    private void notifyInitJuAd()
    {
        if (!Constant.isInit)
        {
            Toast.makeText(context, "You forgot to invoke JuAdInit.init(context), please read the development documents carefully!", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * 通过插件，实例化JuAdView.
     */
    private void constructAdView()
    {
        if (context != null && juAdManager != null)
        {
            // A null or empty name means no plugin file: nothing is built and no failure message
            // is sent.
            String newPluginName = juAdManager.getNewestPluginName();
            if (newPluginName != null && !"".equals(newPluginName))
            {
                String packagePath = Constant.getPluginsPath(context);
                // Hashed before loading, so even if loading fails this file's hash is kept.
                // onRefreshPlugin then skips rebuilding until the file's content changes.
                pluginMd5 = FileDigest.getFileMD5(packagePath + newPluginName);
                
                File plugin = new File(packagePath + newPluginName);
                // A fresh loader on each call, so a rebuilt view uses the current file's classes.
                DexClassLoader loader = new DexClassLoader(plugin.getAbsolutePath(), packagePath, null, context.getClassLoader());
                // The previous view is kept so it can be swapped out only once a new one exists.
                View oldAdView = (View) inAppAdView;
                
                try
                {
                    Class<?> inAppAdViewClass = loader.loadClass("com.huawei.hiad.core.InAppAdView");
                    if (inAppAdViewClass != null)
                    {
                        if (constructorIndex == FIRST)
                        {
                            // The plugin class must have a public constructor with exactly these
                            // types; long.class matches the primitive long. If it is missing, the
                            // thrown exception is caught below.
                            Constructor<?> adViewConstructor1 = inAppAdViewClass.getConstructor(Context.class, String.class, long.class);
                            if (adViewConstructor1 != null)
                            {
                                inAppAdView = (IInAppAdView) adViewConstructor1.newInstance(context, adId, delayTime);
                            }
                        }
                        else if (constructorIndex == SECOND)
                        {
                            Constructor<?> adViewConstructor2 = inAppAdViewClass.getConstructor(Context.class, String.class, JSONObject.class);
                            if (adViewConstructor2 != null)
                            {
                                inAppAdView = (IInAppAdView) adViewConstructor2.newInstance(context, adId, jsonObject);
                            }
                        }
                        
                        if (inAppAdView != null)
                        {
                            // Wires results back and publishes the download handler. That handler
                            // is static in BrowserActivity, so the JuAdView built last wins.
                            inAppAdView.setResultHandler(resultHandler);
                            BrowserActivity.setApkDownloadHandler(inAppAdView.getApkDownloadHandler());
                            // Removing before adding keeps a single plugin view as the child.
                            this.removeView(oldAdView);
                            this.addView((View) inAppAdView);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    inAppAdView = null;
                    // Failure goes through the same handler, so onReceiveFailed runs later on the
                    // handler's thread.
                    resultHandler.sendEmptyMessage(AD_FAILED);
                }
            }
        }
    }
    
    /**
     * getRefreshInterval.
     * 
     * @param inputInteval inputInteval
     * 
     * @return long
     */
    private long getRefreshInterval(long inputInteval)
    {
        long outputInterval = inputInteval;
        // Clamps to 30..300: 10 gives 30, 120 stays 120, 500 gives 300.
        if (inputInteval < 30)
        {
            outputInterval = 30;
        }
        if (inputInteval > 300)
        {
            outputInterval = 300;
        }
        return outputInterval;
    }
    
    /**
     * showAdBannerSuccess.
     */
    private void showAdBannerSuccess()
    {
        if (iJuAdListener != null)
        {
            iJuAdListener.onReceiveAdSuccess();
        }
    }
    
    /**
     * showAdBannerFailed.
     */
    private void showAdBannerFailed()
    {
        if (iJuAdListener != null)
        {
            iJuAdListener.onReceiveFailed();
        }
    }
    
    /**
     * closeAdBanner.
     */
    private void closeAdBanner()
    {
        if (iJuAdListener != null)
        {
            iJuAdListener.onAdClosed();
        }
    }
    
    /**
     * clickAdBanner.
     * 
     * @param url url
     */
    private void clickAdBanner(String url)
    {
        // An empty report URL is sent when no plugin view exists.
        String reportUrl = "";
        if (inAppAdView != null)
        {
            reportUrl = inAppAdView.getReportUrl();
            // Set before startActivity because BrowserActivity reads this static in init.
            BrowserActivity.setAdInfoMap(inAppAdView.getAdInfoHashMap());
        }
        
        Intent intent = new Intent(this.context, BrowserActivity.class);
        intent.putExtra("startUrl", url);
        intent.putExtra("reportUrl", reportUrl);
        context.startActivity(intent);
        if (iJuAdListener != null)
        {
            // The listener hears about the click after the launch is requested.
            iJuAdListener.onAdClicked();
        }
    }
    
    /**
     * 刷新插件方法.
     */
    private void refreshPlugin()
    {
        // Rebuild, then reapply cached settings, then request, so the new view has its settings
        // before it fetches an ad.
        constructAdView();
        setJuAdAttribute();
        
        requestAd();
        
        if (inAppAdView != null)
        {
            // Scanning stops only once a view exists. If the rebuild yields none, scanning
            // continues and a later plugin can still be tried.
            juAdManager.stopScanNewPluginThread();
            JuAdLog.i(TAG, "refreshPlugin(), stopScanNewPluginThread");
        }
    }
    
    /**
     * 设置动画与显示属性.
     */
    private void setJuAdAttribute()
    {
        if (inAppAdView != null)
        {
            inAppAdView.setAnimationMode(animationType);
            inAppAdView.setShowAdFrame(showAdFrame);
        }
    }
    
    @Override
    public void onRefreshPlugin()
    {
        if (juAdManager != null)
        {
            String packagePath = Constant.getPluginsPath(context);
            // Hashes whichever file the manager currently names as newest.
            String newPluginMd5 = FileDigest.getFileMD5(packagePath + juAdManager.getNewestPluginName());
            
            JuAdLog.i(TAG, "pluginMd5 = " + pluginMd5 + ", newPluginMd5 = " + newPluginMd5 + ", inAppAdView = " + inAppAdView);
            // Rebuilds when no plugin file was found before or the hash differs; an equal hash
            // means the same plugin and nothing to do.
            if (pluginMd5 == null || (pluginMd5 != null && !pluginMd5.equals(newPluginMd5)))
            {
                refreshPlugin();
            }
        }
    }
    
    /**
     * getAnimationType.
     * 
     * @param animationType animationType
     * 
     * @return AnimationType
     */
    private AnimationType getAnimationType(int animationType)
    {
        AnimationType animationMode = AnimationType.RANDOM;
        // Maps XML values 0..6; anything else falls back to RANDOM. Example: 4 gives
        // TRANSLATE_LEFT, 9 gives RANDOM.
        if (animationType >= 0 && animationType <= 6)
        {
            if (animationType == 0)
            {
                animationMode = AnimationType.ANIMATION_OFF;
            }
            else if (animationType == 1)
            {
                animationMode = AnimationType.ROTATE_HORIZONTAL_AXIS;
            }
            else if (animationType == 2)
            {
                animationMode = AnimationType.ANIMATION_ALPHA;
            }
            else if (animationType == 3)
            {
                animationMode = AnimationType.ROTATE_VERTICAL_AXIS;
            }
            else if (animationType == 4)
            {
                animationMode = AnimationType.TRANSLATE_LEFT;
            }
            else if (animationType == 5)
            {
                animationMode = AnimationType.TRANSLATE_RIGHT;
            }
            else if (animationType == 6)
            {
                animationMode = AnimationType.RANDOM;
            }
        }
        
        return animationMode;
    }
}
