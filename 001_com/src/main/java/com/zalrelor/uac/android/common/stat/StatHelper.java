/*
 * Builds statistics records as JSON strings and posts them gzip-compressed, on a background
 * thread, to the passport host list. The static i and e methods and the Builder all go through
 * submit. Error records are posted one by one. Info records first pass through a shared,
 * synchronized buffer that joins queued records with newlines. Each post gets a fresh URL carrying
 * device and network query parameters. It is then compressed and sent, and only the response code
 * is logged.
 */
package com.zalrelor.uac.android.common.stat;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.http.HTTPTransporter;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TimeUtils;
import com.zalrelor.uac.android.common.util.ZipUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * stat helper class
 */
public class StatHelper {
	
	private static final String TAG = "StatHelper";
	private static final String INFO_URL = "uac/m/statreport/info";
	private static final String ERROR_URL = "uac/m/statreport/error";
	
	/**
	 * Used only as the buffer's initial capacity; nothing caps the buffer at this size.
	 */
	private static final int MAX_BUFFER_SIZE = 4096;
	
	/**
	 * Shared state guarded by the synchronized addAndPatch; null means no pending info records.
	 */
	private static StringBuffer buffer = null;
	
	/**
	 * One worker thread, so posts run one at a time in the order they were submitted.
	 */
	private static ScheduledExecutorService executor = 
			Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * post basic info stat
	 * @param action
	 * @param appUserId
	 * @param localValue
	 * @param langType
	 * @param userPeriod
	 */
	public static void i(String action, String appUserId, 
			String localValue, int langType, long userPeriod) {
		submit("info", toJson(action, appUserId, localValue, langType, userPeriod));
	}
	
	/**
	 * post info stat with duration 
	 * @param action
	 * @param appUserId
	 * @param localValue
	 * @param langType
	 * @param userPeriod
	 * @param duration
	 */
	public static void i(String action, String appUserId, 
			String localValue, int langType, long userPeriod, long duration) {
		submit("info", toJson(action, appUserId, localValue, langType, userPeriod, duration));
	}
	
	/**
	 * post error stat
	 * @param action
	 * @param appUserId
	 * @param localValue
	 * @param langType
	 * @param userPeriod
	 * @param ms
	 */
	public static void e(String action, String appUserId, 
			String localValue, int langType, long userPeriod, long ms) {
		submit("error", toJson(action, appUserId, localValue, langType, userPeriod, ms));
	}
	
	public static Builder build() {
		return new Builder();
	}
	
	/**
	 * submit the stat string to the specified url
	 * @param type: "info" or "error"
	 * @param stat
	 */
	private static void submit(final String type, final String stat) {
		// Empty records are dropped here, so addAndPatch always receives non-empty text.
		if (empty(stat)) return;
		
		// Any type other than "error", including null, takes the info path.
		if ("error".equals(type)) {
			// error stat
			executor.execute(new Runnable() {
				@Override
				public void run() {
					doSubmit(getBuilder(ERROR_URL).toString(), stat);
				}
			});
		} else {
			// patch the stat
			final String stats = addAndPatch(stat);
			if (null != stats) {
				// info stat
				executor.execute(new Runnable() {
					@Override
					public void run() {
						doSubmit(getBuilder(INFO_URL).toString(), stats);
					}
				});
			}
		}
	}

	/**
	 * zip the stat with gzip
	 * @param stat
	 * @return
	 */
	protected static byte[] zip(String stat) {
		try {
			return ZipUtils.gz(stat.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "gzip failed(UnsupportedEncodingException)", e);
		} catch (Exception e) {
			LOG.e(TAG, "gzip failed(Exception)", e);
		} 
		return null;
	}
	
	/**
	 * patch buffered stats
	 * @return
	 */
	private synchronized static String addAndPatch(String stat) {
		if (!empty(stat)) {
			if (null == buffer) {
				buffer = new StringBuffer(MAX_BUFFER_SIZE);
			} else if (buffer.length() > 0) {
				// not the first one
				buffer.append("\n");
			}
			buffer.append(stat);
		}
		
		// Reached only after the append above, since submit filters empty input, so buffer is
		// non-null here.
		if (buffer.length() > 0) {
			String content = buffer.toString();
			buffer = null;
			return content;
		}
		return null;
	}
	
