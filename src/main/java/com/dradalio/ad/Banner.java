/*
 * Draws an ad banner on a transparent SurfaceView. setBannerImage composes a tiled background, an
 * icon, a logo, a title and a subtitle into a static bitmap sized to the view, and a background
 * thread redraws that bitmap about every 100 ms while the surface exists. The ad content and the
 * last constructed instance, br, are static, so all instances share one ad and setBannerImage
 * measures br. surfaceCreated starts the draw thread, surfaceDestroyed stops it, and
 * surfaceChanged rebuilds the bitmap once content has been set. A touch while a click URL is set
 * opens WebActivity with that URL.
 */
package com.dradalio.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dradalio.tool.Image;

import java.io.IOException;

/**
 * 创建一个Banner
 */
public class Banner extends SurfaceView implements SurfaceHolder.Callback,Runnable
{
	/**
	 * Each Banner and AdView constructor sets this to true; nothing in this class reads it.
	 */
	public static boolean BannerXML = false;
	/**
	 * Holds the last constructed instance. setBannerImage reads its size, so a Banner must be
	 * constructed before that call.
	 */
	public static Banner br ;

	/** 运行标志 */
	private boolean running = false;
	private SurfaceHolder surfaceHolder = null;
	
	/** banner Bitmap */
	private static Bitmap bannerBitmap;

	/** Image对象 */
	private static Image backgroundImage;
	/**
	 * Both images load once, in the first constructor that finds them null. A failed load leaves
	 * the field null, and the next constructor tries again.
	 */
	private static Image logoImage;
	
	private Matrix matrix;
	
	/** 广告内容 */
	private static Bitmap iconBitmap;			// 图标Bitmap
	private static String titleText;				// 标题文本
	private static String subtitleText;			// 副标题文本
	private static String clickUrl; 				// 点击Url地址

	private static int bannerWidth;			// banner的宽度
	private static int bannerHeight;			// banner的高度
	
	/** 画笔 */
	private Paint paint;
	
	private Context context;

