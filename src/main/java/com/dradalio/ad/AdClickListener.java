/*
 * Opens an ad's target when the ad bar is tapped. It reads the response type, URLs and ids from
 * the MyTextPicView at click time and hands them to AdManager's ad service.
 */
package com.dradalio.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dradalio.main.AdManager;

final class AdClickListener
    implements View.OnClickListener
{

    private MyTextPicView textPicView;
    private final Context context;

    // 点击广告响应
    public final void onClick(View view)
    {
        try
        {
            // The service call needs an Activity, so a tap made from any other context does
            // nothing. Any exception is printed instead of reaching the view.
            if (context != null && (context instanceof Activity)) {
                AdManager.getADService().setAdListener((Activity) context, textPicView.responseType, textPicView.responseUrl, textPicView.adId, textPicView.appListId, textPicView.targetUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the view itself rather than copies of its fields, so a tap sees the values as they are
     * when it happens.
     */
    AdClickListener(MyTextPicView myTextPicView, Context context)
    {
        textPicView = myTextPicView;
        this.context = context;
    }
}
