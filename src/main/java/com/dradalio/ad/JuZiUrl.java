/*
 * A bridge object meant to be registered on a WebView as a JavaScript interface. It keeps the
 * WebView it was built with, so the page's script can ask that view to reload.
 */
package com.dradalio.ad;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JuZiUrl {
	private WebView webView;

	/**
	 * 构造函数,新建一个JuZiUrl对象
	 */
	public JuZiUrl(WebView wv){
		this.webView = wv;
	}

	/**
	 * 重新加在当前网页(网页脚本在其自己的线程调用, 交给WebView的线程去加载)
	 */
	@JavascriptInterface
	public void pageReload(){
		webView.post(new Runnable() {
			public void run() {
				webView.reload();
			}
		});
	}
}