	/**
	 * start post stat
	 * @param url
	 * @param stat
	 */
	private static void doSubmit(String url, final String stat) {
		// Called on the executor thread, so the blocking post does not hold up callers.
		HTTPTransporter transporter = HTTPTransporter.createTransporter();
		// disable log
		transporter.setLogEnabled(false);
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding", "gzip");
		headers.put("Content-Type", "application/octet-stream");
		headers.put("Charset", "UTF-8");
		
		final byte[] data = zip(stat);
		// A failed compression drops the record after logging it; nothing retries it.
		if (null == data) {
			LOG.e(TAG, "[stat:" + stat + "] zip failed");
			return;
		}
		
		// The relative path from getBuilder is paired with the passport hosts, and the callback
		// only logs the result code.
		transporter.post(
			Host.Passport.getHosts(),
			url, 
			headers, 
			data, 
			new HTTPTransporter.OnRequestListener() {
				@Override
				public void onRequest(int responseCode, byte[] response) {
					LOG.i(TAG, "[stat:" + stat + "] " + "post stat done(" + responseCode + ")");
				}
			}
		);
	}
	
	/**
	 * Yields a relative URI such as "uac/m/statreport/error?clientype=…&gz=1&prov=1&t=…". A device
	 * value that comes back empty is left out of the query by append.
	 */
	protected static Uri.Builder getBuilder(String action) {
		Uri.Builder builder = new Uri.Builder();
		builder.appendEncodedPath(action);
		
		// necessary parameters
		append(builder, "clientype", SystemUtils.getDeviceType());
		append(builder, "devid", SystemUtils.getDeviceId(ContextUtils.getContext()));
		append(builder, "devmodel", SystemUtils.getDeviceModel());
		append(builder, "netype", SystemUtils.getNetworkType(ContextUtils.getContext()));
		append(builder, "gz", "1");
		append(builder, "prov", "1");
		// The timestamp is taken when the post runs on the worker thread, not when the record was
		// created.
		append(builder, "t", TimeUtils.nowTime());
		
		return builder;
	}
	
	protected static Uri.Builder append(Uri.Builder builder, String key, String value) {
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			builder.appendQueryParameter(key, value);
		}
		return builder;
	}
	
	/**
	 * Numeric fields are turned into strings, so they are never empty and always included. For
	 * example, langType 3 gives "err":"3". Null or empty string arguments are left out of the
	 * JSON.
	 */
	private static String toJson(String action, String appUserId, 
			String username, int langType, long userPeriod) {
		JSONObject jo = new JSONObject();
		put(jo, "uid", action);
		put(jo, "acc", appUserId);
		put(jo, "puv", username);
		put(jo, "err", "" + langType);
		put(jo, "t", "" + userPeriod);
		return jo.toString();
	}
	
	private static String toJson(String action, String appUserId, 
			String localValue, int langType, long userPeriod, long ms) {
		JSONObject jo = new JSONObject();
		put(jo, "uid", action);
		put(jo, "acc", appUserId);
		put(jo, "puv", localValue);
		put(jo, "err", "" + langType);
		put(jo, "t", "" + userPeriod);
		// With ms = 0 this still writes "ms":"0", because the string "0" is not empty.
		put(jo, "ms", "" + ms);
		return jo.toString();
	}
	
	/**
	 * Silently skips empty keys or values, and logs rather than throws when JSONObject rejects a
	 * pair.
	 */
	private static JSONObject put(JSONObject jo, String key, String value) {
		try {
			if (!empty(key) && !empty(value)) {
				jo.put(key, value);
			}
		} catch (JSONException e) {
			LOG.w(TAG, "[" + key + ":" + value + "" + "] " 
					+ "put to json failed(JSONException): " + e.getMessage());
		}
		return jo;
	}
	
	private static boolean empty(String value) {
		// Treats null and "" the same; whitespace-only text counts as non-empty.
		return null == value || value.length() <= 0;
	}
	

	/**
	 * A dynamic json builder 
	 */
	public static class Builder {
		
		private JSONObject jo;
		
		public Builder() {
			this.jo = new JSONObject();
		}
		
		/**
		 * add a field to the stat
		 * @return
		 */
		public Builder append(String field, String value) {
			put(jo, field, value);
			return this;
		}
		
		public void submit(String type) {
			StatHelper.submit(type, jo.toString());
		}
		
		public void i() {
			submit("info");
		}
		
		public void e() {
			submit("error");
		}
		
	}
}
