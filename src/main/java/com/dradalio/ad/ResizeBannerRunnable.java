/*
 * Sets the banner's layout to the full current width of the AdView container and a fixed 50-pixel
 * height.
 */
package com.dradalio.ad;

import android.widget.RelativeLayout;

final class ResizeBannerRunnable
    implements Runnable
{

    public final void run()
    {
        if (AdView.banner != null)
            AdView.banner.setLayoutParams(new RelativeLayout.LayoutParams(AdView.adview.getWidth(), 50));
    }
}
