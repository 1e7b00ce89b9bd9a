package com.huawei.hiad.core;

import android.os.Handler;

import com.huawei.hiad.core.data.AdActionInfo;
import com.huawei.hiad.core.data.AnimationType;

import java.util.HashMap;

/**
 * IInAppAdView接口，其实现类位于插件中，通过反射的方式加载.
 */
public interface IInAppAdView
{
    /**
     * 设置是否显示关闭按钮.
     * 
     * @param showAdFrame 是否显示
     */
    void setShowAdFrame(boolean showAdFrame);
    
    /**
     * 设置关闭打开广告动画.
     * 
     * @param type 广告动画
     */
    void setAnimationMode(AnimationType type);
    
    /**
     * 请求广告.
     */
    void requestAd();
    
    /**
     * 返回广告信息表，供广告详情页使用.
     * 
     * @return HashMap<String, AdActionInfo>
     */
    HashMap<String, AdActionInfo> getAdInfoHashMap();
    
    /**
     * 设置Handler，用于接收广告交互结果.
     * 
     * @param resultHandler resultHandler
     */
    void setResultHandler(Handler resultHandler);
    
    /**
     * 获取apk下载的Handler，供广告详情页使用.
     * 
     * @return Handler
     */
    Handler getApkDownloadHandler();
    
    /**
     * 获取广告上报事件的请求地址.
     * 
     * @return String
     */
    String getReportUrl();
}
