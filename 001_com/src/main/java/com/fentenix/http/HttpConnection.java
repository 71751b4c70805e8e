/*
 * Sends a JSON body by POST to a fixed host plus a caller-supplied path and returns the response
 * text. request validates the URL and turns any failure into null. doPost does the transfer on a
 * new client each call and decompresses gzip bodies. Instead of throwing, it returns an error JSON
 * with RetCode -2 for a non-200 status or -1 for an exception, and in the -1 case it starts
 * background reachability pings. The client, post and response fields are overwritten on each
 * call.
 */
package com.fentenix.http;

import android.text.TextUtils;

import com.fentenix.utils.Constants;
import com.fentenix.utils.Logger;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection{
	
	private final static String TAG = HttpConnection.class.getSimpleName();

	private HttpClient client = null;
	
	private HttpPost post = null;
	
	private HttpResponse response = null;
	
	long requestStartTime =0;

	public String request(String u, String sendContent){
		String url = "http://api.example:9991";

		try {
			// Only the base is parsed here; the appended path is not checked by this parse.
			URI uri = new URI(url);
		}catch (URISyntaxException e1){
			e1.printStackTrace();
			return null;
		}
		
		url += u;
		Logger.info("url : " + url);
		if (url.indexOf("://") == -1) {
			throw new IllegalArgumentException(url + " is not an right http url,no '://'");
		}
		if (!url.startsWith("http")) {
			throw new IllegalArgumentException(url + " is not an right http url,no \"http\"");
		}

		String Rsp = null;
		try {
			//获取请求数据
			Logger.info("请求数据enc："+sendContent);
			//doPost
			 Rsp = doPost(url, sendContent);
			//获取应答响应
			 Logger.info("应答响应enc："+Rsp);
			 if(!TextUtils.isEmpty(Rsp)){
				 return Rsp;
			 }

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	//doPost
	private String doPost(String url, String content) {
		this.requestStartTime = System.currentTimeMillis();
		String result = null;
		this.post = SdkServer.point(new HttpPost(url));
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter("charset", "UTF-8");
		// Connects time out after 15 s and socket reads after 30 s.
		HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
		this.client = new DefaultHttpClient(httpParams);

		// Only URLs containing "/c/beg" get up to 3 retries, and the true flag allows retrying
		// even after the request was already sent.
		if ((!TextUtils.isEmpty(url)) && (url.indexOf("/c/beg") != -1)) {
			DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(3,
					true);
			((AbstractHttpClient) this.client).setHttpRequestRetryHandler(retryHandler);
		}

		try {
			post.addHeader("Content-Type", "application/json");
			post.addHeader("charset", "UTF-8");
			post.setHeader("Accept-Encoding", "gzip, deflate");
			//设置编码方式
			StringEntity stringEntity = new StringEntity(content.toString(), "UTF-8");
			post.setEntity(stringEntity);
			if (Constants.noSecret) {
				post.setHeader("fentenix-secret", "no");
			}
			
			this.response = this.client.execute(post);
			Logger.debug("httpResponse code:" + this.response.getStatusLine().getStatusCode());
			
			//请求成功
			if (this.response.getStatusLine().getStatusCode() == 200) {
				int gzip = 0;
				// Any Content-Encoding value equal to "gzip", ignoring case, selects the
				// decompressing path.
				Header[] headers = this.response.getHeaders("Content-Encoding");
				if (headers != null) {
					for (int i = 0; i < headers.length; ++i) {
						if (headers[i].getValue().equalsIgnoreCase("gzip"))
							++gzip;
					}
					if (gzip > 0) {
						InputStream instream = this.response.getEntity().getContent();
						Logger.debug("  .......... gzip  解压 .......... :");
						GZIPInputStream gzip2 = new GZIPInputStream(new BufferedInputStream(instream));
						StringBuffer stringBuffer = new StringBuffer();
						InputStreamReader isr = new InputStreamReader(gzip2, "UTF-8");
						// The body is read as UTF-8 in chunks of up to 1024 chars until read
						// returns -1.
						char[] chars = new char[1024];
						int count = 0;
						while ((count = isr.read(chars)) != -1) {
							stringBuffer.append(new String(chars, 0, count));
						}
						result = stringBuffer.toString();
						if (gzip2 != null)
							gzip2.close();
						if (isr != null)
							isr.close();
						return result;
					}
					InputStream instream = null;
					HttpEntity entity = this.response.getEntity();
					// EntityUtils uses the charset the entity declares, falling back to
					// ISO-8859-1, unlike the UTF-8 used on the gzip path.
					return EntityUtils.toString(entity);
				}
			} else {
				// Any status other than 200 yields {"RetCode":-2,...} rather than the server's
				// body.
				result =  systemErrorJson().toString();
			}
		} catch (Exception e) {
			Map<String, String> statisticsParams = new HashMap<String, String>();
			statisticsParams.put("msg", e.getMessage());
			Logger.error("HttpConnection.doPost() Exception " + e.getMessage()) ;
			e.printStackTrace();
			// Network or parsing failures yield {"RetCode":-1,...}. The pings below run on their
			// own threads and do not change this result.
			result =  networkErrorJson().toString();
			
			pingUrl("http://www.baidu.com");
			pingUrl("http://ping.example:34000/test/");
			
		} finally {
			Logger.debug("Example time ：" + (System.currentTimeMillis() - this.requestStartTime));
			// This runs on success and failure alike, releasing expired pooled connections of this
			// call's client.
			client.getConnectionManager().closeExpiredConnections();

		}
		return result;
	}
	
	/**
	 * Each ping uses a separate client with 60 s timeouts and ignores the response. It only logs
	 * the elapsed time, or the exception when one occurs.
	 */
	private void pingUrl(final String url) {
		new Thread(new Runnable() {
			public void run() {
				long startTime = System.currentTimeMillis() ;
				HttpParams httpParams = new BasicHttpParams();
				httpParams.setParameter("charset", "UTF-8");
				HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpPost hp = SdkServer.point(new HttpPost(url)) ;
				try {
					client.execute(hp) ;
				} catch (Exception e) {
					e.printStackTrace();
					Logger.info("NetWork exception");
				} finally {
					Logger.info(url + " time : " + (System.currentTimeMillis() - startTime));
				}
				
			}
		}).start();
	}

	/**
	 * RetCode -2 marks a server-side failure (non-200). networkErrorJson uses -1 for transport
	 * failures.
	 */
	private static JSONObject systemErrorJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("RetCode", -2);
			jsonObject.put("ErrMsg", "系统异常，请稍后重试。");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private static JSONObject networkErrorJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("RetCode", -1);
			jsonObject.put("ErrMsg", "网络连接失败，请检查网络");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
