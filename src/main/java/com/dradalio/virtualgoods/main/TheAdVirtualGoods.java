/*
 * Runs a full-screen virtual-goods store: it downloads a catalogue and the user's owned goods,
 * builds a list page and a detail page in code, and returns the owned items to the caller when it
 * closes. onCreate ends with setState(1), which sends the state number as a message to UiHandler.
 * loadGoodsData fetches and parses the Base64 JSON reply and fills the parallel goods and owner
 * arrays, then moves to state 2. showHomeView and showDetailView rebuild the whole view tree from
 * those arrays, sizing views from the static sw, sh and max. The back key returns to state 2 or
 * closes the store.
 */
package com.dradalio.virtualgoods.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.ad.AdConst;
import com.dradalio.adappend.AdOneOpne;
import com.dradalio.main.Base64;
import com.dradalio.main.JuZiInfo;
import com.dradalio.main.JuZiSDK;
import com.dradalio.tool.ColorTool;
import com.dradalio.tool.Diary;
import com.dradalio.tool.Image;
import com.dradalio.tool.ToolUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most work is done by static helpers that take the activity as an argument, so the helper classes
 * can reach its private members through them.
 */
public class TheAdVirtualGoods extends Activity 
{       
	/**
	 * state is the value last passed to setState; currentState holds the same value so
	 * onConfigurationChanged can send it again.
	 */
	private int state = 0;
	private int currentState;
	
	/**
	 * Always true as declared here, so onCreate reads the app id from the launching intent instead
	 * of using the fallback "3".
	 */
	private boolean hasIntentAppId = true;
	String appId;
	int goodsCount = 0;
	int ownerCount = 0;
	
	int selectedIndex = 0;
	boolean showingMyGoods = false;
	boolean loading = true;
	
	/**
	 * Parallel arrays for the full catalogue: index i of every goods array describes the same
	 * item, and each has goodsCount entries once loadGoodsData has parsed the reply.
	 */
	String[] goodsIds;
	Bitmap[] goodsBitmaps;
	String[] goodsNames;
	String[] goodsDescs;
	String[] goodsPrices;
	String[] goodsTypes;
	String[] goodsMaxNums;
	String[] ownerCounts;
	String[] goodsIcons;
	
	/**
	 * Parallel arrays for owned goods, ownerCount long, filled from the "owner" JSON array the
	 * same way as the goods arrays.
	 */
	String[] ownerIds;
	Bitmap[] ownerBitmaps;
	String[] ownerNames;
	String[] ownerDescs;
	String[] ownerPrices;
	String[] ownerTypes;
	String[] ownerMaxNums;
	String[] ownerIcons;
	
	/**
	 * Holds an owner id only at the slots whose item also appears in the catalogue; slots that
	 * stay null mark icons that still need their own download.
	 */
	String[] matchedOwnerIds;
	
	String vbName = "";
	String walletUrl;
	
	/**
	 * Screen width, height and the larger of the two, shared by every instance; all layout sizes
	 * scale sh against a reference height of 854 when the screen is taller than wide, otherwise
	 * 480.
	 */
	public static int max;
	public static int sw;
	public static int sh;
	
	public static boolean icnplay = false;
	
	ListView listView;
	ImageButton leftTabButton;
	ImageButton rightTabButton;
	
	Button buyButton;
	Button winButton;
	
	BaseAdapter goodsAdapter;
	BaseAdapter ownerAdapter;
	
	RelativeLayout contentLayout;
	private LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private LinearLayout.LayoutParams matchParentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	RelativeLayout.LayoutParams wrapLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	RelativeLayout.LayoutParams matchWidthLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	RelativeLayout.LayoutParams fillLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	
	// corner radii for the rounded drawables
	float[] squareCorners = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
	float[] roundCorners = {5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F};
	private float[] leftCorners = {5.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 5.0F};
	float[] topCorners = {5.0F, 5.0F, 5.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F};
	private float[] rightCorners = {0.0F, 0.0F, 5.0F, 5.0F, 5.0F, 5.0F, 0.0F, 0.0F};
	
	TextView titleView;
	TextView readView;
	String statusText;
	/**
	 * Heights in reference units out of 854 or 480 screen pixels, not Android dp; the sizing
	 * expressions turn them into pixels by scaling with sh.
	 */
	int listHeightDp = 50;
	int tabHeightDp = 35;
	int bottomBarHeightDp = 80;
	int spacingDp = 14;
	int detailHeaderHeightDp = 65;
	int detailBodyHeightDp = 120;
	int priceRowHeightDp = 65;
	
	TheAdVirtualGoods activity;
	
	Image myBuyImage;
	Image buyImage;
	Image myBuysImage;
	Image buysImage;
	Image errorImage;
	
	MyGoosService adService;
	String balance = "0";
	/**
	 * Every state change goes through this handler, so view rebuilding happens on the handler's
	 * thread even when setState is called from a worker thread.
	 */
	UiHandler handler = new UiHandler(this);
	
	/**
	 * Records the new state in both fields, then queues a message whose what field is the state
	 * number; the handler decides what each state shows.
	 */
	private void setState(int state)
	{
		this.state = state;
		currentState = this.state;
		Message msg = new Message();
		msg.what = this.state;
		handler.sendMessage(msg);
	}
	
	/**
	 * Static entry point so helper classes can change state without calling the private setState
	 * directly.
	 */
	static void changeState(TheAdVirtualGoods goods, int state)
	{
		goods.setState(state);
	}
	
