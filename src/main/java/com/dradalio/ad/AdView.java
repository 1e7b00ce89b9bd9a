/*
 * Wraps a Banner inside a RelativeLayout and exposes static lifecycle hooks that post banner work
 * to the view's handler. Each constructor stores itself in the static adview field, so the static
 * methods act on the most recently constructed instance. They do nothing until that view is
 * attached to a window and has a handler.
 */
package com.dradalio.ad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dradalio.main.JuZiAd;

public class AdView extends RelativeLayout{
	static Banner banner;
	public static AdView adview;
	public AdView(Context context) {
		super(context);
		adview=this;
		Banner.BannerXML=true;
		new JuZiAd(context, AdConst.LOCATION_BOTTOM);
		banner=new Banner(context);
		// With a 0 by 0 size the banner's getWidth stays 0, which sends Banner.setBannerImage into
		// the branch that reads this view's width instead.
		RelativeLayout.LayoutParams  layoutParams=new RelativeLayout.LayoutParams(0,0);
		banner.setLayoutParams(layoutParams);
		addView(banner);
	}

	public AdView(Context context, AttributeSet attrs){
		super(context, attrs);
		adview=this;
		Banner.BannerXML=true;
		new JuZiAd(context, AdConst.LOCATION_BOTTOM);
		banner=new Banner(context, attrs);
		RelativeLayout.LayoutParams  layoutParams=new RelativeLayout.LayoutParams(0,0);
		banner.setLayoutParams(layoutParams);
		addView(banner);
	}
	/**
	 * Posting runs the work on the thread that owns the view's handler, so these hooks can be
	 * called from any thread.
	 */
	public static void AdViewDestroyed(){
		if(adview!=null){
		// getHandler returns null while the view is detached, and the post is then skipped.
		Handler handler =adview.getHandler();
		if(handler!=null){
			handler.post(new ClearBannerRunnable());
		}
		}
	}
	
	public static void AdViewResume(){
		if(adview!=null){
		Handler handler =adview.getHandler();
		if(handler!=null){
			handler.post(new ShowBannerRunnable());
		}
		}
	}
	
	public static void AdViewStop(){
		if(adview!=null){
		Handler handler =adview.getHandler();
		if(handler!=null){
			handler.post(new HideBannerRunnable());
		}
		}
	}
	public static void setPlay(){
		if(adview!=null){
		Handler handler =adview.getHandler();
		if(handler!=null){
			handler.post(new ResizeBannerRunnable());
		}
		}
	}
}
