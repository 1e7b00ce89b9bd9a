/*
 * Worker for MyADService.sendRequest: fetches one URL over HTTP, through the same fixed proxies
 * chosen by steyHttp, and stores the body text in the service's response field.
 */
package com.dradalio.main;

import com.dradalio.adappend.AdOneOpne;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 作用：向服务器发送请求并保存返回的内容
 */
final class ResponseFetcher implements Runnable {
	private final String url;
	private MyADService service;

	ResponseFetcher(MyADService service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public final void run() {
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			if(AdOneOpne.ti.steyHttp==2){
	   			Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
	   			conn =(HttpURLConnection) u.openConnection(proxy);
	   		}else if(AdOneOpne.ti.steyHttp==8){
	   			Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
	   			conn =(HttpURLConnection) u.openConnection(proxy);
	   		}else{
	   			conn =(HttpURLConnection) u.openConnection();
	   		}
			
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream is = conn.getInputStream();
			// Decodes with the service's encoding; readLine drops line breaks, so a body "a\nb" is
			// stored as "ab".
			BufferedReader br = new BufferedReader(new InputStreamReader(is,service.encoding));
			String line = br.readLine();
			StringBuffer buf = new StringBuffer();
			while (line != null) {
				buf.append(line);
				line = br.readLine();
			}
			// Written from this worker thread; sendRequest reads it once the thread has ended.
			service.response = buf.toString();
			br.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