	public Banner(Context context)
	{
		super(context);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.context=context;
		matrix = new Matrix();  
		paint = new Paint();
		paint.setAntiAlias(true);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		System.out.println("sw = "+getMeasuredHeight()+ "xxx sh = " + getMeasuredWidth());
		br = this;
		matrix.postScale(0.5f, 0.5f); 
		setFocusable(true);
		running = true;
		BannerXML = true;
		// The images are static and loaded only while still null, so later instances reuse them.
		if(backgroundImage == null){
			try {
				this.backgroundImage = Image.createImage("adimage/beijing.png");
			} catch(IOException e){
				e.printStackTrace();
			}
		}
		if(logoImage == null){
			try {
				this.logoImage = Image.createImage("adimage/log.png");
			} catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Does the same setup as the one-argument constructor but passes the layout attributes to
	 * SurfaceView.
	 */
	public Banner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.context=context;
		matrix = new Matrix();  
		paint = new Paint();
		paint.setAntiAlias(true);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		System.out.println("sw = "+getMeasuredHeight()+ "xxx sh = " + getMeasuredWidth());
		br = this;
		matrix.postScale(0.5f, 0.5f); 
		setFocusable(true);
		running = true;
		BannerXML = true;
		if(backgroundImage == null){
			try {
				this.backgroundImage = Image.createImage("adimage/beijing.png");
			} catch(IOException e){
				e.printStackTrace();
			}
		}
		if(logoImage == null){
			try {
				this.logoImage = Image.createImage("adimage/log.png");
			} catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置Banner的内容
	 * 
	 * @param ibmp 图标Bitmap
	 * @param title 标题文本
	 * @param subtitle 副标题文本
	 * @param url 点击Url地址
	 */
	public static void setBannerImage(Bitmap ibmp, String title, String subtitle, String url)
	{
		// The content is stored first, so surfaceChanged can rebuild the bitmap from it later even
		// if the view has no width yet.
		clickUrl = url;
		iconBitmap = ibmp;
		titleText = title;
		subtitleText = subtitle;
		Paint paint = new Paint();
		bannerWidth = br.getWidth();
		bannerHeight =  br.getHeight();
		paint.setAntiAlias(true);
		
		// With zero width nothing is drawn; the else branch records the host AdView width and a
		// height of 50, and the stored content is composed on a later surfaceChanged.
		if(bannerWidth!=0)
		{
			// Composes at a fixed height of 50 pixels, then scales to the view size at the end.
			Bitmap tempBitmap = Bitmap.createBitmap(bannerWidth, 50, Bitmap.Config.ARGB_8888);
			Canvas temCanvas = new Canvas(tempBitmap);
	
			// Tiles a 100x50 slice of the background across the width, then on the last pass draws
			// a 220-wide slice flush with the right edge. Example: a width of 480 gives tiles at x
			// 0, 100, 200, 300 and 400 and the end slice at x 260. The background image must be at
			// least 320 wide and 50 high, or createBitmap throws.
			for(int i=0; i<=bannerWidth/100 ; i++) {
				temCanvas.drawBitmap(Bitmap.createBitmap(backgroundImage.getBitmap(), 100, 0, 100, 50), i * 100, 0, paint);
				if(i==bannerWidth/100)
					temCanvas.drawBitmap(Bitmap.createBitmap(backgroundImage.getBitmap(), 100, 0, 220, 50), bannerWidth-220, 0, paint);
			}

			if(iconBitmap !=null){
				// The icon is scaled to 50x50 at the left, and the logo is drawn over it only when
				// an icon exists.
				temCanvas.drawBitmap(Bitmap.createScaledBitmap(iconBitmap, 50, 50, true), 0 , 0, paint);
				temCanvas.drawBitmap(logoImage.getBitmap(), 0 , 0, paint);
			}
			if(titleText != null) {
				paint.setColor(0xff000000);
				paint.setTextSize(15);
				// Text starts at x 54, just right of the 50-pixel icon.
				temCanvas.drawText(titleText, 54, 20, paint);
			}
			if(subtitleText != null) {
				paint.setColor(0xff000000);
				paint.setTextSize(12);
				// Subtitles longer than 20 characters are cut to their first 20.
				if(subtitleText.length()>20){
					temCanvas.drawText(subtitleText.substring(0, 20), 54, 41, paint);
				}else{
					temCanvas.drawText(subtitleText, 54, 41, paint);
				}
			}
			if(bannerHeight == 0 && bannerWidth == 0)
			{
				return;
			}
			bannerBitmap = Bitmap.createScaledBitmap(tempBitmap, bannerWidth , bannerHeight, true);
		}else{
			bannerWidth = AdView.adview.getWidth();
			bannerHeight =  50;
		}
	}
	
	public void Draw()
	{
		// lockCanvas returns null when the surface is not ready, and the frame is then skipped.
		Canvas canvas = surfaceHolder.lockCanvas();
		if ((surfaceHolder == null) || (canvas == null)) { 
			return; 
		}
		
		// Clears every pixel to transparent first, so the views behind the transparent surface
		// show wherever the banner does not paint.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		this.paint = new Paint();
			
		if(bannerBitmap != null)
		{
			canvas.drawBitmap(bannerBitmap, 0, 0, paint);
		}
		surfaceHolder.unlockCanvasAndPost(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This runs on every touch event delivered, including down, move and up. The URL is
		// present only after setBannerImage has been called.
		if(clickUrl!=null)
		{
			Intent intent = new Intent();
			intent.setPackage(null);
			intent.setClass(this.context, WebActivity.class);
			Bundle bundle = new Bundle();
			
			bundle.putString("responseURL", clickUrl);
			intent.putExtras(bundle);
			// Starting the activity can fail, for instance when WebActivity is not declared. The
			// exception is printed, and the event still goes to SurfaceView.
			try{
				this.context.startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void run()
	{
		// The loop ends once surfaceDestroyed clears running. The 100 ms sleep gives roughly ten
		// frames per second.
		while (running)
		{
			try
			{
				Thread.sleep(100);
			} catch (Exception e)
			{
			}
			
			// Locking on the holder makes each frame's lock, draw and post one uninterrupted step.
			synchronized(surfaceHolder)
			{
				Draw();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Rebuilds for the new size only when content has been set; titleText serves as the
		// marker.
		if(titleText != null){
			setBannerImage(iconBitmap, titleText, subtitleText, clickUrl);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each surfaceCreated starts a new thread. running is set again here because
		// surfaceDestroyed cleared it.
		running = true;
        new Thread(this).start();
		System.out.println("surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
		System.out.println("surfaceDestroyed");
	}

}
