/*
 * WebViewClient for the ad-wall page: while a page loads it shows the spinner and percent text,
 * and it stores the current URL in WebActivity.URl. Every link stays inside the same WebView, and
 * "alipay:" links start a payment instead. A payment binds the Alipay service through
 * AlixServiceConnection, then a worker thread waits on WebActivity.lock until mIAlixPay is set,
 * calls Pay, and reports the outcome with a toast on the UI thread.
 */
package com.dradalio.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.IAlixPay;
import com.dradalio.tool.Diary;

/**
 * 广告墙网页的WebViewClient: 加载时显示进度圈和文字, 记下当前网页(WebActivity.URl),
 * 链接在本页内打开; "alipay:订单信息"的链接交给支付宝服务支付
 */
final class PayWebViewClient extends WebViewClient {
	static final String ALIPAY_PACKAGE = "com.alipay.android.app";
	static final String PAY_SCHEME = "alipay:";

	private final WebActivity activity;
	private final ProgressBar progressBar;
	private final TextView progressText;

	PayWebViewClient(WebActivity webActivity, ProgressBar bar, TextView text) {
		activity = webActivity;
		progressBar = bar;
		progressText = text;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.URl = url;
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(PAY_SCHEME)) {
			// The order text is URL-decoded after the prefix: "alipay:a%3D1" pays with order
			// "a=1".
			pay(Uri.decode(url.substring(PAY_SCHEME.length())));
		} else {
			view.loadUrl(url);
		}
		// Returning true for every URL keeps the system from opening links elsewhere; pay links
		// are never loaded as pages.
		return true;
	}

	/** 绑定支付宝服务(AlixServiceConnection), 在线程里等它连上后支付, 结果以提示告知 */
	private void pay(final String orderInfo) {
		if (!activity.getInstalledPackages(ALIPAY_PACKAGE)) {
			Toast.makeText(activity, "请先安装支付宝", Toast.LENGTH_LONG).show();
			return;
		}
		final Context appContext = activity.getApplicationContext();
		Intent intent = new Intent(IAlixPay.class.getName());
		intent.setPackage(ALIPAY_PACKAGE);
		if (!appContext.bindService(intent, activity.mIAlixPayConnection, Context.BIND_AUTO_CREATE)) {
			Toast.makeText(activity, "无法连接支付宝", Toast.LENGTH_LONG).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				String result = null;
				try {
					// The null check runs under the lock, so a connection made before this point
					// is seen and no wait starts; otherwise the notify in AlixServiceConnection
					// ends the wait.
					synchronized (activity.lock) {
						if (activity.mIAlixPay == null)
							activity.lock.wait();
					}
					result = activity.mIAlixPay.Pay(orderInfo);
					appContext.unbindService(activity.mIAlixPayConnection);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared after every attempt, failed ones included, so the next payment waits for
				// a fresh connection.
				activity.mIAlixPay = null;
				Diary.Out("AlixPay = " + result);
				// Only a result containing resultStatus={9000} counts as paid; a null result left
				// by an exception counts as not done.
				final boolean paid = result != null && result.contains("resultStatus={9000}");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, paid ? "支付成功" : "支付未完成", Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}
}
