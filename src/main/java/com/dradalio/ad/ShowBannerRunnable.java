/*
 * Turns banner mode on and makes AdView.banner the only child of the shared container. While
 * BannerXML is true, new ads render into the banner.
 */
package com.dradalio.ad;

final class ShowBannerRunnable
    implements Runnable
{

    // 播放banner广告
    public final void run()
    {
        Banner.BannerXML = true;
        // Removing all children first clears the old contents and detaches the banner if it is
        // already there, so adding it again does not fail.
        AdView.adview.removeAllViews();
        if (AdView.banner != null) {
            AdView.adview.addView(AdView.banner);
        }
    }
}
