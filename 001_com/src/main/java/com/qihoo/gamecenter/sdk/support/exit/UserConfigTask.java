/*
 * Posts the user's session and device details to a configuration endpoint and parses the reply
 * into a UserConfig of feature switches and limits. shouldReturnRaw is true, so buildParams first
 * builds a sorted, signed parameter map and then replaces it with two fields. k is a random key
 * encrypted with RSA. d is the signed string encrypted with that key and Base64-encoded. The
 * random key is kept in extraInfo, a field of the base task. parseConfig starts from fixed
 * defaults and overrides each one only when its JSON section is present.
 */
package com.qihoo.gamecenter.sdk.support.exit;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.rsa.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigTask extends HttpAsyncTask {

	public UserConfigTask(Context ctx, HttpAsyncTask.ResultCallback listener) {
		super(ctx, listener, true);
	}

	/**
	 * No GET URL is built, so the request goes only to the POST URL below.
	 */
	@Override
	protected String buildUrl(Context context, String... params) {return null;}

	@Override
	protected String getPostUrl() { return "https://config-api.example/mobile/user_config_v3"; }

	@Override
	protected boolean shouldReturnRaw() {
		return true;
	}

	@Override
	protected Map buildPostParams(Context ctx, String... params) {
		return buildParams(ctx, params);
	}

	/**
	 * Returns null, which leaves the request with no parameters, when the first argument is empty
	 * or no cookies exist.
	 */
	private Map buildParams(Context context, String... params) {

		String userId = getParam(0, params);
		if(TextUtils.isEmpty(userId)) {
			return null;
		}

		Map m = new TreeMap(); // 针对HttpPost方式，新增一个需要签名的参数的时候，新增的值会自己排序重新生成。

		String[] cookies = UserSession.getCookies();
		if(cookies == null){
			return null;
		}
		// The cookie array needs at least two entries. Each non-empty cookie loses its first two
		// characters before it is sent, so "Q=abc" becomes "abc".
		if (!TextUtils.isEmpty(cookies[0])) {
			m.put("qcookie", cookies[0].substring(2));
		}
		if(!TextUtils.isEmpty(cookies[1])) {
			m.put("tcookie", cookies[1].substring(2));
		}
		m.put("user_id", userId);

		m.put("app_key", DisplayUtil.getAppKey(context));
        // The current time in milliseconds is part of the signed data, so the signature changes on
        // every call.
        m.put("t", String.valueOf(System.currentTimeMillis()));

        String quickInfo = buildQuickInfo(context);
		SupportLogger.info("MGUserConfigTask", "quickInfo=", quickInfo);

        // quick_info and risk_control are each left out when their encrypted value is empty.
        if (!TextUtils.isEmpty(quickInfo)) {
            m.put("quick_info", quickInfo);
        }

        String riskControl = buildRiskControl(context);
        SupportLogger.info("MGUserConfigTask", "riskControl=", riskControl);

        if (!TextUtils.isEmpty(riskControl)) {
            m.put("risk_control", riskControl);
        }

		// The signature covers only the entries present at this point, so a parameter added after
		// this line would not be signed.
		String sign = DisplayUtil.buildSignedParams(m, DisplayUtil.getSignKey(context));

		// shouldReturnRaw returns true in this class, so the plain map is always replaced.
		if(shouldReturnRaw()) {
            // random key, stored on the task
            extraInfo = DisplayUtil.getRandomKey();

            // The signed parameter string is encrypted with the random key, and that key is then
            // encrypted with RSA so both can travel together.
            String data = EncryptUtil.encryptToBase64(sign, extraInfo);
            String key = RsaEncryptor.getInstance().encrypt(extraInfo);

			// A new map drops every plain field, so the server receives only k and d.
			m = new TreeMap();
			m.put("k", key);
			m.put("d", data);
			SupportLogger.info("MGUserConfigTask", getPostUrl(), "?k=", key, "&d=", data);
		}
		return m;

	}

	/**
	 * A null input returns null. A non-zero error_code keeps every default, but the code and the
	 * raw response are still recorded.
	 */
	protected UserConfig parseConfig(JSONObject json) {

		if (json == null) {
			return null;
		}

		int errorCode = -1;

		boolean showMessage = true;
		// The defaults are 10 and 15 minutes in milliseconds, that is 600000 and 900000.
		int messageMinInterval = 10 * 60 * 1000;
		int messageMaxInterval = 15 * 60 * 1000;
		boolean showMemoryClear = true;
		boolean showPayService = true;
		boolean showBBS = true;
		String bbsUrl = "";
		boolean limitSwitch = false;
		int creditVerifyAmount = 20000;
		int hasMobilePwd = 0;
		int hasQcoinPwd = 0;

		errorCode = json.optInt("error_code", -1);

		if (errorCode == 0) {

			// This value is read at the top level of the reply, outside module_config.
			creditVerifyAmount = json.optInt("credit_verify_amount", 20000);
			SupportLogger.info("MGUserConfigTask", "credit_verify_amount:" + creditVerifyAmount);
			JSONObject jo = json.optJSONObject("module_config");
			if (jo != null) {

				JSONObject jo2 = jo.optJSONObject("switch");

				if (jo2 != null) {

					JSONObject jo3 = jo2.optJSONObject("message");
					if (jo3 != null) {
						// When a section exists, is_on must equal 1. Any other value, or a missing
						// key, turns a default-on feature off.
						showMessage = jo3.optInt("is_on") == 1;
						// Intervals arrive in seconds and are stored in milliseconds, so 600
						// becomes 600000. A missing key gives 0.
						messageMinInterval = jo3.optInt("min_interval") * 1000;
						messageMaxInterval = jo3.optInt("max_interval") * 1000;
					}

					jo3 = jo2.optJSONObject("memory_clear");
					if (jo3 != null) {
						showMemoryClear = jo3.optInt("is_on") == 1;
					}


					jo3 = jo2.optJSONObject("customer_service");
					if (jo3 != null) {
						showPayService = jo3.optInt("is_on") == 1;
					}

					jo3 = jo2.optJSONObject("forum");
					if (jo3 != null) {
						showBBS = jo3.optInt("is_on") == 1;
						bbsUrl = jo3.optString("url");

						// A forum that is switched on but has no URL is forced off.
						if (showBBS && TextUtils.isEmpty(bbsUrl)) {
							showBBS = false;
						}
					}

					jo3 = jo2.optJSONObject("mobilepwd");
					if(jo3 != null) {
						limitSwitch = jo3.optInt("limit_switch") == 1;
						// These two flags are kept as raw integers, with 0 when absent.
						hasMobilePwd = jo3.optInt("hasmobilepwd");
						hasQcoinPwd = jo3.optInt("hasqcoinpwd");
					}
				}
			}
		}

        SupportLogger.info("MGUserConfigTask", "showMessage=", showMessage);
        SupportLogger.info("MGUserConfigTask", "showMemoryClear=", showMemoryClear);
        SupportLogger.info("MGUserConfigTask", "showPayService=", showPayService);
        SupportLogger.info("MGUserConfigTask", "showBBS=", showBBS);
        SupportLogger.info("MGUserConfigTask", "bbsUrl=", bbsUrl);
        SupportLogger.info("MGUserConfigTask", "messageMinInterval=", messageMinInterval);
        SupportLogger.info("MGUserConfigTask", "messageMaxInterval=", messageMaxInterval);

        UserConfig config = new UserConfig();

		config.setErrorCode(errorCode);
		// The whole reply is stored as text, whatever the error code.
		config.setRawResponse(json.toString());
        config.setShowMessage(showMessage);
        config.setMessageMinInterval(messageMinInterval);
        config.setMessageMaxInterval(messageMaxInterval);
        config.setShowMemoryClear(showMemoryClear);
        config.setShowPayService(showPayService);
        config.setShowBbs(showBBS);
        config.setBbsUrl(bbsUrl);
		config.setHasMobilePwd(hasMobilePwd);
		config.setLimitSwitch(limitSwitch);
		config.setCreditVerifyAmount(creditVerifyAmount);
		config.setHasQcoinPwd(hasQcoinPwd);

		return config;
	}

    /**
     * Build device info key
     *
     * @param ctx   Context
     * @return      encrypted json with the device id
     */
    private static String buildQuickInfo(Context ctx) {

        // The device id is encoded before insertion. If the encoded value is empty, the JSON stays
        // {} and that empty object is still encrypted and returned.
        final JSONObject m = new JSONObject();

        final String did = DisplayUtil.getDid(ctx);
		String encryptedDid = PasswordEncoder.encode(did);
	    SupportLogger.info("MGUserConfigTask", "did=", encryptedDid);
        try {
            if(!TextUtils.isEmpty(encryptedDid)) {
                m.put("did", encryptedDid);
            }
        }
        catch (JSONException e) {
		    SupportLogger.warn("MGUserConfigTask", e.toString());
        }

		String quickInfo = m.toString();
		SupportLogger.info("MGUserConfigTask", "quickInfo=", quickInfo);

		return RsaEncryptor.getInstance().encrypt(quickInfo);
    }

    /**
     * Build risk control key
     *
     * @param ctx   Context
     * @return      encrypted json of position, imsi, mac and mobile number
     */
    public static String buildRiskControl(Context ctx) {

        final JSONObject m = new JSONObject();

        String lat = null;
        String lon = null;
        String tm = null;

        final String imsi = DisplayUtil.getImsi(ctx);
        final String mac = DisplayUtil.getMac(ctx);
        final String mobileNum = DisplayUtil.getMobileNum(ctx);

        Location loc = new Location("");
        if (loc != null && !TextUtils.isEmpty(loc.getProvider())) {
		    SupportLogger.info("MGUserConfigTask", "loc=", loc.toString());
            lat = String.valueOf(loc.getLatitude());
            lon = String.valueOf(loc.getLongitude());
            tm = String.valueOf(loc.getTime());
        }

        try {
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                // The position is lat|lon|time cut to 64 characters. For example, "39.9|116.4|0"
                // has 12 characters and is kept whole.
                String p = lat + "|" + lon + "|" + tm;

                if (p.length() > 64) {
                    p = p.substring(0, 64);
                }

                m.put("position", p);
            }


            // Each identifier is added only when non-empty, so the JSON can end up as {}.
            if (!TextUtils.isEmpty(imsi)) {
                m.put("imsi", imsi);
            }

            if (!TextUtils.isEmpty(mac)) {
                m.put("mac", mac);
            }

            if (!TextUtils.isEmpty(mobileNum)) {
                m.put("mobile_num", mobileNum);
            }

        }
        catch (JSONException e) {
            SupportLogger.error("MGUserConfigTask", e.toString());
        }

        // The JSON text is RSA-encrypted even when it holds no fields.
        return RsaEncryptor.getInstance().encrypt(m.toString());
    }

	@Override
	protected Object parseContent(JSONObject json) {
		return parseConfig(json);
	}

	/**
	 * The field defaults match the starting values in parseConfig, so an unset field reads the
	 * same as a missing section.
	 */
	public static class UserConfig {

		private int errorCode = -1;
		/**
		 * Starts empty and holds the full reply text once parseConfig sets it.
		 */
		private String rawResponse = "";
		private boolean showMessage = true;

		private int messageMinInterval = 10 * 60 * 1000;
		private int messageMaxInterval = 15 * 60 * 1000;
		private boolean showMemoryClear = true;

		private boolean showPayService = true;
		private boolean showBbs = true;

		private String bbsUrl = "";
		private boolean limitSwitch = false;
		private int creditVerifyAmount = 20000;
		private int hasMobilePwd = 0;
		private int hasQcoinPwd = 0;

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public String getRawResponse() {
			return rawResponse;
		}

		public void setRawResponse(String rawResponse) {
			this.rawResponse = rawResponse;
		}

		public boolean isShowMessage() {
			return showMessage;
		}

		public void setShowMessage(boolean showMessage) {
			this.showMessage = showMessage;
		}

		public int getMessageMinInterval() {
			return messageMinInterval;
		}

		public void setMessageMinInterval(int messageMinInterval) {
			this.messageMinInterval = messageMinInterval;
		}

		public int getMessageMaxInterval() {
			return messageMaxInterval;
		}

		public void setMessageMaxInterval(int messageMaxInterval) {
			this.messageMaxInterval = messageMaxInterval;
		}

		public boolean isShowMemoryClear() {
			return showMemoryClear;
		}

		public void setShowMemoryClear(boolean showMemoryClear) {
			this.showMemoryClear = showMemoryClear;
		}

		public boolean isShowPayService() {
			return showPayService;
		}

		public void setShowPayService(boolean showPayService) {
			this.showPayService = showPayService;
		}

		public boolean isShowBbs() {
			return showBbs;
		}

		public void setShowBbs(boolean showBbs) {
			this.showBbs = showBbs;
		}

		public String getBbsUrl() {
			return bbsUrl;
		}

		public void setBbsUrl(String bbsUrl) {
			this.bbsUrl = bbsUrl;
		}

		public boolean isLimitSwitch() {
			return limitSwitch;
		}

		public void setLimitSwitch(boolean limitSwitch) {
			this.limitSwitch = limitSwitch;
		}

		public int getHasMobilePwd() {
			return hasMobilePwd;
		}

		public void setHasMobilePwd(int hasMobilePwd) {
			this.hasMobilePwd = hasMobilePwd;
		}

		public int getCreditVerifyAmount() {
			return creditVerifyAmount;
		}

		public void setCreditVerifyAmount(int creditVerifyAmount) {
			this.creditVerifyAmount = creditVerifyAmount;
		}

		public int getHasQcoinPwd() {
			return hasQcoinPwd;
		}

		public void setHasQcoinPwd(int hasQcoinPwd) {
			this.hasQcoinPwd = hasQcoinPwd;
		}
	}

}
