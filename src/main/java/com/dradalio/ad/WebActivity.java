/*
 * Full-screen activity that shows an ad page in a WebView, loading the URL passed in the
 * "responseURL" extra. A spinner and a text view are layered above the page. Page, progress and
 * download events go to PayWebViewClient, ProgressChromeClient and DownloadStartListener, each of
 * which receives this activity. Those objects can call back into getInstalledPackages and
 * showNotification. The page is reloaded on each resume, and the Back key decides between going
 * back in the page history and closing.
 */
package com.dradalio.ad;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.IAlixPay;
import com.dradalio.tool.Diary;
import com.dradalio.tool.DownLing;
import com.dradalio.tool.Downloader;
import com.dradalio.tool.Image;
import com.dradalio.tool.JuZiAdDB5;
import com.dradalio.tool.ToolUtil;

import java.util.List;

public class WebActivity extends Activity
{
    LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.FILL_PARENT);
    LinearLayout.LayoutParams adaptParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    WebView mWebView;
    PendingIntent m_PendingIntent;
    Notification m_Notification;
    NotificationManager m_NotificationManager;
    Intent m_Intent;
    String nameid = "0";
    public IAlixPay mIAlixPay = null;
    Integer lock = 0;
    Image icon;
    String weburl;
    JuZiAdDB5 id;
    String URl;
    WebActivity wa;
    public ServiceConnection mIAlixPayConnection;

    /**
     * The connection object needs a reference to this activity, so it is created in the
     * constructor instead of at the field declaration.
     */
    public WebActivity() {
        mIAlixPayConnection = new AlixServiceConnection(this);
    }

    /**
     * Walks every installed package and returns true on the first name that matches, ignoring
     * case. It returns false for an empty list.
     */
    final boolean getInstalledPackages(String packageName) {
        Diary.Out("InstalledPackages = " + packageName);
        boolean flag = false;
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> packageinfo = packageManager.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageinfo) {
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Always posts under id 0, so each call replaces the previous notification. Tapping it opens
     * DownLing in a new task, reusing an instance already on top.
     */
    final void showNotification(String tickerText, String contentTitle, String contentText) {
        Intent intent = new Intent();
        intent.setClass(this, DownLing.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        m_NotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent and refreshes its contents on each
        // call.
        m_PendingIntent = PendingIntent.getActivity(this, 0, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        m_Notification = new Notification();
        m_Notification.icon = android.R.drawable.ic_menu_upload_you_tube;
        m_Notification.tickerText = tickerText;
        m_Notification.setLatestEventInfo(this, contentTitle, contentText, m_PendingIntent);
        m_NotificationManager.notify(0, m_Notification);
    }

    public void onCreate(Bundle bundle) {
        // A missing "responseURL" extra leaves weburl null. In that case no background is chosen
        // and neither the cache rule nor the marker checks apply.
        weburl = getIntent().getExtras().getString("responseURL");
        super.onCreate(bundle);
        // Must come before setContentView, because the window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        wa = this;
        RelativeLayout mRelativeLayout1 = new RelativeLayout(this);
        mRelativeLayout1.setLayoutParams(layoutParams);
        mRelativeLayout1.setGravity(Gravity.CENTER);

        RelativeLayout mRelativeLayout2 = new RelativeLayout(this);
        mRelativeLayout2.setLayoutParams(layoutParams);
        mRelativeLayout2.setGravity(Gravity.CENTER);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setVisibility(View.VISIBLE);

        mRelativeLayout2.addView(textView);

        ProgressBar pBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pBar.setLayoutParams(lparams);
        pBar.setVisibility(ProgressBar.VISIBLE);

        mWebView = new WebView(this);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) fullParams));
        if (weburl != null) {
            // Pages whose URL contains "featureva" get a transparent WebView background; all
            // others get AdConst.COLOR_GRAY.
            if (weburl.contains("featureva")) {
                mWebView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                mWebView.setBackgroundColor(AdConst.COLOR_GRAY);
            }
        }
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (weburl != null && weburl.contains("wallva")) {
            // For URLs containing "wallva", cached copies are used even when stale, and the
            // network is used only when nothing is cached.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        JuZiUrl url = new JuZiUrl(mWebView);
        // 4.2以前网页脚本能经由此对象调用Java的任意方法, 所以juziwall只在4.2及以后提供
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(url, "juziwall");
        }
        mWebView.loadUrl(weburl);
        mWebView.setWebViewClient(new PayWebViewClient(this, pBar, textView));
        mWebView.setWebChromeClient(new ProgressChromeClient(this, textView));
        mWebView.setDownloadListener(new DownloadStartListener(this));

        // Children are drawn in the order they are added, so the spinner and the text layer lie
        // above the page.
        mRelativeLayout1.addView(mWebView);
        mRelativeLayout1.addView(pBar);
        mRelativeLayout1.addView(mRelativeLayout2);
        setContentView(mRelativeLayout1);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys other than Back, and Back when the page has no history, fall through to the default
        // behaviour, which closes the activity on Back.
        if (keyCode != KeyEvent.KEYCODE_BACK || !mWebView.canGoBack())
        {
            return super.onKeyDown(keyCode, event);
        }
        System.out.println("URl ===== " + URl);
        if (URl != null) {
            // Goes back in the page history only when URl contains neither marker and the network
            // is available. Otherwise, and whenever URl is null, the activity closes. The single &
            // means isNet is called on every Back press.
            if (!URl.contains("featureva") & !URl.contains("wallva") & ToolUtil.isNet(this)) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
        return true;
    }

    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the page is requested again each time the activity
        // returns to the foreground.
        if (weburl != null && mWebView != null) {
            mWebView.loadUrl(weburl);
        }
        if (Downloader.webapk != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered with this context,
                // so the exception is caught. The static is cleared afterwards, so unregistering
                // is attempted only once per receiver.
                unregisterReceiver(Downloader.webapk);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            Downloader.webapk = null;
        }
    }
}
