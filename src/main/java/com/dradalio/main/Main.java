/*
 * Demo activity that shows a full-screen layout without a title bar, then initialises the SDK and
 * opens the ad wall; when destroyed it tears down the splash ad through JuZiAd.
 */
package com.dradalio.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dradalio.tool.Diary;
import com.t.internet.R;

/**
 * 作用：聚子sdk用户测试Demo
 */
public class Main extends Activity {
	private RelativeLayout background;
	
	public Main() {
		new Handler();
		new Handler();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView below, which otherwise
		// makes Android throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //取消窗口标题
	    Window window = getWindow();  
	    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN );

		
		setContentView(R.layout.mobile_agent_feedback);
		background = (RelativeLayout) findViewById(R.id.relativeLayout1111);
		background.setBackgroundResource(R.drawable.address_bar_input);
		JuZiSDK.initial(this);
		
		JuZiSDK.adWall(this);
	}

	/**
	 * 作用：activity销毁时的事件
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Diary.Out("onDestroy");
		JuZiAd.AdDestroyed();
	}
}
