/*
 * Shows one web page, whose address arrives in the intent's "url" extra, inside a WebPageView with
 * a progress bar and an animated transition view over it. The WebPageView reports load progress to
 * onProgressChange. At early progress that method starts a ProgessTask, which advances the bar on
 * a timer until real progress passes 48. From 41 it drops the transition view and shows the real
 * value. At 0 or 100 it hides the bar and adds the top ad view once. The shared task field is
 * guarded by locking on the activity. Menu actions and the first-run shortcut prompt keep their
 * choices in SharedPreferences.
 */
package com.t.internet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.huawei.hiad.core.JuAdInit;
import com.huawei.hiad.core.JuAdView;

public class WebViewActivity extends Activity implements IWebViewListener,
		AdListener {
	static final String LOVE_NAME = "lovefaq";
	static final String SHORTCUT = "shortcut";
	static final int CREATE_SHORTCUT_YES_NO = 1;
	WebPageView mWebView;
	private ProgressBar mProgressBar;
	boolean isTopTile = true;
	boolean isLoad = false;
	private volatile int currentProgess;
	private String odpUrl;
	private String titleString;
	static boolean isInitAD = false;
	static public boolean haveAd = true;
	static public int currentPoint = 30;
	static boolean isFirstIn = true;
	private static final String TAG = "WebViewActivity";
	private volatile ProgessTask task = null;
	private TextView bkView = null;
	static final int OPTIONS_MENU_REFRESH = Menu.FIRST + 100;

	String localDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		JuAdInit.init(this);
		isFirstIn = true;
		// The "url" extra must be present, because the encoding check below calls contains on it.
		odpUrl = getIntent().getStringExtra("url");
		titleString = getIntent().getStringExtra("title");
		isTopTile = getIntent().getBooleanExtra("istoptitle", true);
		Log.i(TAG, "onCreate Odp URL == " + odpUrl);
		initViews();
		// A missing or empty title falls back to the web view's own title, read before anything is
		// loaded.
		if (titleString != null && !"".equals(titleString)) {

		} else {
			titleString = mWebView.getTitle();
		}
		// Any address containing iresearch.cn is decoded as gb2312 and all others as utf-8; this
		// has to be set before loadUrl.
		if (odpUrl.contains("iresearch.cn")) {
			mWebView.getSettings().setDefaultTextEncodingName("gb2312");
		} else
			mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		createShortcut();
		// On Wi-Fi images always load. Otherwise the saved "havePic" choice applies, and it
		// defaults to false, so images stay off until the user turns them on from the menu.
		if (testactivity.isWifi(this)) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			SharedPreferences prefs = getSharedPreferences("havePic",
					MODE_PRIVATE);
			boolean havePic = prefs.getBoolean("havePic", false);
			mWebView.getSettings().setLoadsImagesAutomatically(havePic);
		}
		mWebView.loadUrl(odpUrl);
		Log.e("ua", "ua is " + mWebView.getSettings().getUserAgentString());

	}

	/**
	 * The null check keeps the ad view from being added more than once when several loads finish.
	 */
	private void initJuAds() {
		if (adViewTop == null) {
			adViewTop = new JuAdView(this, "YOUR_JUAD_APP_ID");
			adViewTop.setShowAdFrame(false);
			FrameLayout.LayoutParams lp_Top = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp_Top.gravity = Gravity.TOP;
			addContentView(adViewTop, lp_Top);
			adViewTop.requestAd();
		}
	}

	/**
	 * Stays null until the first page load finishes and initJuAds runs.
	 */
	JuAdView adViewTop = null;

	/**
	 * Only the first call in the process sets the static flag and logs; later calls do nothing.
	 */
	private void initAD() {
		if (!isInitAD) {
			Log.e("AD", "init ad ");
			isInitAD = true;
		}
	}

	protected void onResume() {
		super.onResume();
		mWebView.requestFocus();
		// Paired with the disable call in onStop.
		WebView.enablePlatformNotifications();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
		WebView.disablePlatformNotifications();
	}

	/**
	 * Later callbacks see mWebView as null, which is why ScrollTask checks it before scrolling.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mWebView.clearUp();
		mWebView.destroy();
		mWebView.setWebViewListener(null);
		mWebView.setContext(null);
		mWebView = null;
		JuAdInit.destroy();
		if (bkView != null) {

			// Clearing the drawable callback first means the animation no longer points back at
			// the view being dropped.
			bkView.getBackground().setCallback(null);
			bkView.setBackgroundDrawable(null);
			bkView.setVisibility(View.INVISIBLE);
			bkView = null;
		}
		System.gc();
	}

	/**
	 * This must run before anything touches mWebView or mProgressBar; onCreate calls it before
	 * applying settings or loading.
	 */
	public void initViews() {
		mWebView = (WebPageView) findViewById(R.id.store_detail);
		mProgressBar = (ProgressBar) findViewById(R.id.store_progress);
		mWebView.setContext(this);
		mWebView.setWebViewListener(this);
		bkView = (TextView) findViewById(R.id.transition);
	}

	/**
	 * Back walks the page history first, and only when there is no history left does it reach the
	 * default handling, which closes the activity.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) { // 判断监听事件为按下时
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: // 返回键
				if (mWebView.canGoBack()) { // 如果可以返回上一页面，则返回
					Log.i(TAG, "webview go back");
					mWebView.stopLoading();
					mWebView.goBack();
					return true;
				}
				break;
			default:
				break;
			}

		}
		return super.dispatchKeyEvent(event); // 将该事件传递出去来处理处其它交互事件
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.e("test", "public boolean onCreateOptionsMenu(Menu menu) ");
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, "微博分享").setIcon(R.drawable.sharing);
		menu.add(0, 2, 0, "刷新").setIcon(R.drawable.refresh);
		// The item's title shows the current image setting, and onOptionsItemSelected compares
		// that exact text to pick its toast and flip the label, so the strings must match in both
		// methods.
		menu.add(0, 3, 0,
				mWebView.getSettings().getLoadsImagesAutomatically() ? "无图"
						: "有图").setIcon(R.drawable.havepic);
		menu.add(0, 4, 0, "清除缓存").setIcon(R.drawable.clearcache);
		menu.add(0, 6, 0, "首页").setIcon(R.drawable.ic_menu_largetiles);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The ids tested here match the numbers passed to menu.add in onCreateOptionsMenu.
		if (item.getItemId() == 1) {

			Intent intent = new Intent(
					Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "IT资讯导航");
			// The shared text is the page title, a space, then the current URL.
			intent.putExtra(Intent.EXTRA_TEXT, mWebView.getTitle()
					+ " " + mWebView.getUrl());
			startActivity(Intent.createChooser(intent, "IT资讯导航"));
			Log.e("ua", "ua is " + mWebView.getSettings().getUserAgentString());
		} else if (item.getItemId() == 2) {
			mWebView.reload();
		} else if (item.getItemId() == 3) {
			// The new value is committed to the same "havePic" preferences that onCreate reads, so
			// later pages opened off Wi-Fi follow it.
			SharedPreferences prefs = getSharedPreferences("havePic",
					MODE_PRIVATE);
			boolean havePic = mWebView.getSettings()
					.getLoadsImagesAutomatically();
			mWebView.getSettings().setLoadsImagesAutomatically(
					!havePic);
			prefs.edit().putBoolean(
					"havePic",
					!havePic).commit();
			Log.e("test", "set have Pic = "
					+ !havePic);
			// The title is read before it is flipped. If images were on, the label is the one
			// shown while images load, the setting becomes false, and the no-picture tip is shown;
			// then the label swaps.
			if (item.getTitle().equals("无图")) {
				Toast.makeText(this, R.string.nopic_tips, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, R.string.pic_tips, Toast.LENGTH_SHORT)
						.show();
			}
			item.setTitle(item.getTitle().equals("有图") ? "无图" : "有图");

		} else if (item.getItemId() == 4) {
			mWebView.clearCache(true);
			Toast.makeText(this, R.string.clear_cache, Toast.LENGTH_SHORT)
					.show();
		}

		else if (item.getItemId() == 5) {

		} else if (item.getItemId() == 6) {

			// Ends this activity and returns to whichever one started it.
			finish();
		} else if (item.getItemId() == 7) {
			haveAd = false;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Moves the bar forward on a timer while a slow page reports little real progress, and stops
	 * once the page catches up or the task is replaced.
	 */
	class ProgessTask extends AsyncTask<String, Object, Object> {
		/**
		 * Volatile because setCancel runs on another thread than the loop that reads the flag.
		 */
		private volatile boolean running = true;

		public void setCancel() {
			running = false;
		}

		// The transition animation starts on the UI thread, which alone clears bkView.
		@Override
		protected void onPreExecute() {
			if (bkView != null && bkView.getBackground() != null) {
				((AnimationDrawable) bkView.getBackground()).start();

			}
		}

		protected Object doInBackground(String... params) {
			// Steps are 0, 4, 8, up to 44 (i times 4), one every 500 ms, so the task runs for
			// about six seconds at most.
			for (int i = 0; i < 12; i++) {
				try {
					mProgressBar.setProgress(i * 4);
					Thread.sleep(500);
					// The loop quits when real progress is past 48, when the shared task now
					// points to a newer task, or when setCancel was called.
					if (currentProgess > 48 || task != this || !running) {
						// Clearing the shared field lets onProgressChange start a new task on the
						// next page; a task that a newer page started is left alone.
						synchronized (WebViewActivity.this) {
							if (task == this) {
								task = null;
							}
						}

						return null;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
	}

	/**
	 * Worked trace: progress 10 starts a task if none is running; 30 changes nothing, so the timer
	 * values stay on the bar; 45 drops the transition view and shows 45; 100 hides the bar, clears
	 * task and adds the ad view.
	 */
	@Override
	public void onProgressChange(WebPageView web, int newProgress) {
		if (web == null) {
			return;
		}

		currentProgess = newProgress;

		if (currentProgess > 0 && currentProgess < 100) {
			if (currentProgess < 12) {
				// Locks the same monitor the task uses when clearing itself, so at most one timer
				// task starts per load.
				synchronized (this) {
					if (task == null) {
						task = new ProgessTask();
						task.execute(web.getUrl());
					}
				}
			} else if (currentProgess > 40) {
				if (bkView != null) {

					bkView.getBackground().setCallback(null);
					bkView.setBackgroundDrawable(null);
					bkView.setVisibility(View.INVISIBLE);
					bkView = null;
				}

				mProgressBar.setProgress(currentProgess);
			}
			if (mProgressBar.getVisibility() != View.VISIBLE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			// The visibility check makes this block run once per finished load. Setting task to
			// null lets the next load start a fresh task, and an old task that is still running
			// then sees task != this and stops.
			if (mProgressBar.getVisibility() != View.INVISIBLE) {
				if (bkView != null) {
					bkView.getBackground().setCallback(null);
					bkView.setBackgroundDrawable(null);
					bkView.setVisibility(View.INVISIBLE);
					bkView = null;

				}
				mProgressBar.setProgress(0);
				mProgressBar.setVisibility(View.INVISIBLE);

				task = null;
				Log.e("webview", "current url = " + web.getUrl());
				initJuAds();
			}
		}

	}

	/**
	 * Only logs; the point value is ignored.
	 */
	public void sendPont(int point) {
		Log.e("waps", "send ad point");
	}

	/**
	 * Waits 900 ms off the UI thread, then scrolls the page down to y = 110 on the UI thread.
	 */
	class ScrollTask extends AsyncTask<String, Object, Object> {

		protected Object doInBackground(String... params) {
			try {
				Log.e("test", "scroll to sleep");
				Thread.sleep(900);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Log.e("test", "scroll to ");
			if (mWebView != null) {
				mWebView.scrollTo(0, 110);
			}

		}

	}

	/**
	 * The flag is saved before the user answers, so choosing cancel still stops the prompt from
	 * coming back.
	 */
	private void createShortcut() {
		SharedPreferences prefs = getSharedPreferences(LOVE_NAME,
				MODE_PRIVATE);
		boolean isCreatedShortCut = prefs.getBoolean(SHORTCUT,
				false);
		if (!isCreatedShortCut) {
			onCreateDialog(CREATE_SHORTCUT_YES_NO).show();
			prefs.edit().putBoolean(SHORTCUT,
					true).commit();
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which code; any other id goes
	 * to the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == CREATE_SHORTCUT_YES_NO) {
			OnClickListener onclickListener = new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						Log.e("dialog", "click which = " + which);
						switch (which) {
						case Dialog.BUTTON_POSITIVE:
							dialog.dismiss();
							addShortcut();
							break;

						case Dialog.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}
				}

			};

			dialog = optionDialog(this, getString(R.string.t_info),
					getString(R.string.create_shortcut), onclickListener);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Builds an OK/Cancel dialog with the same listener on both buttons.
	 */
	public static Dialog optionDialog(Context context, String title,
			String message, OnClickListener onClickListener) {
		return new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.alert_dialog_ok),
						onClickListener)
				.setNegativeButton(
						context.getString(R.string.alert_dialog_cancel),
						onClickListener).create();
	}

	/**
	 * Sends the launcher's install-shortcut broadcast for a shortcut that opens testactivity with
	 * ACTION_MAIN, and passes false for "duplicate".
	 */
	private void addShortcut() {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		// 是否允许重复创建
		shortcut.putExtra("duplicate", false);
		// 设置意图和快捷方式关联程序
		Intent respondIntent = new Intent(this, testactivity.class);
		respondIntent.setAction(Intent.ACTION_MAIN);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);
		// 设置快捷方式的图标
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 发送广播
		sendBroadcast(shortcut);
	}

	/**
	 * The AdListener callbacks below have empty bodies.
	 */
	@Override
	public void onDismissScreen(Ad ad) {

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {

	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {

	}
}
