/*
 * Blocking HTTP helper that opens a connection through SdkServer.open and sends JSON headers plus
 * any caller headers. It writes the body for methods other than GET and DELETE and returns the
 * whole response body decoded as UTF-8. Every failure is printed and turned into a null return, so
 * callers must treat null as a failed request.
 */
package com.taldelor.qihoo.net;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;

public class HttpClient2 {

	
	/**
	 * Encodes json as UTF-8 and POSTs it; json must not be null, and an encoding failure returns
	 * null.
	 */
	public static String postJson(String url,String json,Map headers){
		try {
			return sendRequest(url, json.getBytes("utf-8"), "POST", headers);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String sendRequest(String urlPath,byte[] data,String method,Map headers) {
		try {
			// This static setting applies to every HttpURLConnection in the process, not just this
			// one.
			HttpURLConnection.setFollowRedirects(true);
			HttpURLConnection conn = null;
			 conn = (HttpURLConnection) SdkServer.open(urlPath);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type","application/json");
			conn.setRequestProperty("connection", "Keep-Alive");
			// Caller headers are applied after the defaults, so a key such as Content-Type given
			// here replaces the default. Keys and values must be Strings.
			if(headers!=null){
				Iterator iter =headers.keySet().iterator();
				while(iter.hasNext()){
					String key = (String) iter.next();
					conn.setRequestProperty(key, (String) headers.get(key));
				}
			}
			conn.setRequestMethod(method);
			// 300000 ms, so a silent server can block the caller for up to five minutes per read.
			conn.setReadTimeout(300000);
		
				// GET and DELETE send no body and ignore data. Any other method writes data, which
				// must then be non-null.
				if(method.equalsIgnoreCase("GET")||method.equalsIgnoreCase("DELETE")){
					 conn.connect();
				}else{
			
				conn.setDoOutput(true);

				conn.setDoInput(true);
				
				OutputStream os = null;
				try {
					os = conn.getOutputStream();
					os.write(data);
					os.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						os.close();
					}
				}
				}
				// Copies the response in 1024-byte chunks until end of stream, then decodes all
				// bytes at once, so a multi-byte UTF-8 character split across chunks stays intact.
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = conn.getInputStream().read(buffer)) != -1) {
					outstream.write(buffer, 0, len);
				}
				return new String(outstream.toByteArray(),"utf-8");
			
		} catch (Exception e) {
			System.out.println("发送 POST 请求出现异常！" + e);
		}
		return null;
	}
}
