/*
 * Fetches the banner ad list from the server and builds one MyTextPicView for the ad at
 * AdOneOpne.adNum, stepping through the list on each run. The reply text is cached in
 * AdOneOpne.adText and reused until the play counter says to refresh it. Fetching blocks the
 * thread and retries every 30 s while AdOneOpne.adp stays true, so the constructor must not run on
 * the UI thread. The counters are static and shared across runs.
 */
package com.dradalio.main;

import android.content.Context;

import com.dradalio.ad.MyTextPicView;
import com.dradalio.adappend.AdOneOpne;
import com.dradalio.tool.Diary;
import com.dradalio.tool.ToolUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuZiAdRun {
	public static JuZiInfo ti = null;
	public static JuZiAdRun jar;
	public String uri = "";
	private Context context;
	private String adSlot;
	private MyTextPicView textPicView;
	private int adStyle;
	/**
	 * Size of the last list read; it is also the refresh period for the cached reply.
	 */
	public static int adnomber = 0;// 广告个条数
	/**
	 * Count of plays, kept in the range 1 to 31.
	 */
	public static int notadplayshu = 0;
	public static int adplaynomber = 0;
	public static String virbill = "桔子";
	public static String shareronger = "0";
	private String responseText;

	/** 下载广告文字 */
	public static String fetchUrl(String address, Context context) {
		if (!ToolUtil.isNet(context)) {
			return null;
		}

		HttpURLConnection connection = null;
		String response = null;
		try {
			URL url = new URL(address);
			// steyHttp values 2 and 8 route the request through an HTTP proxy at a fixed address
			// on port 80; any other value connects directly.
			if (AdOneOpne.ti.steyHttp == 2) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						"10.0.0.172", 80)));
			} else if (AdOneOpne.ti.steyHttp == 8) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						"10.0.0.200", 80)));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setDoInput(true);
			// Only a connect timeout is set; reading has no timeout.
			connection.setConnectTimeout(5000);
			connection.connect();

			InputStream in = connection.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			String line = reader.readLine();

			StringBuffer buffer = new StringBuffer();
			// Lines are joined without separators, so line breaks in the reply are dropped.
			while (line != null) {
				buffer.append(line);
				line = reader.readLine();
			}
			response = buffer.toString();
			reader.close();
			in.close();
		} catch (Exception e) {
			// Any error leaves response null, which callers treat as no reply.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return response;
	}

	public JuZiAdRun(Context ctx, int screenAdStyle, String adSlot) {
		Diary.Out("inAD");
		context = ctx;
		jar = this;
		adStyle = screenAdStyle;
		this.adSlot = adSlot;
		reJuZiAdRun();
	}

	public void destotyWM() {
		try {
			if (textPicView != null) {
				textPicView.Destroyed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int adNummax = 0;

	public void reJuZiAdRun() {
		if (notadplayshu != 0) {
			// adnomber is at least 1 here, because the counter only grows after an ad was read
			// from a non-empty list. With 3 ads, the cache is cleared on plays 3, 6, 9 and so on.
			if ((notadplayshu % adnomber) == 0) {
				AdOneOpne.adText = null;
			}
		}
		if (AdOneOpne.ti == null) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (AdOneOpne.ti == null) {
				ti = AdOneOpne.ti = new JuZiInfo(context);
			} else {
				ti = AdOneOpne.ti;
			}
		} else {
			ti = AdOneOpne.ti;
		}

		uri = AdOneOpne.httpurl + "/ad/bannerva/" + Base64.encode(getJosnDate().toString().getBytes());
		Diary.Out("aduri = " + uri);
		if (AdOneOpne.adText == null) {
			responseText = fetchUrl(uri, context);
			AdOneOpne.adText = responseText;
		} else {
			responseText = AdOneOpne.adText;
		}

		// Keeps refetching until a reply arrives or adp is cleared.
		while (responseText == null) {
			if (!AdOneOpne.adp) {
				break;
			}

			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			responseText = fetchUrl(uri, context);
			AdOneOpne.adText = responseText;
		}

		String adText = null;
		if (AdOneOpne.adp) {
			if (responseText != null && !responseText.equals("")) {
				try {
					adText = new String(Base64.decode(responseText));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Diary.Out("AdText = " + adText);
			}
		}

		// Replies "001" and "002" mean no ad is shown; non-short-circuit | evaluates both tests.
		if (adText == null || (adText.equals("001") | adText.equals("002"))) {
			return;
		}

		JSONObject json;
		try {
			json = new JSONObject(adText);

			JSONArray ads = json.getJSONArray("data");
			adNummax = ads.length();
			JSONObject ad = (JSONObject) ads.get(AdOneOpne.adNum);

			// Past 30 the counter resets to 0 and is then incremented, so it wraps from 31 back to
			// 1.
			if (notadplayshu > 30)
				notadplayshu = 0;
			notadplayshu = notadplayshu + 1;
			Diary.Out("notadplayshu =" + notadplayshu);

			if (JuZiAd.times) {
				// Twice the list size on the first play path, otherwise the size plus one; with 4
				// ads this gives 8 or 5.
				adplaynomber = (adNummax << 1);
			} else {
				adplaynomber = (adNummax + 1);
			}
			adnomber = adNummax;

			shareronger = json.getString("balance");
			if (shareronger != null) {
				if (shareronger.equals(""))
					shareronger = "0";
				if (shareronger.equals("null"))
					shareronger = "0";
			} else {
				shareronger = "0";
			}
			// Advances the index and wraps it to 0 after the last ad, marking onepensend once a
			// full pass is done.
			if (AdOneOpne.adNum == (adNummax - 1)) {
				AdOneOpne.adNum = 0;
				AdOneOpne.onepensend = true;
			} else {
				AdOneOpne.adNum = AdOneOpne.adNum + 1;
			}

			textPicView = new MyTextPicView(context, adStyle, ad.getString("ad_id"), adSlot,
					ad.getString("ad_name"), ad.getString("ad_icon"), "1", ad.getString("ad_site"),
					ad.getString("ad_targeturl"), ad.getString("ad_earn"), ad.getString("ad_desc"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds {"data":{app_list_id, imei, market_list_id}} from the static ti, so ti must be set
	 * first, as reJuZiAdRun does.
	 */
	private static JSONObject getJosnDate() {

		JSONObject json = new JSONObject();
		JSONObject request = new JSONObject();
		try {
			json.put("app_list_id", JuZiAd.appId);
			json.put("imei", ti.myIMEI);
			json.put("market_list_id", JuZiAd.marketid);

			request.put("data", json);
		} catch (JSONException e) {

		}
		return request;
	}
}
