/*
 * HTTP client that posts Request commands to a server. sendRequest and sendRequestAsync pack the
 * command and timeouts into a Message and pass it to RequestDispatcher. The dispatcher runs a
 * RequestTask, which calls back the package-private sendRequest with this requester's key and
 * baseUrl. That method adds identity headers, decrypts the channel key, builds and sends the body
 * through post, and lets the command read the response. It then completes the ResultFuture2.
 * setKey, setBaseUrl and setIv must be called before a task runs, since they are read only at that
 * point.
 */
package com.taldelor.api.net.http;

import android.os.HandlerThread;
import android.os.Message;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import com.taldelor.api.app.RequestExecutor;
import com.taldelor.api.net.ResultFuture2;
import com.taldelor.api.net.keepalive.ChatConnection;
import com.taldelor.api.net.request.Request;
import com.taldelor.api.utils.DesCipher;
import com.taldelor.api.utils.Logger;
import com.taldelor.api.utils.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * HTTP请求器，负责维护HTTP请求队列，用来和服务器建立HTTP连接。
 * 
 */
public final class HttpRequester implements RequestExecutor {

	private String appId;
	private Vector pending = new Vector();
	private RequestDispatcher dispatcher;
	/***
	 * 通信通道加密的秘钥
	 */
	byte[] key;
	/***
	 * 通信通道加密的初始化向量
	 */
	private byte[] iv;
	/***
	 * HTTP请求服务器地址
	 */
	String baseUrl;

	private HttpRequester(String appId) {

		HandlerThread _thread = new HandlerThread("http", 10);
		_thread.start();

		this.appId = appId;
		// The dispatcher keeps this instance so tasks can call sendRequest and read key and
		// baseUrl.
		dispatcher = new RequestDispatcher(this);
	}

	public static RequestExecutor create(String appId) {
		return new HttpRequester(appId);
	}

	/**
	 * 发送（仅定时同步）HTTP请求
	 * 
	 * @param command
	 *            请求
	 */
	@Override
	public final ResultFuture2 sendRequestAsync(Request command) {
		int connTimeout = 30000;
		int readTimeout = 30000;
		String url = null;
		
		Message message = new Message();
		// what = 1 makes RequestDispatcher use its single-thread executor, so these requests run
		// one at a time.
		message.what = 1;
		message.arg1 = connTimeout;
		message.arg2 = readTimeout;

		Map obj = new HashMap();
		obj.put("command", command);
		// A null url makes sendRequest build the address from baseUrl.
		obj.put("url", url);
		message.obj = obj;

		return dispatcher.dispatch(message, true);
	}

	/**
	 * 发送HTTP请求
	 * 
	 * @param command
	 *            请求
	 */
	@Override
	public final ResultFuture2 sendRequest(Request command) {
		int connTimeout = 30000;
		int readTimeout = 30000;
		String url = null;

		
		Message message = new Message();
		// what = 0 selects the cached thread pool, so these requests can run concurrently.
		message.what = 0;
		message.arg1 = connTimeout;
		message.arg2 = readTimeout;

		Map obj = new HashMap();
		obj.put("command", command);
		obj.put("url", url);
		message.obj = obj;

		return dispatcher.dispatch(message, true);
	}

