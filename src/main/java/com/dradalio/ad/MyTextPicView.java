package com.dradalio.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.format.Time;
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
    int elapsedSeconds;
    String adId;
    String appListId;
    String responseType;
    String responseUrl;
    boolean shown;
    String extraInfo;
    private int position;
    private String title;
    private String subtitle;
    private Bitmap adBitmap;
    private Image logoImage;
    private Image backgroundImage;

    public MyTextPicView(Context context, int numPosition, String adid, String clickUrl, String text, String imagURL, String RtType, String url, String EngliHack, String id_default, String subTitle)
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
        adId = adid;
        position = numPosition;
        appListId = clickUrl;
        title = text;
        responseType = RtType;
        responseUrl = url;
        extraInfo = EngliHack;
        subtitle = subTitle;
        Diary.Out("responseType =" + responseType);
        Diary.Out("responseURL = " + responseUrl);
        String s = null;
        if (responseType.equals("3")) {
            s = responseUrl;
        }

        adBitmap = AdManager.getADService().getimageAd(imagURL, adid, context, s);
        if (Banner.BannerXML) {
            AdView.setPlay();
            Banner.setBannerImage(adBitmap, title, subtitle, extraInfo);
            shown = true;
        } else {
            showAdDialog(context, numPosition);
        }
        saveAdStat(context);
        new Thread(new AdTimerRunnable(this, context)).start();
    }


    public void Destroy() {

    }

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
                jsonObject.put("ad_position", (position != 100) ? JuZiAd.locations : AdConst.LOCATION_VALUE);
                jsonObject.put("addtime", year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + seconds);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String scoresStr = Rms.loadScores(context);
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

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            nWidth = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
            nHeight = (int) (50 * (context.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 533.0d));
        } else {
            nWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            nHeight = (int) (50 * (context.getApplicationContext().getResources().getDisplayMetrics().heightPixels / 533.0d));
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);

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
        RelativeLayout RelativeLayout = new RelativeLayout(context);
        if (adBitmap != null) {
            // display ad image
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(adBitmap);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(nHeight, nHeight));
            imageView.setPadding(0, 0, 0, 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.addView(imageView);

            // logo image
            if (logoImage == null) {
                try {
                    logoImage = Image.createImage("adimage/log.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ImageView img2 = new ImageView(context);
            img2.setImageBitmap(logoImage.getBitmap());
            img2.setPadding(0, 0, 0, 0);
            img2.setLayoutParams(new LinearLayout.LayoutParams(nHeight, nHeight));
            img2.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.addView(img2);
        }
        linearLayout.addView(RelativeLayout);
        // add textView
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(1);
        ll.setGravity(16);

        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setSingleLine();
        textView.setTextSize(JuZiAd.size);
        textView.setShadowLayer(JuZiAd.radius, JuZiAd.dx, JuZiAd.dy, JuZiAd.TextShadow);
        textView.setPadding(2, 0, 0, 4);
        textView.setGravity(16);
        textView.setTextColor(JuZiAd.TextColor);
        ll.addView(textView);

        LinearLayout ll1 = new LinearLayout(context);
        ll1.setPadding(0, 2, 0, 0);
        ll.addView(ll1);

        TextView textViewSub = new TextView(context);
        textViewSub.setText(subtitle);
        textViewSub.setSingleLine();
        textViewSub.setTextSize(JuZiAd.size - 4);
        textViewSub.setShadowLayer(JuZiAd.radius, JuZiAd.dx, JuZiAd.dy, JuZiAd.TextShadow);
        textViewSub.setPadding(2, 0, 4, 4);
        textViewSub.setGravity(16);
        textViewSub.setTextColor(0xff333333);
        ll.addView(textViewSub);

        linearLayout.addView(ll);

        try {
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.setContentView(linearLayout);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setFlags(40, 40);
            dialogWindow.clearFlags(2);
            dialog.getWindow().setLayout(nWidth, nHeight);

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
            shown = true;
        }
    }

}
