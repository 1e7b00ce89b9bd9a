/*
 * Shows the page load progress, 0 to 100, as a percent in the text over the spinner: 57 becomes
 * "57%".
 */
package com.dradalio.ad;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 网页加载进度, 显示在进度圈上的文字里
 */
final class ProgressChromeClient extends WebChromeClient {
	private final TextView progressText;

	ProgressChromeClient(WebActivity webActivity, TextView text) {
		progressText = text;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		progressText.setText(newProgress + "%");
	}
}
