/*
 * Callback through which a WebPageView reports page-load progress to its host.
 */
package com.t.internet;

public interface IWebViewListener {
	public void onProgressChange(WebPageView webPageView, int progress);
}
