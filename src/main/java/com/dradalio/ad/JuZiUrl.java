package com.dradalio.ad;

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
	 * 重新加在当前网页
	 */
	public void pageReload(){
		webView.reload();
	}
}
