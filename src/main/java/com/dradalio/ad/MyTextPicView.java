/*
 * Shows one text-and-picture ad and keeps its state, either in the shared banner or as a small,
 * non-focusable dialog bar. The constructor fetches the image, picks the banner or the dialog,
 * records a display statistic, and then starts an AdTimerRunnable. That thread reads and writes
 * shown, elapsedSeconds and dialog to rotate the ad after JuZiAd.time seconds. AdClickListener
 * reads the ad fields when the bar is tapped.
 */
package com.dradalio.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.adappend.AdOneOpne;
import com.dradalio.main.AdManager;
import com.dradalio.main.JuZiAd;
import com.dradalio.main.JuZiAdRun;
import com.dradalio.tool.Diary;
import com.dradalio.tool.Image;
import com.dradalio.tool.Rms;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTextPicView
{
    Dialog dialog;
    /**
     * Written only by the AdTimerRunnable thread, starting from the field default of 0.
     */
    int elapsedSeconds;
    String adId;
    String appListId;
    String responseType;
    String responseUrl;
    /**
     * Must be true before the timer thread starts, otherwise its loop exits on the first check.
     * Set by the banner path or by a successful showAdDialog, and cleared by Destroyed() or the
     * timer.
     */
    boolean shown;
    String targetUrl;
    private int position;
    private String title;
    private String subtitle;
    private Bitmap adBitmap;
    private Image logoImage;
    private Image backgroundImage;

    public MyTextPicView(Context context, int numPosition, String adid, String appListId, String text, String iconUrl, String responseType, String url, String targetUrl, String earn, String subTitle)
    {
        adId = adid;
        position = numPosition;
        this.appListId = appListId;
        title = text;
        this.responseType = responseType;
        responseUrl = url;
        this.targetUrl = targetUrl;
        subtitle = subTitle;
        Diary.Out("responseType =" + responseType);
        Diary.Out("responseURL = " + responseUrl);
        String fallbackUrl = null;
        // Only type "3" passes responseUrl to getimageAd as the extra argument; every other type
        // passes null. responseType must not be null here.
        if (responseType.equals("3")) {
            fallbackUrl = responseUrl;
        }

        adBitmap = AdManager.getADService().getimageAd(iconUrl, adid, context, fallbackUrl);
        // The banner flag is set by ShowBannerRunnable and cleared by ClearBannerRunnable, and it
        // chooses how the ad is displayed. In the banner path no dialog is created, so dialog
        // stays null for the timer and Destroyed().
        if (Banner.BannerXML) {
            AdView.setPlay();
            Banner.setBannerImage(adBitmap, title, subtitle, targetUrl);
            shown = true;
        } else {
            showAdDialog(context, numPosition);
        }
        saveAdStat(context);
        // Started last so that shown is already decided. If the dialog could not be created, shown
        // is still false and the thread ends at once without rotating.
        new Thread(new AdTimerRunnable(this, context)).start();
    }


    public void Destroy() {

    }

    /**
     * Sets shown to false first so the timer thread stops at its next check. It then dismisses and
     * cancels the dialog if one exists.
     */
    public void Destroyed() {
        shown = false;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog.cancel();
        }
    }

    private void saveAdStat(Context context)
    {
        // save stat
        if (!AdOneOpne.onepensend) {
            JSONObject jsonObject = new JSONObject();
            int day;
            int month;
            int year;
            int hour;
            int minute;
            int seconds;
            Time today = new Time();
            today.setToNow();
            year = today.year;
            // Time.month is zero-based, so one is added. Fields are not zero-padded, so 9:05:07 is
            // stored as 9:5:7.
            month = today.month + 1;
            day = today.monthDay;
            hour = today.hour; // 0-23
            minute = today.minute;
            seconds = today.second;

            try {
                jsonObject.put("ad_id", adId);
                jsonObject.put("ad_type", "3");
                jsonObject.put("app_list_id", appListId);
                jsonObject.put("market_list_id", JuZiAd.marketid);
                jsonObject.put("imei", JuZiAdRun.ti.myIMEI);
                // Position 100 means the fixed AdConst placement, and its constant is reported.
                // Any other position reports JuZiAd.locations.
                jsonObject.put("ad_position", (position != 100) ? JuZiAd.locations : AdConst.LOCATION_VALUE);
                jsonObject.put("addtime", year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + seconds);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String scoresStr = Rms.loadScores(context);
            // An empty store starts a new array. Otherwise the stored text is parsed as a
            // JSONArray. put(index, value) writes at pvo, and org.json pads the array with nulls
            // when pvo is past its end. If parsing fails, the record is lost, but pvo still
            // advances.
            if (scoresStr.equals("")) {
                try {
                    Rms.saveScores(new JSONArray().put(
                        AdOneOpne.pvo, jsonObject).toString(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Rms.saveScores(new JSONArray(Rms.loadScores(context)).put(
                        AdOneOpne.pvo, jsonObject).toString(), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            AdOneOpne.pvo++;
        }
    }

    private void showAdDialog(Context context, int numPosition)
    {
        int nWidth;
        int nHeight;

        // The bar width is the screen's shorter side and its height scales with the longer side.
        // Example: on a 480×800 screen in either orientation, nWidth = 480 and nHeight = (int)(50
        // × 800 / 533.0) = 75.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            nWidth = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
            nHeight = (int) (50 * (context.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 533.0d));
        } else {
            nWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            nHeight = (int) (50 * (context.getApplicationContext().getResources().getDisplayMetrics().heightPixels / 533.0d));
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Background priority: the app's Drawable, then a nonzero resource id, then a bundled
        // image that is loaded once per instance and kept in backgroundImage.
        if (JuZiAd.drawable != null) {
            linearLayout.setBackgroundDrawable(JuZiAd.drawable);
        } else if (JuZiAd.resid != 0) {
            linearLayout.setBackgroundResource(JuZiAd.resid);
        } else {
            if (backgroundImage == null) {
                try {
                    backgroundImage = Image.createImage("adimage/beijing.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            linearLayout.setBackgroundDrawable(backgroundImage.getDrawable(backgroundImage.getBitmap()));
        }

        // add image
        RelativeLayout iconLayout = new RelativeLayout(context);
        // Without an ad bitmap, the icon area is still added but stays empty, and the logo is
        // skipped.
        if (adBitmap != null) {
            // display ad image
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(adBitmap);
            // The icon is square, nHeight by nHeight, so it fills the bar's full height.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(nHeight, nHeight));
            imageView.setPadding(0, 0, 0, 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            iconLayout.addView(imageView);

            // logo image
            if (logoImage == null) {
                try {
                    logoImage = Image.createImage("adimage/log.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ImageView logoView = new ImageView(context);
            logoView.setImageBitmap(logoImage.getBitmap());
            logoView.setPadding(0, 0, 0, 0);
            logoView.setLayoutParams(new LinearLayout.LayoutParams(nHeight, nHeight));
            logoView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Both images go into the same RelativeLayout without placement rules, so the logo is
            // drawn on top of the icon.
            iconLayout.addView(logoView);
        }
        linearLayout.addView(iconLayout);
        // add textView
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setSingleLine();
        textView.setTextSize(JuZiAd.size);
        textView.setShadowLayer(JuZiAd.radius, JuZiAd.dx, JuZiAd.dy, JuZiAd.TextShadow);
        textView.setPadding(2, 0, 0, 4);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(JuZiAd.TextColor);
        textLayout.addView(textView);

        LinearLayout spacer = new LinearLayout(context);
        spacer.setPadding(0, 2, 0, 0);
        textLayout.addView(spacer);

        TextView textViewSub = new TextView(context);
        textViewSub.setText(subtitle);
        textViewSub.setSingleLine();
        // The subtitle is 4 units smaller than the title, with a fixed dark grey colour instead of
        // JuZiAd.TextColor.
        textViewSub.setTextSize(JuZiAd.size - 4);
        textViewSub.setShadowLayer(JuZiAd.radius, JuZiAd.dx, JuZiAd.dy, JuZiAd.TextShadow);
        textViewSub.setPadding(2, 0, 4, 4);
        textViewSub.setGravity(Gravity.CENTER_VERTICAL);
        textViewSub.setTextColor(0xff333333);
        textLayout.addView(textViewSub);

        linearLayout.addView(textLayout);

        try {
            // If creating or showing the dialog throws, the exception is printed. The steps that
            // follow then run only when dialog is non-null.
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.setContentView(linearLayout);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL lets
            // touches outside the bar reach that app. Clearing DIM_BEHIND stops the screen from
            // darkening behind the full-screen theme.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setLayout(nWidth, nHeight);

            // 100 is the marker for the AdConst gravity and x/y offset. Any other value is used
            // directly as a Gravity constant.
            if (numPosition == 100) {
                dialogWindow.setGravity(AdConst.LOCATION_VALUE);
                WindowManager.LayoutParams layoutPrams = dialogWindow.getAttributes();
                layoutPrams.x = AdConst.LOCATION_X;
                layoutPrams.y = AdConst.LOCATION_Y;
                dialogWindow.setAttributes(layoutPrams);
            } else {
                dialogWindow.setGravity(numPosition);
            }
            linearLayout.setOnClickListener(new AdClickListener(this, context));
            // Reached only after the window is set up, so the timer starts counting only for a
            // dialog that is actually shown.
            shown = true;
        }
    }

}
