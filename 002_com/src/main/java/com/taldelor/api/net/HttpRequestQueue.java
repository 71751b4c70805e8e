/*
 * Sends each BaseCommand as an HTTP POST on a background executor and hands back a
 * TaldelorRequestFuture for it. post and postInqueue pack the command, the optional base url and
 * the two timeouts into a Message. RequestDispatcher runs post messages on a cached pool, side by
 * side, and postInqueue messages one at a time on a single thread. Each RequestTask calls
 * sendRequest, which adds the app id and key parameters, lets doHttpPost build and send the body,
 * and routes the status code and response to the command. The keys, decryption keys and domain set
 * through the accessors are shared by every request and read when a task runs.
 */
package com.taldelor.api.net;

import android.os.HandlerThread;
import android.os.Message;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import com.taldelor.api.absl.AbsHttpQueue;
import com.taldelor.api.net.command.BaseCommand;
import com.taldelor.api.net.http.NameValuePair2;
import com.taldelor.api.net.transport.AesKeys;
import com.taldelor.api.utils.BinaryUtils;
import com.taldelor.api.utils.DesCipher;
import com.taldelor.api.utils.Log;
import com.taldelor.api.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public final class HttpRequestQueue implements AbsHttpQueue {

	/**
	 * 公钥
	 */
	private byte[] keys;

	/**
	 * Handed to every command through setKeys just before it is sent; this class does nothing else
	 * with it.
	 */
	private byte[] decryptKeys;

	/**
	 * 连接的地址
	 */
	private String domain;

	/**
	 * Sent URL-encoded as the uid parameter and as the uid header of every request.
	 */
	private String appId;

	private Vector<String> queue = new Vector<String>();

	/**
	 * Created once in the constructor and shared by all post and postInqueue calls.
	 */
	private RequestDispatcher dispatcher;

	/**
	 * 构造函数，传入appId
	 * 
	 * @param appId
	 */
	private HttpRequestQueue(String appId) {
		HandlerThread thread = new HandlerThread("http", 10);
		thread.start();
		this.appId = appId;
		dispatcher = new RequestDispatcher();
	}

	public static AbsHttpQueue create(String appId) {
		return new HttpRequestQueue(appId);
	}

	/**
	 * 
	 * 发送请求
	 * 
	 * @param pubkey
	 * @param domain
	 * @param command
	 * @return
	 */
	private boolean sendRequest(final TaldelorRequestFuture future,
			byte[] pubkey,
			String domain, 
			final BaseCommand command, 
			String url, 
			int connectTimeout,
			int readTimeout) 
	{
		try {
			HttpResponse result = null;

			String path = "";

			if (url == null) 
			{
				// The command name is appended with no separator, so the domain from setDomain
				// must already end the way the name expects, and setDomain must have been called
				// before a url-less task runs.
				path = domain + command.getName();
			} 
			else 
			{
				path = url + command.getName();
			}

			// Only command type 1 gets the type parameter set to JSON.
			if (command.getCommandType() == 1) {
				command.addParam(BaseCommand.PARAM_TYPE, "JSON");
			}

			command.addParam(BaseCommand.PARAM_UID,
					URLEncoder.encode(appId + ""));
			// The raw key bytes, turned into text by StringUtil, go as the ukey parameter.
			command.addParam(BaseCommand.PARAM_UKEY, StringUtil.decode(pubkey));
			// a command sent as a multipart entity carries none of its parameters: its user goes as a header
			command.addHeader(BaseCommand.PARAM_UID, URLEncoder.encode(appId + ""));
			command.setKeys(decryptKeys);

			byte[] data = null;

			// The key that encrypts the body is not pubkey itself but pubkey decrypted with the
			// fixed AesKeys.encryptKey; doHttpPost receives it in its pubkey position.
			data = DesCipher.decrypt(AesKeys.encryptKey, pubkey);
			result = doHttpPost(
					future,
					data,
					path, 
					command.getParams(), 
					command.toString(),
					command.getHeaders(), 
					command.getEntity(), 
					command.isEncrypted(),
					connectTimeout, 
					readTimeout);

			StatusLine status = result.getStatusLine();

			// The command records the HTTP status before either handler below runs.
			command.setCode(status.getStatusCode());

			Log.d("AsycRequest", "state code = " + status.getStatusCode()
					+ ", " + path);

			// Any status other than 200 goes to onError with that code, and the response body is
			// left unread.
			if (status.getStatusCode() != HttpStatus.SC_OK) {
				command.onError(status.getStatusCode());
				return false;
			} else {
				// The command parses the body itself; by the HttpEntity contract the length can be
				// -1 when the server sends none.
				command.handleResponse(result.getEntity().getContent(), result
						.getEntity().getContentLength());
				// The future is completed with true only after handleResponse returns, and onStart
				// is called after that.
				future.set(true);

				command.onStart();
				return true;
			}
		} catch (Exception e) {
			// Any exception, from building the request, the network or the command's own parsing,
			// completes the future with false and reports the code -100 to onError.
			Log.d("", e.getCause() + " " + e.getMessage());
			future.set(false);
			command.onError(-100);
			return false;
		}

	}

	@Override
	public final TaldelorRequestFuture postInqueue(BaseCommand command) {
		return postInqueue(command, null);
	}

	@Override
	public final TaldelorRequestFuture postInqueue(BaseCommand command, String url) {
		// Default connect and read timeouts are 30000 ms each.
		return postInqueue(command, url, 30000, 30000);
	}

	@Override
	public final TaldelorRequestFuture post(BaseCommand command, String url) {
		return post(command, url, 30000, 30000);
	}

	@Override
	public final TaldelorRequestFuture post(BaseCommand command) {
		return post(command, null);
	}

	@Override
	public final TaldelorRequestFuture postInqueue(BaseCommand command,
			int connectTimeout, int readTimeout) {
		return postInqueue(command, null, connectTimeout, readTimeout);
	}

	@Override
	public final TaldelorRequestFuture postInqueue(final BaseCommand command,
			String url, int connectTimeout,
			int readTimeout) 
	{
		Message msg = new Message();
		// what 1 selects the single-thread queue in RequestDispatcher; arg1 and arg2 carry the
		// timeouts in milliseconds.
		msg.what = 1;
		msg.arg1 = connectTimeout;
		msg.arg2 = readTimeout;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("command", command);
		map.put("url", url);
		msg.obj = map;
		return dispatcher.dispatch(msg, true);
	}

	@Override
	public final TaldelorRequestFuture post(final BaseCommand command, String url,
			int connectTimeout, int readTimeout) 
	{
		Message msg = new Message();
		// what 0 selects the cached pool, so this request may run alongside others.
		msg.what = 0;
		msg.arg1 = connectTimeout;
		msg.arg2 = readTimeout;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("command", command);
		map.put("url", url);
		msg.obj = map;
		return dispatcher.dispatch(msg, true);
	}

	/**
	 * 请求分发器
	 * 
	 * 
	 */
	final class RequestDispatcher 
	{

		/**
		 * Creates threads as needed, so concurrent posts are not held back by a fixed pool size.
		 */
		private ExecutorService cachedPool;

		/**
		 * One worker thread, so queued posts run strictly one after another in submission order.
		 */
		private ExecutorService scheduledPool;

		public RequestDispatcher() 
		{
			cachedPool = Executors.newCachedThreadPool();
			scheduledPool = Executors.newSingleThreadScheduledExecutor();
		}

		/*
		 * dispatch(msg) what 0 并发 1 排队 obj = { command,url }
		 */
		public final TaldelorRequestFuture dispatch(final Message msg,
				final boolean encrypted) {
			ExecutorService executor = null;
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			BaseCommand command = (BaseCommand) map.get("command");
			String url = (String) map.get("url");
			int connectionTimeout = msg.arg1;
			int readTimeout = msg.arg2;

			// The post methods of this class only ever set 0 or 1 here.
			switch (msg.what) {
			case 0: // 并发发送
				executor = cachedPool;
				break;
			case 1: // 单线程排队发送
				executor = scheduledPool;
				break;
			}

			RequestTask task = new RequestTask(connectionTimeout, readTimeout, command, 
					url, true);
			// The task reports through its future and the future wraps the task, so the link is
			// made after both exist and before execute.
			TaldelorRequestFuture future = new TaldelorRequestFuture(task);
			task.future = future;
			// The executor runs the future, and the caller gets it back at once, before the
			// request is sent.
			executor.execute(future);

			return future;
		}
	}

	/**
	 * 发送相关的任务
	 * 
	 * 
	 */
	final class RequestTask implements Runnable 
	{
		private BaseCommand command;

		private int connectTimeout;

		private int readTimeout;

		private String url;

		private boolean encrypted;

		TaldelorRequestFuture future;

		public RequestTask(final int connTimeout, final int readTimeout,
				final BaseCommand command, final String url,
				final boolean encrypted) 
		{
			
			this.connectTimeout = connTimeout;
			this.readTimeout = readTimeout;
			this.command = command;
			this.url = url;
		}

		@Override
		public final void run() 
		{
			// keys and domain are read here, when the task runs, not when it was posted.
			sendRequest(future, keys, domain, command, url, connectTimeout,
					readTimeout);
		}
	}

	/**
	 * Builds a fresh DefaultHttpClient per call with the given timeouts and sends one POST through
	 * SdkServer. The body is chosen in this order: the command's own entity if there is one;
	 * otherwise, if params is non-null, either the encrypted body text or the params as a UTF-8
	 * form. Headers are added last, so the ENCRYPT header added in the encrypted branch goes out
	 * with the rest.
	 */
	private static HttpResponse doHttpPost(TaldelorRequestFuture future,
			byte[] pubkey, 
			String path,
			List<NameValuePair2> params, 
			String body,
			List<NameValuePair2> headers, 
			HttpEntity entity,
			boolean encrypted,
			int connectTimeout, 
			int readTimeout) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				connectTimeout);
		HttpConnectionParams.setSoTimeout(
				httpClient.getParams(), 
				readTimeout);

		HttpPost post = new HttpPost(path);

		// The future gets hold of the request before it is executed.
		future.setMethod(post);

		boolean has = false;

		if (entity != null) {
			has = true;
			post.setEntity(entity);
		}

		if (!has && params != null) {
			if (encrypted == true) {
				headers.add(new NameValuePair2("ENCRYPT", "AES"));
				byte[] input = StringUtil.encode(body);

				// Padding always adds 1 to 8 zero bytes up to a multiple of 8: a 13-byte body
				// becomes 16 bytes, a 16-byte body becomes 24.
				byte[] args = new byte[input.length
						+ (8 - input.length % 8)];

				System.arraycopy(input, 0, args, 0, input.length);

				int msgDataLen = 8 - (input.length) % 8;

				// The pad count is passed to DesCipher together with the padded array.
				byte[] dataStream = DesCipher.encrypt(pubkey, args, 0,
						msgDataLen);

				post.setEntity(new ByteArrayEntity(dataStream));
			} else {
				// Plain branch: every NameValuePair2 is copied into the Apache pair type for the
				// form entity.
				List<NameValuePair> arlist = new ArrayList<NameValuePair>();
				for (NameValuePair2 p : params) {
					BasicNameValuePair pair = new BasicNameValuePair(p.getName(), p.getValue());
					arlist.add(pair);
				}
				post.setEntity(new UrlEncodedFormEntity(arlist, "UTF-8"));
			}
		}

		// 添加header内容
		if (headers != null) {
			for (NameValuePair2 p : headers) {
				post.addHeader(p.getName(), p.getValue());
			}
		}

		return SdkServer.execute(httpClient, post);
	}

	/**
	 * 签名
	 */
	private static String computeSign(String serverSalt, List<NameValuePair2> params, 
			String clientSalt, boolean ukey) 
	{

		// The hashed text is serverSalt, clientSalt, each parameter's name then value in list
		// order, then ukey as "true" or "false"; salts "a" and "b", one param x=1 and ukey true
		// give "abx1true".
		StringBuffer sb = new StringBuffer(serverSalt + clientSalt);
		for (NameValuePair2 p : params) 
		{
			sb.append(p.getName()).append(p.getValue());
		}

		sb.append(ukey);
		byte[] resultBytes = null;

		try {
			// getBytes uses the platform default charset.
			resultBytes = BinaryUtils.md5Hex(sb.toString().getBytes());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If hashing throws, a random UUID string is returned in place of the hash.
			return UUID.randomUUID().toString();
		}

		return (StringUtil.decode(resultBytes));
	}
	
	
	@Override
	public final byte[] getKeys() {

		return this.keys;
	}

	@Override
	public final void setKeys(byte[] keys) 
	{
		this.keys = keys;
	}

	@Override
	public final String getDomain() {
		return this.domain;
	}

	@Override
	public final void setDomain(String domain) 
	{
		this.domain = domain;
	}

	@Override
	public final byte[] getDecryptKeys() {

		return this.decryptKeys;
	}

	@Override
	public final void setDecryptKeys(byte[] keys) {
		this.decryptKeys = keys;
	}
}
