package com.amap.api.location;

import android.content.Context;

import com.amap.api.location.core.AMapLocException;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * Asks the weather service for the weather of the area (area code) of a fix. Type 1 asks for the
 * current weather, type 2 for the forecast. The answer goes to the listener on the calling thread.
 */
class WeatherRequester {
	static final int WEATHER_TYPE_LIVE = 1;
	static final int WEATHER_TYPE_FORECAST = 2;

	private static final String WEATHER_URL = "http://restapi.amap.example/v3/weather/weatherInfo";

	private final Context context;

	WeatherRequester(LocationRequestManager manager, Context context) {
		this.context = context;
	}

	private boolean isConnected() {
		try {
			android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo info = (null == cm) ? null : cm.getActiveNetworkInfo();
			return null != info && info.isConnected();
		} catch (Throwable e) {
			// without the network-state permission, try the request anyway
			return true;
		}
	}

	/**
	 * Blocks the calling thread for the whole request; for a non-null listener, each outcome
	 * handled here ends in one call.
	 */
	void queryWeather(int type, AMapLocalWeatherListener listener, AMapLocation location) {
		if (null == listener) {
			return;
		}
		// Checked before the type, so a bad type without a placed fix reports a null-parameter
		// error.
		if (null == location || null == location.getAdCode() || 0 == location.getAdCode().length()) {
			// no fix with an area code yet
			listener.onWeatherSearched(type, null, new AMapLocException(AMapLocException.ERROR_NULL_PARAMETER));
			return;
		}
		if (WEATHER_TYPE_LIVE != type && WEATHER_TYPE_FORECAST != type) {
			listener.onWeatherSearched(type, null, new AMapLocException(AMapLocException.ERROR_INVALID_PARAMETER));
			return;
		}
		// Checked last, so parameter errors are reported even offline.
		if (!isConnected()) {
			listener.onWeatherSearched(type, null, new AMapLocException(AMapLocException.ERROR_CONNECTION));
			return;
		}
		HttpURLConnection conn = null;
		try {
			// Type 1 asks for base data, type 2 for all; area code 123456 with type 1 gives
			// "?city=123456&extensions=base&output=JSON".
			String url = WEATHER_URL + "?city=" + URLEncoder.encode(location.getAdCode(), "UTF-8")
					+ "&extensions=" + (WEATHER_TYPE_LIVE == type ? "base" : "all")
					+ "&output=JSON";
			conn = (HttpURLConnection) SdkServer.open(url);
			// Connect and each read may wait 10 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status but 200 is reported as a connection error, with the body unread.
			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				listener.onWeatherSearched(type, null, new AMapLocException(AMapLocException.ERROR_CONNECTION));
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 and must be a JSON object; anything else is a protocol
			// error.
			JSONObject weather = new JSONObject(out.toString("UTF-8"));
			listener.onWeatherSearched(type, weather, new AMapLocException());
		} catch (MalformedURLException e) {
			// These exceptions are all IOExceptions, so IOException must stay the last of them
			// caught.
			listener.onWeatherSearched(type, null, new AMapLocException(AMapLocException.ERROR_URL));
		} catch (UnknownHostException e) {
			listener.onWeatherSearched(type, null, new AMapLocException(AMapLocException.ERROR_UNKNOW_HOST));
		} catch (SocketTimeoutException e) {
			listener.onWeatherSearched(type, null, new AMapLocException(AMapLocException.ERROR_SOCKE_TIME_OUT));
		} catch (SocketException e) {
			listener.onWeatherSearched(type, null, new AMapLocException(AMapLocException.ERROR_SOCKET));
		} catch (org.json.JSONException e) {
			listener.onWeatherSearched(type, null, new AMapLocException(AMapLocException.ERROR_PROTOCOL));
		} catch (java.io.IOException e) {
			listener.onWeatherSearched(type, null, new AMapLocException(AMapLocException.ERROR_IO));
		} finally {
			if (null != conn) {
				// Runs on every path, the early non-200 return included.
				conn.disconnect();
			}
		}
	}
}
