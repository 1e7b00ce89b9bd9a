package com.dradalio.ad;

import android.content.Context;

import com.dradalio.adappend.AdOneOpne;
import com.dradalio.main.AdManager;
import com.dradalio.main.JuZiAd;

final class AdTimerRunnable
    implements Runnable
{
    private MyTextPicView adView;
    private final Context context;

    AdTimerRunnable(MyTextPicView myTextPicView, Context context)
    {
        adView = myTextPicView;
        this.context = context;
    }

    public final void run()
    {
        while (adView.shown & AdOneOpne.adp)
        {
            adView.elapsedSeconds++;
            if (adView.elapsedSeconds == JuZiAd.time) {
                if (adView.dialog != null)
                    adView.dialog.cancel();
                adView.elapsedSeconds = 0;
                adView.shown = false;
                AdManager.AdPlay(context);
            }
            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
        }
    }
}
