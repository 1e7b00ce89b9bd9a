package com.dradalio.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dradalio.main.AdManager;

final class AdClickListener
    implements View.OnClickListener
{

    private MyTextPicView adView;
    private final Context context;

    // 点击广告响应
    public final void onClick(View view)
    {
        try
        {
            if (context != null && (context instanceof Activity)) {
                AdManager.getADService().setAdListener((Activity) context, adView.responseType, adView.responseUrl, adView.adId, adView.appListId, adView.extraInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AdClickListener(MyTextPicView myTextPicView, Context context)
    {
        adView = myTextPicView;
        this.context = context;
    }
}
