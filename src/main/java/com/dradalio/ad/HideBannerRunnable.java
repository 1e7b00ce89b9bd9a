/*
 * Shrinks the banner to 1×1 pixel instead of removing it, so the banner stays attached to its
 * parent and can be resized back later.
 */
package com.dradalio.ad;

import android.widget.RelativeLayout;

final class HideBannerRunnable
    implements Runnable
{

    public final void run()
    {
        if (AdView.banner != null)
            AdView.banner.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
    }
}
