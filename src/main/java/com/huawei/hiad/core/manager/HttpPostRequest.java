/*
 * Sends HTTP requests in two independent ways. get and convertInputStreamToString open their own
 * connection, write a small JSON body holding a version value, and return or read the response as
 * text. The Context constructor instead prepares one connection, routed through the device's
 * default proxy when the active mobile APN is 3gwap or cmwap. post then uses that connection for a
 * single POST that returns the status code and, on 200, the body.
 */
package com.huawei.hiad.core.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.json.JSONObject;

public class HttpPostRequest {
	/**
	 * 20 seconds in milliseconds. post uses it as the connect timeout and REQUEST_TIMEOUT as the
	 * read timeout.
	 */
	private static final int SO_TIMEOUT = 20000;
	private static final int REQUEST_TIMEOUT = 20000;
	private static final String UNICOM_WAP = "3gwap";
	private static final String MOBILE_WAP = "cmwap";
	/**
	 * Set only by the Context constructor. It stays null when the context is null or the URL or
	 * connection fails, and post then returns null.
	 */
	private HttpURLConnection httpUrlConn;
	/**
	 * Indexes into the array that post returns.
	 */
	public static final int RESPONSE_CODE = 0;
	public static final int RESPONSE_BODY = 1;
	
	HttpPostRequest() {
		
	}
	
	/**
	 * 
	 * @param strUrl
	 * @return
	 * @throws Exception
	 */
	public InputStream get(String strUrl) throws Exception {
		
        URL connectURL = new URL(strUrl);  
        // This static switch turns off redirect following for every HttpURLConnection created
        // afterwards in the process, not just this one.
        HttpURLConnection.setFollowRedirects(false);
        HttpURLConnection conn = (HttpURLConnection) connectURL
                .openConnection();

        conn.setDoOutput(true);  
        conn.setUseCaches(false);  

        // 设置请求的头
        conn.setRequestProperty("Connection", "Keep-Alive");
        // 设置请求的头
        conn.setRequestProperty("Charset", "UTF-8");

        byte[] requestBody = createRequestBody();
        // Content-Length matches the exact bytes written below.
        conn.setRequestProperty("Content-Length", String.valueOf(
                requestBody.length));

        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.connect();
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        out.write(requestBody);
        out.close();

        // The caller owns the returned stream and must close it.
        return conn.getInputStream();
        
	}
	
	/** 
	 * 将InputStream读取为字符串，读取结束后关闭流
	 * 
	 * @param is 
	 * @return 
	 */ 
	private String convertStreamToString(InputStream is) { 
			BufferedReader reader = new BufferedReader(new InputStreamReader( 
			is)); 
			StringBuilder sb = new StringBuilder(); 
			String line = null; 
			try { 
					while ((line = reader.readLine()) != null) { 
								// Every line, including the last, gets a trailing newline, so
								// "a\nb" becomes "a\nb\n". A read error returns null instead of
								// partial text.
								sb.append(line + "\n"); 
						} 
				} catch (IOException e1) { 
						return null; 
				} finally { 
						try { 
								is.close(); 
						} catch (IOException e) { 
								
							 
							} 
					} 
			return sb.toString(); 
		} 		
	/** 
	 * 获得响应的内容  --使用字符流  
	 * @param url 
	 */ 
	 public String convertInputStreamToString(String url) { 		
			InputStream is = null; 	
			String result = new String(); 
			try { 
					is = get(url); 
					result = convertStreamToString(is); 
				} catch (Exception e) { 
						// Any failure in get, such as a bad URL or a connection error, yields null
						// rather than an empty string.
						result = null; 
					} finally { 
							try { 
									if (is != null) { 
										is.close(); 
									} 
								} catch (IOException ioe) { 
							 
							} 
						} 
			return result; 
		} 
	 
