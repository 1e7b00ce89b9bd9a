package com.huawei.hiad.core;

/**
 * 用户可选实现的接口，根据回调方法，进行相应的处理,所有的回调函数都是在Uithread中执行.
 */
public interface IJuAdListener
{
    /**
     * 接收到广告后，回调该方法.
     */
    void onReceiveAdSuccess();
    
    /**
     * 广告请求失败时，调用该回调方法.
     */
    void onReceiveFailed();
    
    /**
     * Banner关闭时，调用该回调方法.
     */
    void onAdClosed();
    
    /**
     * Banner被点击时，调用该回调方法.
     */
    void onAdClicked();
}
