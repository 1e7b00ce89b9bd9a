/*
 * Passes info and error messages straight to android.util.Log under the caller's tag.
 */
package com.huawei.hiad.core.util;

import android.util.Log;

/**
 * JuAd日志.
 */
public class JuAdLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