	/**
	 * Hands the text to UpdateStatusTask on a new thread rather than showing it here, so callers
	 * on any thread can use it.
	 */
	public void hintBox(String strhint)
	{
        new Thread(new UpdateStatusTask(this,strhint)).start();
	}
	
	/**
	 * Stores the text and posts ShowToastTask through the handler, so the hint is shown on the
	 * handler's thread whatever thread called this.
	 */
	void updateStatus(String strhint)
	{
		statusText = strhint;
		postHint(this, statusText);
	}
	
	/**
	 * Sets up a full-screen window without a title, loads the four tab images, prepares a folder
	 * and an empty file on external storage, reads the app id, and starts the state machine at
	 * state 1.
	 */
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        adService = new MyGoosService();
        activity = this;
        try{
        	 // Each image is loaded only while still null; an IOException is printed and leaves
        	 // the remaining fields null, and showHomeView later calls getBitmap on them.
        	 if(myBuyImage == null){
            	 myBuyImage = Image.createImage("adimage/mybuy.png");
             }
             if(buyImage == null){
            	 buyImage = Image.createImage("adimage/buy.png");
             }
             if(myBuysImage == null){
            	 myBuysImage = Image.createImage("adimage/mybuys.png");
             }
             if(buysImage == null){
            	 buysImage = Image.createImage("adimage/buys.png");
             }
        	
        }catch (IOException e) {
			e.printStackTrace();
		}
      
