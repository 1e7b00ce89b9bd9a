/*
 * Counts, on its own thread, how many seconds an ad has been on screen. When the count reaches
 * JuZiAd.time, it closes that ad's dialog, clears the ad's shown flag and asks AdManager to play
 * the next ad.
 */
package com.dradalio.ad;

import android.content.Context;

import com.dradalio.adappend.AdOneOpne;
import com.dradalio.main.AdManager;
import com.dradalio.main.JuZiAd;

final class AdTimerRunnable
    implements Runnable
{
    private MyTextPicView textPicView;
    private final Context context;

    AdTimerRunnable(MyTextPicView myTextPicView, Context context)
    {
        textPicView = myTextPicView;
        this.context = context;
    }

    public final void run()
    {
        // Checked once per second. The loop ends within about a second when Destroyed() or the
        // rotation below clears shown, or when AdOneOpne.adp becomes false. The single & reads
        // both flags on every pass.
        while (textPicView.shown & AdOneOpne.adp)
        {
            textPicView.elapsedSeconds++;
            // The counter rises before this check, so with time = 30 the 30th pass fires about 29
            // seconds after the thread starts. The test is equality, so it fires once per count.
            if (textPicView.elapsedSeconds == JuZiAd.time) {
                if (textPicView.dialog != null)
                    textPicView.dialog.cancel();
                textPicView.elapsedSeconds = 0;
                // With shown cleared, the loop exits after this sleep, so one thread calls AdPlay
                // at most once.
                textPicView.shown = false;
                AdManager.AdPlay(context);
            }
            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
