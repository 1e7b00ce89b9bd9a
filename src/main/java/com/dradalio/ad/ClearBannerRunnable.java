/*
 * Empties the shared banner container and clears Banner.BannerXML, so MyTextPicView shows later
 * ads as dialogs instead of banners.
 */
package com.dradalio.ad;

final class ClearBannerRunnable
    implements Runnable
{

    public final void run()
    {
        AdView.adview.removeAllViews();
        Banner.BannerXML = false;
    }
}