        // Only touches storage when ToolUtil reports a path; the folder is created before the file
        // so createNewFile has a parent directory to write into.
        if(ToolUtil.getSDPath() != "null")
        {
            File file = new File(ToolUtil.getSDPath() + "/" + "JuZiAD");
            File file2 = new File(ToolUtil.getSDPath() + "/" + "JuZiAD/JuZiGoods.db");
            if(!file.exists())
            	file.mkdirs();
            if(!file2.exists())
            	try {
					file2.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }

        // The launching intent must carry its extras with an "appid" string.
        if (hasIntentAppId) {
            Bundle bundle = getIntent().getExtras();
            appId = bundle.getString("appid");
        } else {
            appId = "3";
        }
        
        Diary.Out("appid = "+ appId);
        
        // State 1 is the first message sent to the handler; loadGoodsData later moves to state 2.
        setState(1);
     }

		
	/**
	 * Builds {"data":{"app_list_id","imei","market_list_id"}} from the values held in AdOneOpne; a
	 * JSONException is swallowed, so whatever keys were put before it still go out.
	 */
	static JSONObject buildRequestParams()
		{
			JSONObject data = new JSONObject();
			JSONObject request = new JSONObject();
			try
			{
				data.put("app_list_id",AdOneOpne.appid);
				data.put("imei",AdOneOpne.ti.myIMEI);
				data.put("market_list_id", AdOneOpne.marketid);
				request.put("data",data);
			}catch(JSONException e){}
			return request;
		}
		
		
		/**
		 * Downloads the body at address as UTF-8 text and returns it, or null when ToolUtil
		 * reports no network or any exception is thrown.
		 */
		private String fetchText(String address) 
		{
			        String result = null;
					if (!ToolUtil.isNet(activity)) 
					{
			           return result;
					}
			
					HttpURLConnection connection = null;
			        InputStream inputStream = null;
			        BufferedReader reader = null;
                    
			        try {
			                StringBuffer buffer;
			                URL url = new URL(address);
			                // carrier WAP gateways
			                if(AdOneOpne.ti.steyHttp == 2)
			                {
			                	// Mode 2 and mode 8 each route the request through a fixed HTTP
			                	// proxy on port 80; any other mode opens a direct connection.
			                	Proxy proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress("10.0.0.172",80));
			                	  connection = (HttpURLConnection) url.openConnection(proxy);
			                }
			                else if(AdOneOpne.ti.steyHttp == 8)
			                {
			                	Proxy proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress("10.0.0.200",80));
			                	  connection = (HttpURLConnection) url.openConnection(proxy);
			                }
			                else
			                    connection = (HttpURLConnection) url.openConnection();
			                // Only the connect step has a 5-second limit; no read timeout is set,
			                // so a slow body can block the calling thread.
			                connection.setConnectTimeout(5000);
			                connection.setDoInput(true);
			                connection.connect();
			                inputStream = connection.getInputStream();
			                reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
			                // Lines are joined with no separator, so line breaks in the reply are
			                // dropped; the Base64 text that loadGoodsData expects still decodes
			                // without them.
			                String line = reader.readLine();
			                buffer = new StringBuffer();
			                while (line != null) 
			                {
			                    buffer.append(line);
			                    line = reader.readLine();
			                }
			                result = buffer.toString();
			                reader.close();
			                inputStream.close();
			        } 
			        catch (Exception e) 
			        {
			                e.printStackTrace();
			        } 
			        finally 
			        {
			                // Runs on success and on failure, so the connection is released even
			                // when reading throws.
			                if (connection != null)
			                        connection.disconnect();
			        }
			        return result;
		}
		
		/**
		 * Static access to the private fetchText for helper classes; like fetchText it blocks, so
		 * it must not run on the UI thread.
		 */
		static String requestText(TheAdVirtualGoods goods, String url)
		{
			return goods.fetchText(url);
		}
		
		/**
		 * Adds an empty full-width row of the scaled height; for example dp 14 on a 480-pixel-high
		 * landscape screen gives 480 * 14 / 480 = 14 pixels.
		 */
		final void addSpacer(LinearLayout parent, int dp)
		{
			LinearLayout spaceLayout = new LinearLayout(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sw,(max != sh) ? (int) (sh * (dp / 480.0)) : (int) (sh * (dp / 854.0)));
			spaceLayout.setLayoutParams(layoutParams);
			parent.addView(spaceLayout);
		}
		
		/**
		 * Must run before either page is built, because every layout size is derived from sw, sh
		 * and max.
		 */
		static void initScreenSize(TheAdVirtualGoods goods)
		{
			Display display = goods.getWindowManager().getDefaultDisplay();
			sw = display.getWidth();
			sh = display.getHeight();
			if (sw > sh) {
				max = sw;
			} else {
				max = sh;
			}
		}
		
		/**
		 * Attaches ButtonTouchListener with the row's index, so a touch on a list row knows which
		 * array slot it stands for.
		 */
		static void setItemTouch(TheAdVirtualGoods goods, View view, int index)
		{
			view.setOnTouchListener(new ButtonTouchListener(goods, view, index));
		}
		
		/**
		 * The positive button runs ProcessClickListener and the negative button runs
		 * ConfirmNoListener.
		 */
		static void showConfirmDialog(TheAdVirtualGoods goods, String message)
		{
			new AlertDialog.Builder(goods.activity).setMessage(message).setPositiveButton("是", new ProcessClickListener(goods))
					.setNegativeButton("否", new ConfirmNoListener(goods)).show();
		}
		
		static void postHint(TheAdVirtualGoods goods, String message)
		{
			goods.handler.post(new ShowToastTask(goods, message));
		}
		
		/**
		 * Does blocking network work: it fetches the catalogue, decodes and parses it, downloads
		 * each icon, and always finishes with setState(2), whether or not the data arrived.
		 */
		static void loadGoodsData(TheAdVirtualGoods goods)
		{
			// Cleared when loading starts and set again only when onKeyDown finishes the activity
			// with a result.
			icnplay = false;
			AdOneOpne.ti = new JuZiInfo(goods.activity);
			// The request JSON is Base64-encoded and appended to the path, so the whole query
			// travels in the URL.
			String url = AdOneOpne.httpurl + "/ad/vgoodva/"
					+ Base64.encode(buildRequestParams().toString().getBytes());
			Diary.Out("good === " + url);
			String response = goods.fetchText(url);
			String text;
			// A null reply (no network or an error) and an empty reply both leave text null, as
			// does a decode failure, and null text leads to the connection-failure hint below.
			if (response != null) {
				try {
					if (!response.equals("")) {
						text = new String(Base64.decode(response));
					} else {
						text = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					text = null;
				}
			} else {
				text = null;
			}
			Diary.Out("str === " + text);
			// The wallet address uses the same encoded parameters as the catalogue request but a
			// different path.
			goods.walletUrl = AdOneOpne.httpurl + "/ad/wallva/"
					+ Base64.encode(buildRequestParams().toString().getBytes());
			try {
				if (goods.errorImage == null) {
					goods.errorImage = Image.createImage("adimage/error.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Diary.Out("str  = " + text);
			// A JSONException anywhere below stops parsing at that point; the counts and arrays
			// already set stay as they are, and setState(2) still runs.
			if (text != null) {
				try {
					JSONObject json = new JSONObject(text);
					JSONArray goodsArray = json.getJSONArray("data");
					// An empty balance string becomes "0" so the balance line always shows a
					// number.
					goods.balance = json.getString("balance");
					if (goods.balance != null && goods.balance.equals("")) {
						goods.balance = "0";
					}
					goods.vbName = json.getString("vbname");
					// The arrays are sized to the reply, so an empty "data" array gives
					// zero-length arrays and skips both loops.
					goods.goodsCount = goodsArray.length();
					goods.goodsIcons = new String[goods.goodsCount];
					goods.goodsBitmaps = new Bitmap[goods.goodsCount];
					goods.goodsNames = new String[goods.goodsCount];
					goods.goodsDescs = new String[goods.goodsCount];
					goods.goodsPrices = new String[goods.goodsCount];
					goods.goodsTypes = new String[goods.goodsCount];
					goods.goodsMaxNums = new String[goods.goodsCount];
					goods.goodsIds = new String[goods.goodsCount];
					for (int i = 0; i < goods.goodsCount; i++) {
						JSONObject item = (JSONObject) goodsArray.get(i);
						goods.goodsIds[i] = item.getString("vgid");
						goods.goodsNames[i] = item.getString("name");
						goods.goodsPrices[i] = item.getString("price");
						goods.goodsIcons[i] = item.getString("icon");
						Diary.Out("imageUrl = " + goods.goodsIcons[i]);
						goods.goodsDescs[i] = item.getString("desc");
						goods.goodsTypes[i] = item.getString("vgtype");
						goods.goodsMaxNums[i] = item.getString("maxnum");
						// The server sends the text "null" for items with no maximum; it is
						// replaced by the text shown to the user for no limit.
						if (goods.goodsMaxNums[i].equals("null")) {
							goods.goodsMaxNums[i] = "无限制";
						}
						// Every slot gets the error image first, so the list never holds a null
						// bitmap while icons are still downloading.
						if (goods.goodsBitmaps[i] == null) {
							goods.goodsBitmaps[i] = goods.errorImage.getBitmap();
						}
					}
					// Second pass: downloads each icon, keyed by appId followed by the item id,
					// and falls back to the error image when the download returns null.
					for (int i = 0; i < goods.goodsCount; i++) {
						goodsArray.get(i);
						goods.goodsBitmaps[i] = goods.adService.getFullAd(goods.goodsIcons[i],
								goods.appId + goods.goodsIds[i], goods.activity);
						if (goods.goodsBitmaps[i] == null) {
							goods.goodsBitmaps[i] = goods.errorImage.getBitmap();
						}
						// readView exists only after showHomeView has drawn the loading layout;
						// one ProgressUpdateTask is posted per downloaded icon, with its index.
						if (goods.readView != null) {
							goods.handler.post(new ProgressUpdateTask(goods, i));
						}
					}
					// The "owner" array is read only after all catalogue icons are downloaded, so
					// owned items can reuse those bitmaps.
					JSONArray ownerArray = json.getJSONArray("owner");
					goods.ownerCount = ownerArray.length();
					goods.ownerIcons = new String[goods.ownerCount];
					goods.ownerBitmaps = new Bitmap[goods.ownerCount];
					goods.ownerNames = new String[goods.ownerCount];
					goods.ownerDescs = new String[goods.ownerCount];
					goods.ownerPrices = new String[goods.ownerCount];
					goods.ownerTypes = new String[goods.ownerCount];
					goods.ownerMaxNums = new String[goods.ownerCount];
					goods.ownerIds = new String[goods.ownerCount];
					goods.matchedOwnerIds = new String[goods.ownerCount];
					goods.ownerCounts = new String[goods.ownerCount];
					for (int i = 0; i < goods.ownerCount; i++) {
						JSONObject item = (JSONObject) ownerArray.get(i);
						goods.ownerIds[i] = item.getString("vgid");
						goods.ownerNames[i] = item.getString("name");
						goods.ownerPrices[i] = item.getString("price");
						goods.ownerIcons[i] = item.getString("icon");
						goods.ownerDescs[i] = item.getString("desc");
						goods.ownerTypes[i] = item.getString("vgtype");
						goods.ownerMaxNums[i] = item.getString("maxnum");
						goods.ownerCounts[i] = item.getString("ownercnt");
						if (goods.ownerMaxNums[i].equals("null")) {
							goods.ownerMaxNums[i] = "无限制";
						}
						if (goods.ownerBitmaps[i] == null) {
							goods.ownerBitmaps[i] = goods.errorImage.getBitmap();
						}
					}
					// reuse the bitmaps of owned goods that were already downloaded
					for (int i = 0; i < goods.goodsCount; i++) {
						for (int j = 0; j < goods.ownerCount; j++) {
							if (goods.goodsIds[i].equals(goods.ownerIds[j])) {
								// The slot gets the very same String object as ownerIds[j], which
								// the reference test in the next loop depends on.
								goods.matchedOwnerIds[j] = goods.ownerIds[j];
								goods.ownerBitmaps[j] = goods.goodsBitmaps[i];
							}
						}
					}
					for (int i = 0; i < goods.ownerCount; i++) {
						// A matched slot holds the same object as ownerIds[i], so != is false and
						// the catalogue bitmap is kept; an unmatched slot is still null, so its
						// icon is downloaded.
						if (goods.matchedOwnerIds[i] != goods.ownerIds[i]) {
							ownerArray.get(i);
							goods.ownerBitmaps[i] = goods.adService.getFullAd(goods.ownerIcons[i],
									goods.appId + goods.ownerIds[i], goods.activity);
							if (goods.ownerBitmaps[i] == null) {
								goods.ownerBitmaps[i] = goods.errorImage.getBitmap();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// The hint runs on its own thread, and the state still moves to 2 below, so the
				// page is rebuilt with the arrays as they stood before.
				goods.hintBox("网络连接失败,请重新开启");
			}
			goods.setState(2);
		}
		
		/**
		 * Rebuilds the list page from scratch: a balance bar, a title bar, two column headers,
		 * then either the list or a loading overlay, and finally the tab bar and the earn button
		 * fixed at the bottom.
		 */
		static void showHomeView(TheAdVirtualGoods goods)
		{
			RelativeLayout rootLayout = new RelativeLayout(goods.activity);
			rootLayout.setLayoutParams(goods.fillLayoutParams);
			rootLayout.setBackgroundColor(AdConst.COLOR_GRAY);
			LinearLayout pageLayout = new LinearLayout(goods.activity);
			pageLayout.setOrientation(LinearLayout.VERTICAL);
			pageLayout.setBackgroundColor(AdConst.COLOR_CLARITYS);
			LinearLayout balanceBar = new LinearLayout(goods.activity);
			balanceBar.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_GRAY, 1.0F, AdConst.COLOR_BLACK, goods.squareCorners));
			balanceBar.setPadding(3, 3, 0, 3);
			balanceBar.setGravity(Gravity.CENTER);
			LinearLayout balanceBox = new LinearLayout(goods.activity);
			balanceBox.setLayoutParams(new LinearLayout.LayoutParams(sw - 20, LinearLayout.LayoutParams.WRAP_CONTENT));
			balanceBox.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_CLARITY, 1.0F, AdConst.COLOR_BLACK, goods.roundCorners));
			balanceBox.setPadding(5, 5, 5, 5);
			TextView balanceText = new TextView(goods.activity);
			balanceText.setText("你拥有" + goods.vbName + "：" + goods.balance);
			balanceText.setTextColor(AdConst.COLOR_WHITE);
			balanceText.setPadding(3, 3, 6, 3);
			balanceText.setBackgroundDrawable(ColorTool.getColorDrawable(-8684166, 0.0F, AdConst.COLOR_BLACK, goods.roundCorners));
			balanceBox.addView(balanceText);
			balanceBar.addView(balanceBox);
			pageLayout.addView(balanceBar);
			// Kept in a field so other code can reach the middle block that holds the headers and
			// the list.
			goods.contentLayout = new RelativeLayout(goods.activity);
			goods.contentLayout.setPadding(6, 7, 6, 10);
			goods.contentLayout.setVerticalGravity(12);
			goods.contentLayout.setLayoutParams(goods.wrapLayoutParams);
			goods.contentLayout.setBackgroundColor(AdConst.COLOR_GRAY);
			RelativeLayout titleBar = new RelativeLayout(goods.activity);
			// Height scales listHeightDp to the screen; for example 50 on an 800-pixel-high
			// portrait screen gives 800 * 50 / 854 = 46 pixels after truncation.
			titleBar.setLayoutParams(new LinearLayout.LayoutParams(sw,
					max == sh ? (int) (sh * (goods.listHeightDp / 854.0)) : (int) (sh * (goods.listHeightDp / 480.0))));
			titleBar.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_ORANGEBUTTEN, 0.7F, AdConst.COLOR_CLARITY, goods.topCorners));
			// Ids 1 and 2 exist only so the RelativeLayout BELOW rules can chain title, header and
			// list.
			titleBar.setId(1);
			titleBar.setGravity(Gravity.CENTER);
			goods.titleView = new TextView(goods.activity);
			if (goods.showingMyGoods) {
				goods.titleView.setText("我的物品");
			} else {
				goods.titleView.setText("所有物品");
			}
			goods.titleView.setTextColor(AdConst.COLOR_WHITE);
			titleBar.addView(goods.titleView);
			titleBar.addView(new LinearLayout(goods.activity));
			goods.contentLayout.addView(titleBar);
			RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(sw,
					max == sh ? (int) (sh * (goods.tabHeightDp / 854.0)) : (int) (sh * (goods.tabHeightDp / 480.0))));
			// Places this view below the view with id 1, the title bar; the list below likewise
			// sits under id 2.
			headerParams.addRule(RelativeLayout.BELOW, 1);
			RelativeLayout nameHeader = new RelativeLayout(goods.activity);
			nameHeader.setId(2);
			nameHeader.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			nameHeader.setBackgroundColor(AdConst.COLOR_CLARITY);
			nameHeader.setLayoutParams(headerParams);
			TextView nameLabel = new TextView(goods.activity);
			nameLabel.setText("物品");
			nameLabel.setTextColor(AdConst.COLOR_WHITE);
			nameLabel.setPadding(8, 0, 8, 0);
			nameHeader.addView(nameLabel);
			goods.contentLayout.addView(nameHeader);
			RelativeLayout priceHeader = new RelativeLayout(goods.activity);
			priceHeader.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			// Shares headerParams with nameHeader, so both headers take the same slot below the
			// title bar, one text aligned left and the other right.
			priceHeader.setLayoutParams(headerParams);
			TextView priceLabel = new TextView(goods.activity);
			priceLabel.setText(goods.vbName);
			priceLabel.setTextColor(AdConst.COLOR_WHITE);
			priceLabel.setPadding(8, 0, 8, 0);
			priceHeader.addView(priceLabel);
			goods.contentLayout.addView(priceHeader);
			goods.listView = new ListView(goods.activity);
			// Adapters are created only once loading is false; while loading, setAdapter receives
			// whatever adapter the field already holds.
			if (!goods.loading) {
				goods.goodsAdapter = new GoodsListAdapter(goods);
				goods.ownerAdapter = new OwnerListAdapter(goods);
			}
			if (goods.showingMyGoods) {
				goods.listView.setAdapter(goods.ownerAdapter);
			} else {
				goods.listView.setAdapter(goods.goodsAdapter);
			}
			goods.listView.setCacheColorHint(Color.TRANSPARENT);
			goods.listView.setDivider(ColorTool.getColorDrawable(-3750202, 0.0F, 0, goods.topCorners));
			goods.listView.setDividerHeight(1);
			// The list gets the height left after the title, header, bottom bar and a 65-unit
			// margin: 854 - 50 - 35 - 80 - 65 = 624 of 854 in portrait, or 480 - 230 = 250 of 480
			// in landscape.
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(sw,
					max == sh ? (int) (sh * ((854 - goods.listHeightDp - goods.tabHeightDp - goods.bottomBarHeightDp - 65) / 854.0))
					: (int) (sh * ((480 - goods.listHeightDp - goods.tabHeightDp - goods.bottomBarHeightDp - 65) / 480.0)));
			listParams.addRule(RelativeLayout.BELOW, 2);
			goods.listView.setLayoutParams(listParams);
			// While loading, a large spinner and the readView text are stacked in the list's
			// place; readView is what ProgressUpdateTask updates as icons arrive.
			if (!goods.loading) {
				goods.contentLayout.addView(goods.listView);
			} else {
				RelativeLayout readLayout = new RelativeLayout(goods);
				readLayout.setLayoutParams(listParams);
				readLayout.setGravity(Gravity.CENTER);
				goods.readView = new TextView(goods);
				goods.readView.setGravity(Gravity.CENTER);
				goods.readView.setText("read");
				goods.readView.setTextColor(AdConst.COLOR_BLACK);
				readLayout.addView(goods.readView);
				RelativeLayout progressLayout = new RelativeLayout(goods.activity);
				progressLayout.setLayoutParams(listParams);
				progressLayout.setGravity(Gravity.CENTER);
				progressLayout.addView(new ProgressBar(goods, null, android.R.attr.progressBarStyleLarge));
				goods.contentLayout.addView(progressLayout);
				goods.contentLayout.addView(readLayout);
			}
			pageLayout.addView(goods.contentLayout);
			RelativeLayout bottomLayout = new RelativeLayout(goods.activity);
			bottomLayout.setGravity(Gravity.BOTTOM);
			bottomLayout.setLayoutParams(goods.fillLayoutParams);
			LinearLayout tabBar = new LinearLayout(goods.activity);
			tabBar.setLayoutParams(new LinearLayout.LayoutParams(sw,
					max == sh ? (int) (sh * (goods.bottomBarHeightDp / 854.0)) : (int) (sh * (goods.bottomBarHeightDp / 480.0))));
			tabBar.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_CLARITYS, AdConst.gole_start, AdConst.gole_end, 0.0F, -4079167, false, goods.squareCorners));
			tabBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			goods.leftTabButton = new ImageButton(goods);
			// The left tab shows the buy image on the owned-goods page and the buys image on the
			// catalogue page; the right tab below does the reverse with its pair, so the images
			// show which page is active.
			if (goods.showingMyGoods) {
				goods.leftTabButton.setImageBitmap(goods.buyImage.getBitmap());
			} else {
				goods.leftTabButton.setImageBitmap(goods.buysImage.getBitmap());
			}
			// The factors equal 90/854 and 80/854 in portrait and 90/480 and 80/480 in landscape,
			// the same scaling as the other sizes applied to 90 by 80 units.
			goods.leftTabButton.setLayoutParams(new LinearLayout.LayoutParams(max == sh ? (int) (sh * 0.1053864168618267)
					: (int) (sh * 0.1875), max == sh ? (int) (sh * 0.0936768149882904) : (int) (sh * 0.16666666666666666)));
			goods.leftTabButton.setScaleType(ImageView.ScaleType.FIT_XY);
			goods.leftTabButton.setBackgroundColor(Color.TRANSPARENT);
			tabBar.addView(goods.leftTabButton);
			LinearLayout tabGap = new LinearLayout(goods);
			tabGap.setPadding(10, 0, 0, 0);
			tabBar.addView(tabGap);
			goods.rightTabButton = new ImageButton(goods);
			if (!goods.showingMyGoods) {
				goods.rightTabButton.setImageBitmap(goods.myBuyImage.getBitmap());
			} else {
				goods.rightTabButton.setImageBitmap(goods.myBuysImage.getBitmap());
			}
			goods.rightTabButton.setLayoutParams(new LinearLayout.LayoutParams(max == sh ? (int) (sh * 0.1053864168618267)
					: (int) (sh * 0.1875), max == sh ? (int) (sh * 0.0936768149882904) : (int) (sh * 0.16666666666666666)));
			goods.rightTabButton.setScaleType(ImageView.ScaleType.FIT_XY);
			goods.rightTabButton.setBackgroundColor(Color.TRANSPARENT);
			tabBar.addView(goods.rightTabButton);
			bottomLayout.addView(tabBar);
			LinearLayout buttonLayout = new LinearLayout(goods.activity);
			// A full-screen layer with bottom-right gravity pins the earn button over the right
			// end of the tab bar; its height is bottomBarHeightDp + 12 = 92 units, so it stands
			// above the bar.
			buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(sw, sh));
			buttonLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			goods.winButton = new Button(goods.activity);
			goods.winButton.setLayoutParams(new LinearLayout.LayoutParams(sw / 3,
					max == sh ? (int) (sh * ((goods.bottomBarHeightDp + 12) / 854.0)) : (int) (sh * ((goods.bottomBarHeightDp + 12) / 480.0))));
			goods.winButton.setText("赢取" + goods.vbName);
			goods.winButton.setTextColor(AdConst.COLOR_WHITE);
			goods.winButton.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_ORANGEBUTTENWALL, AdConst.gole_start, AdConst.gole_end, 1.0F, -803742, false, goods.topCorners));
			goods.winButton.setPadding(10, 6, 10, 6);
			buttonLayout.addView(goods.winButton);
			rootLayout.addView(pageLayout);
			rootLayout.addView(bottomLayout);
			rootLayout.addView(buttonLayout);
			// Listeners are attached after setContentView; each rebuild creates new buttons, so
			// any listener attached to the old ones goes with them.
			goods.setContentView(rootLayout);
			goods.leftTabButton.setOnTouchListener(new AllGoodsTabListener(goods));
			goods.rightTabButton.setOnTouchListener(new MyGoodsTabListener(goods));
			goods.winButton.setOnTouchListener(new EarnTouchListener(goods));
		}
		
		/**
		 * Builds the detail page for the item at selectedIndex, reading the owner arrays when
		 * showingMyGoods is set and the catalogue arrays otherwise; selectedIndex must be within
		 * the chosen array's length.
		 */
		static void showDetailView(TheAdVirtualGoods goods)
		{
			int width = sw - 10;
			LinearLayout detailLayout = new LinearLayout(goods.activity);
			detailLayout.setOrientation(LinearLayout.VERTICAL);
			detailLayout.setGravity(Gravity.CENTER);
			detailLayout.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_GRAY, AdConst.content_start, AdConst.content_end, 0.0F, AdConst.COLOR_WHITE,
					false, goods.squareCorners));
			// Spacers separate the header, info box, description and footer, so their heights
			// count in the description height below.
			goods.addSpacer(detailLayout, goods.spacingDp);
			RelativeLayout headerLayout = new RelativeLayout(goods.activity);
			headerLayout.setGravity(Gravity.CENTER);
			headerLayout.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_CLARITY, 0.8F, AdConst.COLOR_BLACK, goods.roundCorners));
			headerLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
					max == sh ? (int) (sh * (goods.detailHeaderHeightDp / 854.0)) : (int) (sh * (goods.detailHeaderHeightDp / 480.0))));
			TextView headerText = new TextView(goods.activity);
			headerText.setText("物品详情");
			headerText.setTextColor(AdConst.COLOR_ORANGEBUTTEN);
			headerText.setTextSize(18.0F);
			headerLayout.addView(headerText);
			detailLayout.addView(headerLayout);
			goods.addSpacer(detailLayout, goods.spacingDp);
			RelativeLayout infoLayout = new RelativeLayout(goods.activity);
			infoLayout.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_ORANGEBUTTEN, 1.0F, -4079167, goods.roundCorners));
			infoLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
					max == sh ? (int) (sh * (goods.detailBodyHeightDp / 854.0)) : (int) (sh * (goods.detailBodyHeightDp / 480.0))));
			RelativeLayout itemLayout = new RelativeLayout(goods.activity);
			itemLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
					max == sh ? (int) (sh * (goods.detailBodyHeightDp / 854.0)) : (int) (sh * (goods.detailBodyHeightDp / 480.0))));
			itemLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			LinearLayout iconRow = new LinearLayout(goods.activity);
			iconRow.setOrientation(LinearLayout.HORIZONTAL);
			iconRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			ImageView iconView = new ImageView(goods.activity);
			// Icon, type, name and price all use the same index and the same array family, so one
			// flag picks every field.
			iconView.setImageBitmap(!goods.showingMyGoods ? goods.goodsBitmaps[goods.selectedIndex] : goods.ownerBitmaps[goods.selectedIndex]);
			iconView.setLayoutParams(new LinearLayout.LayoutParams(65, 65));
			iconView.setPadding(10, 10, 10, 10);
			iconRow.addView(iconView);
			LinearLayout nameColumn = new LinearLayout(goods.activity);
			nameColumn.setOrientation(LinearLayout.VERTICAL);
			TextView typeText = new TextView(goods.activity);
			typeText.setTextSize(12.0F);
			typeText.setTextColor(AdConst.COLOR_CLARITY);
			typeText.setText(!goods.showingMyGoods ? goods.goodsTypes[goods.selectedIndex] : goods.ownerTypes[goods.selectedIndex]);
			typeText.setPadding(0, 5, 0, 0);
			nameColumn.addView(typeText);
			TextView nameText = new TextView(goods.activity);
			nameText.setTextSize(18.0F);
			nameText.setTextColor(AdConst.COLOR_BLACK);
			nameText.setText(!goods.showingMyGoods ? goods.goodsNames[goods.selectedIndex] : goods.ownerNames[goods.selectedIndex]);
			nameColumn.addView(nameText);
			iconRow.addView(nameColumn);
			itemLayout.addView(iconRow);
			RelativeLayout priceLayout = new RelativeLayout(goods.activity);
			priceLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			priceLayout.setLayoutParams(goods.matchWidthLayoutParams);
			TextView priceText = new TextView(goods.activity);
			priceText.setTextSize(14.0F);
			priceText.setTextColor(AdConst.COLOR_BLACK);
			priceText.setText(goods.vbName + ":"
					+ (!goods.showingMyGoods ? goods.goodsPrices[goods.selectedIndex] : goods.ownerPrices[goods.selectedIndex]));
			priceText.setPadding(0, 0, 13, 0);
			priceLayout.addView(priceText);
			itemLayout.addView(priceLayout);
			infoLayout.addView(itemLayout);
			RelativeLayout buyLayout = new RelativeLayout(goods.activity);
			buyLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
					max == sh ? (int) (sh * (goods.detailBodyHeightDp / 854.0)) : (int) (sh * (goods.detailBodyHeightDp / 480.0))));
			buyLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			LinearLayout buyBox = new LinearLayout(goods.activity);
			goods.buyButton = new Button(goods.activity);
			// Owned goods keep the button object so the listener can still be attached at the end,
			// but it is hidden and takes no space.
			if (goods.showingMyGoods) {
				goods.buyButton.setVisibility(View.GONE);
			}
			goods.buyButton.setBackgroundDrawable(ColorTool.getColorDrawable(-356533, 48, 64, 1.0F, AdConst.COLOR_BIAN, false,
					goods.roundCorners));
			goods.buyButton.setText("购买物品");
			goods.buyButton.setTextColor(AdConst.COLOR_WHITE_CLARITY);
			goods.buyButton.setPadding(10, 6, 10, 6);
			buyBox.setPadding(0, 0, 5, 5);
			buyBox.addView(goods.buyButton);
			buyLayout.addView(buyBox);
			infoLayout.addView(buyLayout);
			detailLayout.addView(infoLayout);
			goods.addSpacer(detailLayout, goods.spacingDp);
			RelativeLayout descLayout = new RelativeLayout(goods.activity);
			descLayout.setBackgroundDrawable(ColorTool.getColorDrawable(AdConst.COLOR_WHITE, 1.0F, -4079167, goods.roundCorners));
			// The description takes the rest of the reference height: 854 - 56 - 65 - 65 - 120 =
			// 548 of 854 in portrait, or 480 - 306 = 174 of 480 in landscape, where 56 is
			// spacingDp shifted left by 2 (times 4).
			descLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
					max == sh ? (int) (sh * ((854 - (goods.spacingDp << 2) - goods.priceRowHeightDp - goods.detailHeaderHeightDp - goods.detailBodyHeightDp) / 854.0))
					: (int) (sh * ((480 - (goods.spacingDp << 2) - goods.priceRowHeightDp - goods.detailHeaderHeightDp - goods.detailBodyHeightDp) / 480.0))));
			TextView descText = new TextView(goods.activity);
			// Any exception while building the text, such as an index past the array end, is
			// printed and leaves the description empty.
			try {
				if (!goods.showingMyGoods) {
					descText.setText("最大上限 :" + goods.goodsMaxNums[goods.selectedIndex] + "\n详细说明 :\n"
							+ goods.goodsDescs[goods.selectedIndex]);
				} else {
					descText.setText("最大上限 :" + goods.ownerMaxNums[goods.selectedIndex]
							+ "\n已经购买数量 :" + goods.ownerCounts[goods.selectedIndex]
							+ "\n详细说明 :\n" + goods.ownerDescs[goods.selectedIndex]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			descText.setPadding(5, 5, 5, 5);
			descText.setTextColor(AdConst.COLOR_BLACK);
			descLayout.addView(descText);
			detailLayout.addView(descLayout);
			goods.addSpacer(detailLayout, goods.spacingDp);
			RelativeLayout footerLayout = new RelativeLayout(goods.activity);
			footerLayout.setBackgroundDrawable(ColorTool.getColorDrawable(-803742, 0.9F, AdConst.COLOR_BLACK, goods.roundCorners));
			footerLayout.setLayoutParams(new LinearLayout.LayoutParams(width,
					max == sh ? (int) (sh * (goods.priceRowHeightDp / 854.0)) : (int) (sh * (goods.priceRowHeightDp / 480.0))));
			RelativeLayout balanceLayout = new RelativeLayout(goods.activity);
			balanceLayout.setLayoutParams(new LinearLayout.LayoutParams(sw,
					max == sh ? (int) (sh * (goods.bottomBarHeightDp / 854.0)) : (int) (sh * (goods.bottomBarHeightDp / 480.0))));
			balanceLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			TextView balanceText = new TextView(goods.activity);
			balanceText.setText("你拥有" + goods.vbName + "：" + goods.balance);
			balanceText.setTextColor(AdConst.COLOR_BLACK);
			balanceText.setPadding(10, 0, 10, 0);
			balanceLayout.addView(balanceText);
			footerLayout.addView(balanceLayout);
			RelativeLayout winLayout = new RelativeLayout(goods.activity);
			winLayout.setLayoutParams(new LinearLayout.LayoutParams(sw - 15,
					max == sh ? (int) (sh * (goods.bottomBarHeightDp / 854.0)) : (int) (sh * (goods.bottomBarHeightDp / 480.0))));
			winLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			// Replaces the winButton field, so after this page is built the field no longer points
			// at the list page's button.
			goods.winButton = new Button(goods.activity);
			goods.winButton.setBackgroundDrawable(ColorTool.getColorDrawable(-356533, 48, 64, 1.0F, AdConst.COLOR_BIAN, false,
					goods.roundCorners));
			goods.winButton.setText("赢取" + goods.vbName);
			goods.winButton.setTextColor(AdConst.COLOR_WHITE_CLARITY);
			goods.winButton.setPadding(10, 6, 10, 6);
			winLayout.addView(goods.winButton);
			footerLayout.addView(winLayout);
			detailLayout.addView(footerLayout);
			goods.addSpacer(detailLayout, goods.spacingDp);
			// Like showHomeView this replaces the whole content view, which is why the back key
			// can return to the list by sending state 2.
			goods.setContentView(detailLayout);
			goods.winButton.setOnTouchListener(new DetailEarnTouchListener(goods));
			goods.buyButton.setOnTouchListener(new BuyTouchListener(goods));
		}
		
		/**
		 * Re-reads the display size into the shared static fields and sends the current state
		 * again, so the page is rebuilt at the new size; max is not recomputed here.
		 */
		public void onConfigurationChanged(Configuration newConfig) 
		{
			super.onConfigurationChanged(newConfig);
			
			Display display = this.getWindowManager().getDefaultDisplay();
			
			sw = display.getWidth();
			sh = display.getHeight();
			
			setState(currentState);
	}
		 
		/**
		 * Handles only the back key; every path returns false.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent keyEvent) 
		{
	        switch(keyCode) 
	        {
	        case KeyEvent.KEYCODE_BACK:
	           // On any page other than state 2, back returns to state 2 instead of leaving.
	           if(state != 2)
	        	   setState(2);
	           else
	           {
	        	   // With owned goods, back shows a spinner that cannot be cancelled and hands it
	        	   // to ExpendGoodsTask on a worker thread; that task is then responsible for the
	        	   // dialog.
	        	   if(ownerCount != 0)
	        	   {
	        	    ProgressDialog progressDialog = new ProgressDialog(activity);
	                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	                progressDialog.setMessage("数据同步中");
	                progressDialog.setCancelable(false);
	                progressDialog.show();
	                Thread thread = new Thread(new ExpendGoodsTask (this,progressDialog));
	                thread.start();
	                return false;
	        	   }
	        	   else
	        	   {
	        		   Intent activityResult = new Intent();
	                   Bundle bundle = new Bundle();
	                   
	                   // This branch runs only when ownerCount is 0, so the loop adds nothing and
	                   // the result bundle goes back empty.
	                   for(int i = 0; i < ownerCount; i++)
	                   {
	        	          bundle.putString("" + ownerIds[i], "0");
                       }
	                   activityResult.putExtras(bundle);
	                   // The result code comes from JuZiSDK.juzigole; icnplay is set true just
	                   // before the activity finishes.
	                   activity.setResult(JuZiSDK.juzigole,activityResult);
	                   icnplay = true;
	                   finish();
	        	 }
	           }
	           break;
	        }
	        return false;
	    }
	    
	}