	/**
	 * 发送HTTP请求
	 */
	boolean sendRequest(ResultFuture2 future,byte[] key, String baseUrl,
			Request command, String url, int connTimeout, int readTimeout) {
		boolean result = false;
		HttpResponse response = null;

		try {
			// The prefix and the command name are joined with no separator, so the prefix must end
			// with any slash the server needs.
			String urlStr = url == null ? (baseUrl + command.getName())
					: (url + command.getName());
		
			command.getResultCode();
			command.addHeader(Request.UID, URLEncoder.encode(appId + ""));
			// UKEY carries the channel key as received; the next step decrypts it with
			// ChatConnection.cipherKey to get the DES key for the body.
			command.addHeader(Request.UKEY, URLEncoder.encode(StringUtil.decode(key)));
			command.setBody(iv); // 设置IV
			byte[] ukey = DesCipher.decrypt(ChatConnection.cipherKey, key);

			response = post(ukey, urlStr, command.getParams(),
					command.toString(), command.getHeaders(),
					command.getHandler(), command.isEnabled());

			int stateCode = response.getStatusCode();
			Logger.writeLog("AsycRequest", "state code = " + stateCode + ", "
					+ urlStr);

			// For a non-200 status, the command's onFinished gets the code and false is returned
			// without completing the future here.
			if (stateCode != 200) {
				command.onFinished(stateCode);
				return result;
			}

			// The command reads the body before the future is completed, and onStart only runs
			// after completion.
			command.readStream(response.getInputStream(),
					response.getContentLength());
			result = true;
			future.complete(Boolean.valueOf(result));

			command.onStart();
		} catch (Exception ioExcp) {
			result = false;

			Logger.writeLog("", ioExcp.getCause() + " " + ioExcp.getMessage());
			future.complete(Boolean.valueOf(result));
			command.onFinished(-100);

			return result;
		} finally {
			// 关闭HttpURLConnection
			if (response != null && response.getConnection() != null)
				response.getConnection().disconnect();
		}

		return result;
	}

	/**
	 * Chooses the body by priority: a custom RequestBody first, otherwise params. Params become a
	 * form body when encrypt is false; when it is true, the json text is padded and DES-encrypted
	 * instead. IOExceptions are rethrown wrapped in RuntimeException.
	 */
	private static HttpResponse post(byte[] ukey, String url,
			List<NameValuePair2> params, String json,
			List<NameValuePair2> httpHeaders, RequestBody bodyHandler,
			boolean encrypt) throws Exception {
		try {

			HttpURLConnection conn = (HttpURLConnection) SdkServer.open(url);
			conn.setConnectTimeout(120000);
			conn.setReadTimeout(120000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "keep-alive");

			BodyHolder holder = new BodyHolder();
			boolean isSet = false;

			// 1. Set Custom handler
			if (bodyHandler != null) {
				holder.setBody(bodyHandler);
				isSet = true;
			}

			// 2. NameValuePairs body
			if (isSet == false && params != null) {
				// Each pair is copied into a fresh list for the FormBody.
				if (!encrypt) {
					List<NameValuePair2> newParams = new ArrayList<NameValuePair2>();
					for (NameValuePair2 param : params) {
						newParams.add(new NameValuePair2(param.getName(),
								param.getValue()));
					}
					holder.setBody(new FormBody(newParams));
				} else {
					// The header is added to the list passed in, so httpHeaders must be non-null
					// on this branch.
					httpHeaders.add(new NameValuePair2("ENCRYPT", "AES"));

					byte[] ciphers = StringUtil.encode(json);
					// As in Packet.encode, the padding is 1 to 8 zero bytes; a 20-byte json gives
					// 20 % 8 = 4 and padding 4, for a 24-byte input to encrypt.
					int padding = 8 - ciphers.length % 8;
					byte[] enc = new byte[ciphers.length + padding];
					System.arraycopy(ciphers, 0, enc, 0, ciphers.length);
					byte[] data = DesCipher.encrypt(ukey, enc, 0, padding);

					holder.setBody(new ByteArrayBody(data));
				}
			}

			// 3. Http header
			if (httpHeaders != null) {
				for (NameValuePair2 header : httpHeaders) {
					conn.addRequestProperty(header.getName(), header.getValue());
				}
			}

			// Content-Type comes from the chosen body and is added after the custom headers.
			conn.addRequestProperty("Content-Type", holder.getBody()
					.getContentType());

			// Make it
			conn.connect();

			// Write data
			DataOutputStream out = new DataOutputStream(
					conn.getOutputStream());
			holder.getBody().writeTo(out);
			out.flush();

			// Wrap response
			int code = conn.getResponseCode();
			// For codes of 400 and above the error stream is used, because
			// HttpURLConnection.getInputStream throws for those codes.
			HttpResponse response = new HttpResponse(conn,
					code, code >= 400 ? conn.getErrorStream() : conn.getInputStream(),
					conn.getContentLength());
			return response;

		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	@Override
	public final void setKey(byte[] key) {
		// RequestTask reads this when it runs, so a new key also applies to queued requests that
		// have not yet started.
		this.key = key;
	}

	@Override
	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public final void setIv(byte[] iv) {
		this.iv = iv;
	}

}
