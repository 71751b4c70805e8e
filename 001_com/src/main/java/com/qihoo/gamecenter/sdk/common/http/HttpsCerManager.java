/*
 * Manages the certificate bytes used for HTTPS, kept as Base64 strings in the HTTPS_CER_UPDATE_PRE
 * preference file. Entries are keyed by host or IP, with a "default" entry and a version entry
 * alongside them. shouldUpdateCer throttles update checks to one per 24 hours by storing the time
 * of the last check in the same file. getCer looks up the entry for an IP, then the "default"
 * entry, and falls back to the built-in defaultCer bytes when neither decodes to data. saveCer and
 * saveCerVersion write the values that getCer and getCerVersion read back.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Base64Codec;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;

public class HttpsCerManager {

	/**
	 * Created eagerly at class load; the class holds no per-instance state, and every method reads
	 * and writes the shared preference file.
	 */
	private static HttpsCerManager instance = new HttpsCerManager();

	public static HttpsCerManager getInstance() {
		return instance;
	}
	
	/**
	 * Fallback certificate bytes, returned by getCer when no stored entry decodes. Callers get
	 * this same array object, so writing into it changes what later fallbacks return.
	 */
	private final static byte[] defaultCer = new byte[] {48, -126, 4, -13, 48, -126, 3, -37, -96, 3, 2, 1, 2, 2, 16, 21, -1, -10, 21, -100, -109, 125, -28, 60, -103, 46, -114, 61, -63, 54, -20, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 5, 5, 0, 48, 79, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 67, 78, 49, 26, 48, 24, 6, 3, 85, 4, 10, 19, 17, 87, 111, 83, 105, 103, 110, 32, 67, 65, 32, 76, 105, 109, 105, 116, 101, 100, 49, 36, 48, 34, 6, 3, 85, 4, 3, 19, 27, 87, 111, 83, 105, 103, 110, 32, 67, 108, 97, 115, 115, 32, 51, 32, 79, 86, 32, 83, 101, 114, 118, 101, 114, 32, 67, 65, 48, 30, 23, 13, 49, 53, 48, 51, 48, 50, 48, 52, 48, 51, 50, 48, 90, 23, 13, 49, 54, 49, 50, 51, 49, 48, 52, 48, 51, 50, 48, 90, 48, 113, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 67, 78, 49, 18, 48, 16, 6, 3, 85, 4, 8, 12, 9, -27, -116, -105, -28, -70, -84, -27, -72, -126, 49, 18, 48, 16, 6, 3, 85, 4, 7, 12, 9, -27, -116, -105, -28, -70, -84, -27, -72, -126, 49, 39, 48, 37, 6, 3, 85, 4, 10, 12, 30, -27, -116, -105, -28, -70, -84, -27, -91, -121, -24, -103, -114, -25, -89, -111, -26, -118, -128, -26, -100, -119, -23, -103, -112, -27, -123, -84, -27, -113, -72, 49, 17, 48, 15, 6, 3, 85, 4, 3, 12, 8, 42, 46, 51, 54, 48, 46, 99, 110, 48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0, 3, -126, 1, 15, 0, 48, -126, 1, 10, 2, -126, 1, 1, 0, -55, -4, 119, -55, 26, -111, 58, 91, -33, -38, 69, 86, 115, -25, -118, 17, 60, -103, 60, 110, -5, -25, 115, -57, -77, 67, -123, -23, 25, -125, 33, 38, 24, 58, 83, -4, -11, 91, 71, 48, -108, -87, -49, -88, 124, 11, 23, -48, 17, 114, 2, -9, 38, -46, 72, -47, -93, 75, -31, 112, 51, -103, 71, 88, 36, 29, -68, 52, -22, 27, 124, -77, -127, 52, -100, 1, 72, 125, 31, -63, 125, -83, -55, 84, -17, -48, -14, -66, -128, -99, -8, 75, -31, -9, -116, 122, -47, 110, 40, -98, -9, 41, 86, -88, -123, -17, 27, 93, -62, 53, -3, 6, -119, 3, 30, 121, 35, 27, -45, -107, 119, 43, -75, -41, -128, 47, 70, 113, -53, 107, 9, -83, -31, -44, 86, -113, 53, 40, -64, -13, -19, 37, 29, -111, -13, 52, 67, 54, 58, 122, 34, 52, 20, -31, 84, -31, 6, 91, 65, -63, 7, 111, -38, -69, -53, -66, 10, 116, -74, 1, -22, -83, 7, 55, 10, 31, 93, -128, 6, -34, 122, 3, 2, -10, -84, -73, -40, 52, 37, 26, 56, -10, 79, 115, 22, -109, 42, 51, -51, 8, -96, 124, 27, 54, 52, 85, 41, -61, 58, -112, -113, 63, -35, -2, 20, -125, 81, -118, -28, -82, -127, 106, -81, -96, 39, -107, -108, 19, 23, 124, -121, -35, -115, 95, -40, 59, 92, -84, -18, -7, -110, 39, -110, -69, -11, -88, 19, -106, -4, 113, -59, 110, 0, 76, -106, -103, 2, 3, 1, 0, 1, -93, -126, 1, -89, 48, -126, 1, -93, 48, 11, 6, 3, 85, 29, 15, 4, 4, 3, 2, 3, -88, 48, 29, 6, 3, 85, 29, 37, 4, 22, 48, 20, 6, 8, 43, 6, 1, 5, 5, 7, 3, 2, 6, 8, 43, 6, 1, 5, 5, 7, 3, 1, 48, 9, 6, 3, 85, 29, 19, 4, 2, 48, 0, 48, 29, 6, 3, 85, 29, 14, 4, 22, 4, 20, 40, 34, -62, -5, 77, -63, 97, -58, -37, 0, 30, -52, 33, -28, 16, -45, -28, 8, 18, 5, 48, 31, 6, 3, 85, 29, 35, 4, 24, 48, 22, -128, 20, 98, 46, -127, -39, -29, 66, 121, 20, -93, -51, -39, 84, -118, 110, -8, -34, -107, -86, -113, -104, 48, 127, 6, 8, 43, 6, 1, 5, 5, 7, 1, 1, 4, 115, 48, 113, 48, 53, 6, 8, 43, 6, 1, 5, 5, 7, 48, 1, -122, 41, 104, 116, 116, 112, 58, 47, 47, 111, 99, 115, 112, 49, 46, 119, 111, 115, 105, 103, 110, 46, 99, 111, 109, 47, 99, 108, 97, 115, 115, 51, 47, 115, 101, 114, 118, 101, 114, 47, 99, 97, 49, 48, 56, 6, 8, 43, 6, 1, 5, 5, 7, 48, 2, -122, 44, 104, 116, 116, 112, 58, 47, 47, 97, 105, 97, 49, 46, 119, 111, 115, 105, 103, 110, 46, 99, 111, 109, 47, 99, 108, 97, 115, 115, 51, 46, 115, 101, 114, 118, 101, 114, 46, 99, 97, 49, 46, 99, 101, 114, 48, 57, 6, 3, 85, 29, 31, 4, 50, 48, 48, 48, 46, -96, 44, -96, 42, -122, 40, 104, 116, 116, 112, 58, 47, 47, 99, 114, 108, 115, 49, 46, 119, 111, 115, 105, 103, 110, 46, 99, 111, 109, 47, 99, 97, 49, 45, 115, 101, 114, 118, 101, 114, 45, 51, 46, 99, 114, 108, 48, 27, 6, 3, 85, 29, 17, 4, 20, 48, 18, -126, 8, 42, 46, 51, 54, 48, 46, 99, 110, -126, 6, 51, 54, 48, 46, 99, 110, 48, 81, 6, 3, 85, 29, 32, 4, 74, 48, 72, 48, 8, 6, 6, 103, -127, 12, 1, 2, 2, 48, 60, 6, 13, 43, 6, 1, 4, 1, -126, -101, 81, 1, 3, 2, 1, 2, 48, 43, 48, 41, 6, 8, 43, 6, 1, 5, 5, 7, 2, 1, 22, 29, 104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 119, 111, 115, 105, 103, 110, 46, 99, 111, 109, 47, 112, 111, 108, 105, 99, 121, 47, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 5, 5, 0, 3, -126, 1, 1, 0, 102, 30, 41, 105, 120, -32, 69, 12, 108, -29, -120, -16, 20, 14, -18, 113, 39, -39, 77, 59, 65, 75, -7, -73, 96, 50, 81, 8, -122, 106, 77, 79, 22, 97, 45, 82, -48, 30, 1, 103, 29, 113, -71, -122, 63, 28, -49, 58, -55, 93, 36, -39, 98, 67, -68, 5, 0, -84, -83, 59, -9, -65, 5, -50, 126, -56, 43, -7, 53, 115, -28, 85, 86, -116, 58, 19, 116, 53, 65, 80, -128, -26, -47, 0, -98, -52, -3, -43, -42, -8, 11, 67, 116, 43, 78, 87, 25, -91, 30, -64, 123, -66, -66, 25, 85, 51, -117, 92, -49, 60, 101, 101, 114, -91, -69, -119, 122, 94, 17, -40, 118, -119, -108, -128, 30, 111, 70, -83, -83, -118, -103, 93, 55, -93, -122, -123, -13, -17, 7, 49, 125, -94, -52, 87, 103, 29, 67, 119, 62, 120, -11, -114, 22, -52, -69, -4, -41, -48, -60, 27, -20, 66, -126, -124, 89, -114, 16, -110, 16, -122, 61, -8, 100, 99, 109, -9, -98, -126, -93, 76, -80, -82, 0, 80, 119, 61, 42, -43, -87, -83, -11, 81, -25, -94, 68, -43, -54, -7, 66, -122, -116, -54, 88, -14, 33, -13, 97, -27, 38, 74, -21, -4, -23, -10, 107, -44, 29, -29, 63, -51, -46, -13, 77, -60, 19, -126, 15, 82, -52, 0, 61, -117, -7, -96, -17, 103, 34, -124, -58, -13, 22, 39, -42, -70, -30, -60, -21, -35, -54, 6, -31, 54, -95, 50, 65, 121};
	
	private static String LOG_TAG = "HttpsCerManager";
	
	/**
	 * Preference key holding the millisecond time of the last check that returned true.
	 */
	private static String HTTPS_CER_UPDATE_TS = "https_cer_update_ts";
	
	private static String HTTPS_CER_UPDATE_PRE = "qihoo_https_cer_pre";
	
	/**
	 * Stored in the same file as the host entries, so this key shares their namespace.
	 */
	private static String HTTPS_CER_VERSION = "https_cer_ver";
	//该方法每一天最多只会返回一次true,注意！
	public boolean shouldUpdateCer(final Context context) {
		CommonLogger.debug(LOG_TAG, "check should execUpdate cer");
		//获取上次执行证书更新连接的时间
		long lastTs = PreferenceUtil.getLong2(context, HTTPS_CER_UPDATE_TS, 0L, HTTPS_CER_UPDATE_PRE);
		long nowTs = System.currentTimeMillis();
		CommonLogger.debug(LOG_TAG, "last: ", lastTs, " now: ", nowTs);
		boolean result;
		// The limit is 86,400,000 ms. For example, last=1,000 and now=86,401,001 gives a
		// difference of 86,400,001, so it returns true; exactly 24 hours returns false. If the
		// clock is set back, the difference is negative and it returns false. On the true path the
		// new time is stored first, so a second call within the day returns false.
		if( lastTs <= 0 || nowTs - lastTs> 24*60*60*1000 ) {
			//没有最近一次连接时间，或当前时间距离上次连接时间超过24小时
			result = true;
			//更新最后一次连接时间
			PreferenceUtil.putLong(context, HTTPS_CER_UPDATE_TS, nowTs, HTTPS_CER_UPDATE_PRE);
			// Logged only on the true path; the false path leaves the stored time unchanged.
			CommonLogger.debug(LOG_TAG, "update ts: " , nowTs , " return true");
		} else {
			//最近一次连接时间小于24小时
			result = false;
		}
		return result;
	}

	
	
	//获取缓存证书
	public byte[] getCer( final Context context, String ip ) {		
		CommonLogger.debug(LOG_TAG, "get cer for : ", ip);
		byte[]cer = null;
		String key = null;
		if( !TextUtils.isEmpty(ip)) {
			// key first holds the IP and is then overwritten with the stored Base64 text, or ""
			// when none is found.
			key = ip;
			//尝试获取该ip对应证书
			key = PreferenceUtil.getString2(context, key, "", HTTPS_CER_UPDATE_PRE);
		}
		
		//尝试获取默认证书
		if(TextUtils.isEmpty(key)) {
			//使用默认证书
			key = "default";
			// Reached when the IP is empty or has no entry of its own.
			key = PreferenceUtil.getString2(context, key, "", HTTPS_CER_UPDATE_PRE);
		}
		
		if(!TextUtils.isEmpty(key)) {
			try {
				// Decoded with flag 0, so saveCer must be given text in that Base64 form. A decode
				// failure is swallowed and leaves cer null.
				cer = Base64Codec.decode(key, 0);
			} catch (Throwable t) {
				//捕获所有异常，避免因为证书解码失败影响流程
				t.printStackTrace();
			}
		}
		
		// An empty result is treated the same as a missing one, so getCer never returns null.
		if(null == cer || cer.length <= 0) {
			//在没有缓存的情况下再使用客户端hard code的证书
			CommonLogger.debug(LOG_TAG, "use default client hard code cer!");
			cer = defaultCer;
		}
		return cer;
	}
	
	
	/**
	 * The host string is used directly as the key getCer later looks up. The value is not
	 * validated here, so bad text only shows up when getCer's decode fails.
	 */
	public void saveCer(final Context context, String host, final String cer) {
		// 写入配置文件
		PreferenceUtil.putString(context, host, cer, HTTPS_CER_UPDATE_PRE);
	}
	
	
	public void saveCerVersion(final Context context, final String version) {
		// Empty or null versions are dropped, so an earlier stored version stays in place.
		if (TextUtils.isEmpty(version)) {
			return;
		}
		//写入配置文件
		PreferenceUtil.putString(context, HTTPS_CER_VERSION, version, HTTPS_CER_UPDATE_PRE);
	}
	
	public String getCerVersion(final Context context) {
		// Returns "" when no version has been saved.
		return PreferenceUtil.getString2(context, HTTPS_CER_VERSION, "", HTTPS_CER_UPDATE_PRE);
	}
	
}
