/*
 * Talks to the points server: each public request builds a JSON body of app id, market id and IMEI
 * plus its own fields, nests it under "data", Base64-encodes it into a URL path and fetches it
 * with httpGet. httpGet returns the body text or the marker "lose" when offline or when the
 * request throws; ExpendGoods and getAdGold turn that marker into "Error:linkexceptional". The
 * toChangeMoney overloads decode the Base64 reply, store its "message" in the shared
 * AdConst.changdata and return it, and the Context overload also shows a progress dialog and a
 * result toast through a background Handler.
 */
package com.dradalio.virtualgoods.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dradalio.ad.AdConst;
import com.dradalio.adappend.AdOneOpne;
import com.dradalio.main.Base64;
import com.dradalio.tool.Diary;
import com.dradalio.tool.ToolUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类中提供有关积分的动作，
 * 如：积分的消费、积分的兑换和积分和
 * 
 *
 */
public class JuziExpend {

	/**
	 * Reads the body as UTF-8 line by line and joins the lines without their breaks, so a reply of
	 * "a\nb" yields "ab"; only a 5 second connect timeout is set.
	 */
	private static String httpGet(String url) {
		String responseText="lose";
		HttpURLConnection conn = null;
		if (ToolUtil.isNet(AdOneOpne.context)) {
			try {
			    Diary.Out("senduriPic ="+url);
				URL fileUrl = new URL(url);
				// steyHttp values 2 and 8 each select their own fixed HTTP proxy on port 80; any
				// other value connects directly.
				if (AdOneOpne.ti.steyHttp == 2) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
							"10.0.0.172", 80));
					conn = (HttpURLConnection) fileUrl.openConnection(proxy);
				} else if(AdOneOpne.ti.steyHttp == 8){
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
							"10.0.0.200", 80));
					conn = (HttpURLConnection) fileUrl.openConnection(proxy);
				}else{
					conn = (HttpURLConnection) fileUrl.openConnection();
				}

				 conn.setDoInput(true);
				 conn.setConnectTimeout(5000);
				 conn.connect();
	
				InputStream is = conn.getInputStream();
				BufferedReader br=new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String inLine=br.readLine(); 
				StringBuffer sb=new StringBuffer(); 
				while(inLine!=null){ 
				sb.append(inLine); 
				inLine=br.readLine(); 
				} 
				responseText=sb.toString(); 
				br.close();
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				 if (conn != null) {
				 conn.disconnect();
				 }
			}
		}else {
			responseText="lose";
		}
		return responseText;

	}
	
	/**
	 * 将金币消费
	 */
	public static String ExpendGoods(JSONArray array){
		
		/*json 数据处理*/
			
		String responseText=null;
		JSONObject jsonObject  = new JSONObject();
		JSONObject json = new JSONObject();
		String URL=null;
		try {
			json.put("app_list_id", AdOneOpne.appid);
			json.put("market_list_id",AdOneOpne.marketid);
			json.put("imei", AdOneOpne.ti.myIMEI);
			json.put("goods", array);
			jsonObject.put("data", json);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		/*数据上送*/
        Diary.Out("json2.toString() = "+jsonObject.toString());
		// ExpendGoodsTask treats only the body "succ" from this request as success.
		URL= AdOneOpne.httpurl+"/id/svgoodsdk/" + Base64.encode(jsonObject.toString().getBytes());
		responseText=httpGet(URL);	
		/*返回数据*/
		if (responseText!=null) {
			if (responseText.equals("lose")) {
				responseText="Error:linkexceptional";
			}
		}
	return responseText;
	
	}
	
	/**
	 * 
	 * @Description: 获取用户新的金币总量
	 */
	public static String getAdGold(){
		String responseText=null;
		JSONObject jsonObject  = new JSONObject();
		JSONObject json = new JSONObject();
		String URL=null;
		try {
			json.put("app_list_id", AdOneOpne.appid);
			json.put("market_list_id",AdOneOpne.marketid);
			json.put("imei", AdOneOpne.ti.myIMEI);
			jsonObject.put("data", json);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		/*数据上送*/
        Diary.Out("json2.toString() = "+jsonObject.toString());
		// Apart from the failure marker, the reply is returned as received.
		URL= AdOneOpne.httpurl+"/ad/usrinfo/" + Base64.encode(jsonObject.toString().getBytes());
		responseText=httpGet(URL);	
		/*返回数据*/
		if (responseText!=null) {
			if (responseText.equals("lose")) {
				responseText="Error:linkexceptional";
			}
		}
	return responseText;
	}
	
    /**
     * 兑换金币，返回服务器返回的消息
     * @param money 需要兑换的金币的数目
     * */
    public static String toChangeMoney(int money,String usrdata) {
		// Any reply that does not decode to JSON with a "message" string sets changdata to null,
		// and null is returned.
		String response = toChangeMoneys(money,usrdata);
		String decoded = new String(Base64.decode(response));
		try {
			JSONObject json = new JSONObject(decoded);
			AdConst.changdata =json.getString("message");
		} catch (JSONException e) {
			AdConst.changdata = null;
			e.printStackTrace();
		}
		Diary.Out("vendor == "+AdConst.changdata);  
		return AdConst.changdata;
	}
    
    
    public static String toChangeMoney(Context conn,int money,String usrdata) {
    	// This thread's Looper hosts the dialog tasks; the calling thread blocks on making.get()
    	// until the dialog exists, and a failure there is rethrown unchecked.
    	HandlerThread thread = new HandlerThread("vendoradend_thread");
		thread.start();
		Handler mHandler = new Handler(thread.getLooper());
		// 对话框在显示和关闭它的线程上创建: 关闭总是在创建它的线程上进行
		FutureTask<ProgressDialog> making = new FutureTask<ProgressDialog>(new Callable<ProgressDialog>() {
			public ProgressDialog call() {
				return new ProgressDialog(conn);
			}
		});
		mHandler.post(making);
		ProgressDialog dialog;
		try {
			dialog = making.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		mHandler.post(new ShowProgressTask(dialog));
		
		// The request runs on the calling thread while the spinner is shown by the handler thread.
		String response = toChangeMoneys(money,usrdata);
		String decoded = new String(Base64.decode(response));
		try {
			JSONObject json = new JSONObject(decoded);
			AdConst.changdata =json.getString("message");
		} catch (JSONException e) {
			AdConst.changdata = null;
			e.printStackTrace();
		}
		Diary.Out("vendor == "+AdConst.changdata);  
		// PurchaseResultTask reads AdConst.changdata, so it is posted only after changdata has
		// been set.
		mHandler.post(new PurchaseResultTask(dialog, conn));
		// A link failure returns "linkexceptional" even though changdata is null and the toast
		// reports a failed purchase.
		if (response != null) {
			if (response.equals("lose")) {
				return "linkexceptional";
			}
		}
		return AdConst.changdata;
	}
    
    /**
     * 金币兑换
     * @param money 需要兑换的金币的数目
     * */
	public static String toChangeMoneys(int money,String usrdata) {
		String responseText=null;
		// A non-positive amount skips the request and returns "lose", for example money 0.
		if (money<=0) {
			responseText="lose";
		}else {
			JSONObject jsonObject  = new JSONObject();
			JSONObject json = new JSONObject();
			String URL=null;
			try {
				json.put("app_list_id", AdOneOpne.appid);
				json.put("market_list_id",AdOneOpne.marketid);
				json.put("imei", AdOneOpne.ti.myIMEI);
				json.put("money", money);
				json.put("usrdata", usrdata);
				jsonObject.put("data", json);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			/*数据上送*/
			URL="http://www.vendor.example/id/chgmnyva/" + Base64.encode(jsonObject.toString().getBytes());
			
			// Unlike the other requests, this URL is a fixed host rather than one built from
			// AdOneOpne.httpurl.
			responseText=httpGet(URL);	
		}
		return responseText;
	}	

}
