/*
 * A WebView subclass that sets up its own settings, web clients and long-press handling, and
 * passes page events back to the host. Prompts whose text starts with "##" are handled as
 * commands. Confirm dialogs are shown as native dialogs and kept in alertDialog. Link clicks
 * either send .mp3 files to an audio player or load in place through loadUrl. Progress goes to an
 * IWebViewListener, and the host must call setContext before a page raises a confirm dialog.
 * setPageCookie stores a cookie for the site root and then loads or reloads, and clearUp detaches
 * everything when the view is retired.
 */
package com.t.internet;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：
 * extend the operate of webView
 * 
 */
public class WebPageView extends WebView implements View.OnLongClickListener {
	private static final String TAG = "WebPageView";
	/**
	 * Supplied through setContext rather than the constructor. onJsConfirm reads resources from
	 * it, so it must be set before any page calls confirm().
	 */
	private Context context;
	public static int clickItem = 0;

	// Clear the history once the next page has finished loading
	private boolean clearHistoryPending = false;

	/**
	 * The confirm dialog that was built last. reShowAlertDialog uses it, and setAlertDialog can
	 * replace it.
	 */
	private AlertDialog alertDialog;

	public WebPageView(Context context) {
		super(context);
		constructView();
	}

	public WebPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructView();
	}

	public WebPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		constructView();
	}

	/**
	 * All three constructors call this, so a view made in code or inflated from XML gets the same
	 * settings, callbacks and long-click listener.
	 */
	private void constructView() {
		WebSettings setting = this.getSettings();
		if (setting != null) {
			setting.setSavePassword(false);
			setting.setSaveFormData(true);
			setting.setJavaScriptEnabled(true);
			setting.setSupportZoom(true);
			setting.setBuiltInZoomControls(true);
			setting.setAllowFileAccess(true);
			// Scripts cannot open windows on their own, although multiple-window support is
			// switched on below.
			setting.setJavaScriptCanOpenWindowsAutomatically(false);
			setting.setPluginsEnabled(true);
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
			setting.setSupportMultipleWindows(true);// Enable multi-window
			setting.setUseWideViewPort(false);
		}

		// Below API 17 page scripts reach every public method of a bridged object, so the bridge is
		// added only where @JavascriptInterface limits it to showSource.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		}
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The clients are also kept in fields so that clearUp can drop them along with the view's
		// own reference.
		this.mChromeCallback = new ChromeCallback();
		this.setWebChromeClient(mChromeCallback);
		this.mViewCallback = new ViewCallback();
		this.setWebViewClient(mViewCallback);
		setOnLongClickListener(this);
	}

	private IWebViewListener webViewListener;

	public void setWebViewListener(IWebViewListener webViewListener) {
		this.webViewListener = webViewListener;
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			Log.d("HTML", html);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Detaches both clients and clears the listener and context. After this, progress is no longer
	 * forwarded and no confirm dialog can be built.
	 */
	protected void clearUp() {
		lastResult = null;
		this.setWebChromeClient(null);
		this.setWebViewClient(null);
		mChromeCallback = null;
		mViewCallback = null;
		webViewListener = null;
		context = null;
	}

	/**
	 * Returns true only when the command is handled and the result has been confirmed. Example:
	 * "##camera" with default value "x" matches CAMERA regardless of case and confirms "x".
	 */
	public boolean processPromptCommand(String commandId, String params,
			JsPromptResult result) {
		Log.i(TAG, "commandId, params = " + commandId + "," + params);
		if (commandId.equalsIgnoreCase("CAMERA")) {
			Log.d("CALL_CAMERA", "--- callCamera ---");
			result.confirm(params);
			return true;
		}
		// Other commands are not handled here, so onJsPrompt confirms them empty.
		return false;
	}

	/**
	 * A pending prompt result. resetPromptResult cancels it and then nulls it, so it is never
	 * answered twice.
	 */
	private JsPromptResult lastResult;
	private ChromeCallback mChromeCallback;
	private ViewCallback mViewCallback;

	private void resetPromptResult() {
		if (lastResult != null) {
			lastResult.cancel();
			lastResult = null;
		}
	}

	public void confirmPromptResult(String data) {
		if (lastResult != null) {
			lastResult.confirm(data);
		}
	}

	/**
	 * Any pending prompt result is cancelled before navigation, so a prompt left open by the
	 * previous page does not stay open. In-page link clicks also come through here via
	 * shouldOverrideUrlLoading.
	 */
	public void loadUrl(String url) {
		Log.e("test", "load url = " + url);
		resetPromptResult();
		super.loadUrl(url);
	}

	/**
	 * History is cleared now and again in onPageFinished once the next page has loaded, which also
	 * drops the entries that built up until that page finished.
	 */
	public void clearHistoryAfterLoading() {
		clearHistoryPending = true;
		this.clearHistory();
	}

	public class ChromeCallback extends WebChromeClient {
		/**
		 * Anchored at the start of the message, with group 1 as the command word. "##Camera now"
		 * gives "Camera", while "say ##camera" does not match.
		 */
		public Pattern promptCommandPrefix = Pattern
				.compile("^##(\\w+)", Pattern.CASE_INSENSITIVE);

		/**
		 * Returning false lets the WebView show its default alert.
		 */
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return false;
		}

		/**
		 * Always handled natively. The dialog title comes from the string resource t_info.
		 */
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {

			return showConfirmDialog(
					context,
					context.getResources().getString(R.string.t_info),
					message, result);
		}

		/**
		 * Example: "##scan" with an unknown command is confirmed with an empty string and returns
		 * true. A message with no "##" prefix gets the default WebChromeClient handling and its
		 * return value.
		 */
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			boolean returnValue = true;
			Matcher matcher = promptCommandPrefix.matcher(message);
			Log.i(TAG, "url, message, defaultValue------1" + url + ","
					+ message + "," + defaultValue);
			if (matcher.find()) {
				String commandId = matcher.group(1);
				Log.i(TAG, "url, message, commandId, defaultValue------" + url
						+ "," + message + "," + commandId + "," + defaultValue);
				if (!processPromptCommand(commandId, defaultValue, result)) {
					result.confirm("");
				}
			} else {
				returnValue = super.onJsPrompt(view, url, message,
						defaultValue, result);
			}
			return returnValue;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (webViewListener != null) {
				// The cast works because constructView installs this client only on a WebPageView.
				webViewListener.onProgressChange((WebPageView) view, newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	private class ViewCallback extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The flag is reset before clearing, so only the first page to finish after
			// clearHistoryAfterLoading triggers the extra clear.
			if (clearHistoryPending) {
				clearHistoryPending = false;
				WebPageView.this.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Log.e(TAG, "onPageStarted url = " + url);
			super.onPageStarted(view, url, favicon);
		}

		// .mp3 links go to an external audio player, everything else loads in this view
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e(TAG, "shouldOverrideUrlLoading url = " + url);
			if (url.endsWith(".mp3")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, "audio/*");
				// If no app can play audio, the click is only logged and nothing loads.
				try {
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "no audio player for " + url);
				}
			}
			else {
				loadUrl(url);
			}

			// Returning true in every case stops the WebView from loading the URL itself.
			// Non-audio loads go through this class's loadUrl.
			return true;
		}
	}

	public void setPageCookie(Context context, String url,
			String currentCookie) {

		try {
			URL oldUrl = new URL(url);
			URL newUrl = new URL(oldUrl.getProtocol(), oldUrl.getHost(),
					oldUrl.getPort(), "/");
			Log.i("webPageView",
					"oldUrl, newUrl, getOriginalUrl= " + oldUrl + "," + newUrl
							+ "," + getOriginalUrl());
			// On older platform versions CookieSyncManager needs an instance before CookieManager
			// is used.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setCookie(newUrl.toString(), currentCookie);

			// If nothing has been loaded yet, the given URL is loaded. Otherwise the current page
			// is reloaded so it picks up the cookie, and the url argument is not loaded.
			if (getOriginalUrl() == null || getOriginalUrl().equals("")) {
				Log.e("tab", "222frist cache url = " + url);
				this.loadUrl(url);
			} else {
				Log.i("webPageView", "reload url == " + getOriginalUrl());
				reload();
			}

		} catch (Exception e) {

			// A malformed URL lands here, so the cookie is not set and no page is loaded.
			Log.e(e.getMessage(), "setPageCookie is exception");
		}

	}

	/**
	 * Each way of closing the dialog settles the JsResult once: OK confirms it, Cancel cancels it,
	 * and back or outside dismissal cancels it. Returning true makes the WebView wait for that
	 * answer.
	 */
	private boolean showConfirmDialog(Context context, String title,
			String message, final JsResult result) {
		Log.e("test", "title = " + title + " message = " + message);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					result.confirm();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					result.cancel();
					break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		};
		alertDialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.alert_dialog_ok), clickListener)
				.setNegativeButton(context.getString(R.string.alert_dialog_cancel), clickListener)
				.setOnCancelListener(cancelListener).create();
		alertDialog.show();
		return true;
	}

	/**
	 * Hiding and showing again only happens while the dialog is already visible. A dismissed or
	 * missing dialog is left alone.
	 */
	public void reShowAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.hide();
			alertDialog.show();
		}
	}

	public void setAlertDialog(AlertDialog alert) {
		alertDialog = alert;
	}
	
	float downXValue = 0;
	float downYValue = 0;
	long downTime = 0;
	/** Touch-down position and time, used to detect horizontal swipes **/

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		boolean result = super.onTouchEvent(evt);
		// When the view is not clickable, touches are left entirely to the WebView's own handling.
		if (!isClickable()) {
			return result;
		}

		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// The down position is stored twice: lastTouch* feeds moved, and down* feeds the swipe
			// check on release.
			lastTouchX = evt.getX();
			lastTouchY = evt.getY();
			
			downXValue = evt.getX();
            downYValue = evt.getY();
            downTime = evt.getEventTime();
			// A new gesture clears the latch set by moved.
			hasMoved = false;
			break;
		case MotionEvent.ACTION_UP:
			float upXValue = 0;
	        float upYValue = 0;
	        float moveDistanceX = 0;
	        float moveDistanceY = 0;
	        long upTime = 0;
	        upXValue = evt.getX();
            upYValue = evt.getY();
            upTime = evt.getEventTime();
            moveDistanceX = Math.abs(downXValue - upXValue);
            moveDistanceY = Math.abs(downYValue - upYValue);
            long time = upTime - downTime;
            Log.i("Touch Event:", "Distance: " + moveDistanceX + 
                    "px Time: " + time + "ms");
            // A horizontal swipe needs more than 100 px across and less than 100 px of vertical
            // drift. Example: down at x 50 and up at x 200 with 20 px of vertical drift gives 150
            // px to the right and logs "pre". Swipes are only logged.
            if(downXValue < upXValue && moveDistanceX > 100 && moveDistanceY < 100){
            	Log.e(TAG, "onTouchEvent(MotionEvent evt)"+ "ACTION_UP pre");
            }
            if(downXValue > upXValue && moveDistanceX > 100 && moveDistanceY < 100){
            	Log.e(TAG, "onTouchEvent(MotionEvent evt)"+ "ACTION_UP next");
            }
			break;
		case MotionEvent.ACTION_MOVE:

			lastTouchY = evt.getY();
			hasMoved = moved(evt);

			break;

		default:
			break;
		}
		// Execution only reaches this point while the view is clickable, so it returns true and
		// keeps receiving the rest of the gesture.
		return result || isClickable();
	}

	private float lastTouchX;
	private float lastTouchY;
	private boolean hasMoved = false;

	/**
	 * Once hasMoved is true it stays true until the next ACTION_DOWN. Otherwise, a shift of more
	 * than 10 px on either axis from the last recorded point counts as movement.
	 */
	private boolean moved(MotionEvent evt) {
		return hasMoved || Math.abs(evt.getX() - lastTouchX) > 10
				|| Math.abs(evt.getY() - lastTouchY) > 10;
	}

	private String currImgUrl; // URL of the long-pressed image

	@Override
	public boolean onLongClick(View view) {
		WebView.HitTestResult result = getHitTestResult();
		Log.i(TAG, "result = " + result);
		if (null != result) {
			int type = result.getType();
			Log.i(TAG, "type = " + type);

			switch (type) {
			case WebView.HitTestResult.IMAGE_TYPE: // 普通图片
				// Only plain images are handled. The image address from the hit test is kept
				// before the page script runs.
				currImgUrl = result.getExtra();
				loadUrl("javascript:window.HTMLOUT.browserPicture(document.getElementsByTagName('html')[0].innerHTML);");
				break;
			default:
				break;
			}
		}
		// Returning false leaves the long press open to the WebView's default handling.
		return false;
	}
}