	private byte[] createRequestBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("v", "1.1.1");
			
		} catch (Exception e) {
		}

		// Produces {"v":"1.1.1"} encoded with the platform default charset.
		return body.toString().getBytes();
	}
	
	//构造
		public HttpPostRequest(Context context ,String strUrl)
		{
			// 根据不同的网络类型决定是否使用代理来进行访问
			try 
			{
				URL url = new URL(strUrl);
				
				if(context != null){
					
					 String apn = getConnectAPN(context);
					 // getConnectAPN yields null on Wi-Fi or with no connected network, which
					 // takes the direct branch.
					 if (apn != null && (apn.equals(UNICOM_WAP) || apn.equals(MOBILE_WAP)))  {
						 String strIp=Proxy.getDefaultHost();
				         int port=Proxy.getDefaultPort();
				        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(strIp, port));
				        httpUrlConn = (HttpURLConnection)url.openConnection(proxy);//此时会用 proxy 中的代理 ip
				    } else {
				        httpUrlConn = (HttpURLConnection)url.openConnection();
				    }
					 
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	 /** 
	 * 提交数据 
	 *  
	 *@param pContent 
	 * 
	 * @return 返回 string[2] 
	 *         String[HttpPostRequest.RESPONSE_CODE] 存放http 响应码 
	 *         如果响应码为<font color="red">200</font>的话，则内容存放在 
	 *         String[HttpPostRequest.RESPONSE_BODY]中。 如果不为 
	 *         <font color="red">200</font>则该String[HttpPostRequest.RESPONSE_BODY 
	 *         ] 值为null 
	 */ 
	public String[] post(byte[] pContent) 
	{	
		String[] result = null;
		DataOutputStream out = null;
		InputStream in = null;
		try 
		{
			// No connection was prepared, so there is no result array at all.
			if(httpUrlConn == null)
				return null;
			
			httpUrlConn.setConnectTimeout(SO_TIMEOUT);
			httpUrlConn.setReadTimeout(REQUEST_TIMEOUT);
			httpUrlConn.setUseCaches(false);
			httpUrlConn.setRequestMethod("POST");
			//设置请求正文需要输出
			httpUrlConn.setDoOutput(true);
			httpUrlConn.connect();
			// A null or empty body sends nothing after connecting.
			if(pContent != null && pContent.length > 0)
			{
				out = new DataOutputStream(httpUrlConn.getOutputStream());
			    out.write(pContent);
			    out.close();
			}
			
			int code = httpUrlConn.getResponseCode();
			result = new String[2];
			result[RESPONSE_CODE] = String.valueOf(code);
			
		    // For any code other than 200 the body slot stays null. An exception after this point
		    // still returns the code with a null body.
		    if (code == HttpURLConnection.HTTP_OK) 
		    {
		    	in = httpUrlConn.getInputStream();
		    	InputStreamReader insReader = new InputStreamReader(in, "UTF-8"); 
			    char chars[] = new char[2048];
			    int readable = chars.length;
			    StringBuffer resultBuffer = new StringBuffer(); 
			    int count;
			    while((count = insReader.read(chars, 0, readable)) != -1) 
			    {
                    resultBuffer.append(chars, 0, count);
		        }
			    result[RESPONSE_BODY] = resultBuffer.toString();
		     }
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

			if(in != null)
			{
				try {
					in.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			
			// The connection is disconnected here and never reopened, so each instance serves one
			// post.
			if(httpUrlConn != null)
				httpUrlConn.disconnect();
		}
		
		return result;
	}
	
	/**
	 * 得到当前的连接APN名字
	 * 
	 * @param context
	 * @return wifi连接或没有连接时为null，否则为APN名字
	 */
	private String getConnectAPN(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable())
			return null;
		// Only a connected mobile network reports its extra info, the APN name that the
		// constructor compares against the WAP names.
		if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

				return null;
				  
			} else {
				  
				return networkInfo.getExtraInfo();

			}
		}
		return null;
	}

}
