/*
 * Static helpers for the account sign-up and password screens. They check user input (character
 * sets, e-mail shape, weak passwords, Chinese characters, non-ASCII text) and build signed request
 * URLs for registering, changing a password and checking SMS registration. They also report
 * registration outcomes. The URL builders share one pattern: passwords and the machine id go
 * through RequestParams.hash, are URL-encoded and lower-cased, and are collected in a map that
 * RequestSigner.buildParams signs with the key from DisplayUtil.getSignKey. doNameRegister builds
 * the register URL, fetches it through HttpServerAgent and reads errno from the JSON reply, while
 * statOnRegisterEnd and getRegisterErrorMessage turn a reply into a statistics event.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.signing.RequestSigner;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.stat.QHStatDo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InputValidator {

    /**
     * True only when the whole string is one or more ASCII letters, digits or underscores; an
     * empty string fails because of the + quantifier.
     */
    public static boolean isAlphanumeric(String param) {
        Pattern pt = Pattern.compile("[a-z0-9A-Z_]+");
        Matcher mc = pt.matcher(param);
        return mc.matches();
    } 

	/** 弱密码: 各位数字构成等差序列, 或出现在常用密码列表中 */
	public static boolean isWeakPassword(String password) {
		// Precondition: the password has at least two characters, since the first two are read
		// directly. Character.getNumericValue gives 0-9 for digits and 10-35 for Latin letters, so
		// the sequence check also covers letters; it starts only when both of the first two values
		// are non-negative.
		boolean isConsec = false;

		char[] charArray = password.toCharArray();
		int lastDigit = Character.getNumericValue(charArray[0]);
		int digit = Character.getNumericValue(charArray[1]);
		if (lastDigit >= 0 && digit >= 0) {
            isConsec = true;
    		int len = charArray.length;
    		// dif1 is the step between the first two values, and every later neighbouring pair
    		// must repeat it. For "987654" each pair gives 1, so isConsec stays true; for "123457"
    		// the last pair gives 5-7=-2 instead of -1 and the loop stops with false.
    		int dif1 = lastDigit - digit;
    		for (int i = 1; i < len - 1; i++) {
    			int nextDigit = Character.getNumericValue(charArray[i + 1]);
    			if (digit - nextDigit != dif1) {
    				isConsec = false;
    				break;
    			}
    			digit = nextDigit;
    		}
        }

		/** 是否为等差序列, 如 123456/111111/987654 */ 
		if (isConsec)
			return true;

		/** 密码是否出现在常用密码列表中 123456/111111等等 */
		if (PASSWORD_BLACKLIST.indexOf(password) >= 0)
            return true;

        // Reached only when the password is not an arithmetic sequence and indexOf finds no
        // occurrence of it anywhere in the comma-joined blacklist text.
        return false;
	}

    /** 黑名单常用密码 */
    private static final String PASSWORD_BLACKLIST = "asdasd,asdfgh,asdfghjkl,Iloveyou,qwerty,Password,Passwd,Woaini,Wodemima,"
            + "Woaiwojia,zxcvbn,tamade,nimade,123abc,0123456, 0123456789,100200,102030,121212,111222,115415,123000,"
            + "123123,123789,12301230,123321,123456,1234560,123465,1234567,12345678,123456789,1234567890,123123123,"
            + "1314520,1314521,147258369,147852369,159357,168168,201314,211314,321321,456456,4655321,521521,5201314,"
            + "520520,741852,741852963,7758258,7758521,654321,852963,987654,963852741,000000,11111111111111,112233,"
            + "666666,888888,abcdef,abcabc,abc123,a1b2c3,aaa111,123qwe,qweasd,admin,password,p@ssword,passwd,iloveyou,"
            + "1qaz2wsx,qwertyuiop,qq123456,1q2w3e4r,123456abc,abc123456,qazwsxedc,1q2w3e4r5t";


    /**
     * 生成rcode
     */
    public static String randomRegisterCode(Context activity) {
        // Appends ten values, each a SecureRandom int passed through Math.abs and reduced modulo
        // 10; a draw of -1234567893 becomes 1234567893 and adds the digit 3.
        Random rand = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        int temp;
        for (int i = 0; i < 10; i++) {
            temp = rand.nextInt();
            temp = Math.abs(temp);
            temp = temp % 10;
            sb.append(temp);
        }
        String rcode = sb.toString();
        Logger.debug("RegisterUtils", new Object[]{"rcode=" + rcode});
        return rcode;
    }

    public static String getDeviceId3(Context activity) {
        // The telephony device id can be null, which buildMid replaces with a fixed placeholder.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * 操作系统版本
     */
    public static String getOsVersion(Context activity) {
        // This is the user-visible release string such as "9", not the numeric API level.
        String version = Build.VERSION.RELEASE;
        return version;
    }

	public static boolean isEmailAddress(String regStr) {
		String regEx = "^([a-z0-9A-Z_-])+(\\.[a-z0-9A-Z_-]+)*@([a-z0-9A-Z_-])+((\\.\\w{2,3}){1,3})$";
		boolean rs = Pattern.matches(regEx, regStr);
		return rs;
	}

    /**
     * The machine id is the device id (or the placeholder) followed by the OS release, hashed,
     * URL-encoded and lower-cased. If UTF-8 encoding throws, the unhashed concatenation is
     * returned instead. getRegisterUrl and getUpLineRegSmsCheckUrl both send this value as "mid".
     */
    public static String buildMid(Context activity) {
        String imei = InputValidator.getDeviceId3(activity);
        if(imei == null) {
            imei = "none imei";
        }
        String osversion = InputValidator.getOsVersion(activity);
        String mid_no_md5 = imei + osversion;
        String mid = "";
        try {
            mid += URLEncoder.encode(RequestParams.hash(mid_no_md5), "UTF-8").toLowerCase();
        } catch (UnsupportedEncodingException e) {
            Logger.error("RegisterUtils", "", e);
            mid = mid_no_md5;
        }
        return mid;
    }


	public static boolean isChineseChar(char c) {
        // Tests only the basic CJK Unified Ideographs block U+4E00 to U+9FA5; characters outside
        // it, including Chinese punctuation, give false.
        return c >= 0x4e00 && c <= 0x9fa5;
    }

    public static boolean containsChinese(String value) {
        // Null, empty and whitespace-only strings return false before any scan; otherwise the
        // first char in range ends the scan with true.
        if (null == value || "".equals(value.trim())) {
            return false;
        } else {
            for(int i = 0; i < value.length(); ++i) {
                if(isChineseChar(value.charAt(i))) {
                    return true;
                }
            }
            return false;
        }
    }

    public static  boolean containsChineseRegex(String str) {
        // Uses the same range as isChineseChar, but find succeeds on a single matching char
        // anywhere in the string.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Returns null if the hashed password cannot be URL-encoded, and doNameRegister treats that as
     * failure; otherwise it returns the signed query for CommonAccount.register.
     */
    public static String getRegisterUrl(Context activity,
            String account, String rawPassword, String rcode, String soft_channel, String from) {
        String url = "";

        // 对密码进行编码
        String password = "";
        try {
            password += URLEncoder.encode(RequestParams.hash(rawPassword), "UTF-8")
                    .toLowerCase();
        } catch (UnsupportedEncodingException e) {
            Logger.error("RegisterUtils", "", e);
            return null;
        }

        Map reqParams = new HashMap();
        reqParams.put("account", account);
        boolean isEmailAddr = isEmailAddress(account);
        String type = isEmailAddr ? "1" : "4";
        reqParams.put("type", type);
        reqParams.put("password", password);
        reqParams.put("pwdmethod", "1");
        reqParams.put("fields", "qid,username,loginemail");
        reqParams.put("head_type", "m");

        reqParams.put("mid", buildMid(activity));
        reqParams.put("sc", soft_channel);
        // rcode is sent as "uc" and the software channel as "sc"; doNameRegister passes its verify
        // code in as rcode.
        reqParams.put("uc", rcode);
        reqParams.put("is_keep_alive", "1");
        reqParams.put("method", "CommonAccount.register");
        Logger.debug("RegisterUtils", new Object[]{"getRegisterUrl params = " + reqParams});
        // The signed string built here is what doNameRegister hands to
        // HttpServerAgent.fetchResult.
        url = RequestSigner.buildParams(reqParams, DisplayUtil.getSignKey(activity));
        Logger.debug("RegisterUtils", new Object[]{"getRegisterUrl url = " + url});
        return url;
    }

    /**
     * Returns the index of the first char whose code is 128 or more (value / 128 is non-zero), or
     * -1 when the text is null, empty or pure ASCII; for "ab中c" it returns 2.
     */
    public static int findFirstNonAsciiIndex(Editable editable) {
        if(!TextUtils.isEmpty(editable)){
            char[] cs = editable.toString().toCharArray();
            for (int i = 0; i < cs.length; ++i) {
                int value = cs[i];
                if (value / 128 != 0) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static Editable trimNonAsciiSuffix(Editable editable) {
        // Deletes from the first non-ASCII char to the end, in place on the given Editable; for
        // "abc中d" the text becomes "abc". When nothing is deleted the method returns null rather
        // than the input.
        int index = findFirstNonAsciiIndex(editable);
        Editable rst = null;
        if (index != -1) {
            rst = editable.delete(index, editable.length());
        }
        return rst;
    }

    public static String getModifyPwdUrl(Context activity,
                                         String account, String  rawOldPwd, String rawPwd, String from) {
        String url = "";
        String oldpwd = "";
        String pwd = "";
        try {
            // Both passwords are hashed and encoded as in getRegisterUrl, and a failure on either
            // returns null; the request uses type "2".
            oldpwd += URLEncoder.encode(RequestParams.hash(rawOldPwd), "UTF-8")
                    .toLowerCase();
            pwd += URLEncoder.encode(RequestParams.hash(rawPwd), "UTF-8").toLowerCase();
        } catch (UnsupportedEncodingException e) {
            Logger.error("RegisterUtils", "", e);
            return null;
        }

        Map reqParams = new HashMap();
        reqParams.put("account", account);
        reqParams.put("type", "2");
        reqParams.put("oldpwd", oldpwd);
        reqParams.put("newpwd", pwd);
        reqParams.put("method", "CommonAccount.modifyAccountPwd");
        Logger.debug("RegisterUtils", new Object[]{"getModifyPwdUrl params = " + reqParams});
        url = RequestSigner.buildParams(reqParams, DisplayUtil.getSignKey(activity));
        Logger.debug("RegisterUtils", new Object[]{"getModifyPwdUrl url = " + url});
        return url;
    }

    public static String getUpLineRegSmsCheckUrl(Context activity,
                                            String randCode, String deviceId, String from) {
        Map reqParams = new HashMap();
        reqParams.put("randCode", randCode);
        reqParams.put("mid", buildMid(activity));
        // deviceId is added only when non-empty, while mid is always sent.
        if (!TextUtils.isEmpty(deviceId))
            reqParams.put("deviceId", deviceId);
        reqParams.put("isnop", "1");
        reqParams.put("method", "CommonAccount.checkMobileSmsReg");
        Logger.debug("RegisterUtils", new Object[]{"getUpLineRegSmsCheckUrl params = " + reqParams});
        String url = RequestSigner.buildParams(reqParams, DisplayUtil.getSignKey(activity));
        Logger.debug("RegisterUtils", new Object[]{"getUpLineRegSmsCheckUrl url = " + url});
        return url;
    }

    /**
     * 注册结束埋点
     */
    public static void statOnRegisterEnd(String response, String regMode) {
        // errno starts at -1 so that an unparsable response is reported as a failure; the
        // exception is only logged and the defaults stay.
        int errno = -1;
        String errmsg = "";
        try {
            JSONObject jresp = new JSONObject(response);
            errno = jresp.optInt("errno", -1);
            errmsg = jresp.optString("errmsg", "");
            errmsg = InputValidator.getRegisterErrorMessage(errno, errmsg);
        } catch (Exception e) {
            Logger.error("RegisterUtils", "statOnRegisterEnd Error!", e);
        }
        Map<String, String> map = new HashMap<String, String>();
        // Error number and message are attached only on failure; the registration mode is attached
        // in both cases, and only errno 0 selects the success event.
        if (errno != 0) {
            map.put("login_error_no", "" + errno);
            map.put("login_error_msg", errmsg);
        }
        map.put("login_reg_mode", regMode);
        final String event = (0 == errno) ? "360sdk_login_reg_success" : "360sdk_login_reg_failed";
        QHStatDo.event(event,map);
    }

    /**
     * Known server codes map to localized strings, for example 213 to reg_name_used and 1037 to
     * reg_account_used. Any other code returns the server's own errmsg, or the io_exception string
     * when that is empty.
     */
    public static String getRegisterErrorMessage(int errno, String errmsg) {
        String msg = "";
        if (1033 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_account_type);
        } else if (213 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_name_used);
        } else if (225 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_name_invalid);
        } else if (1070 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_req_source);
        } else if (215 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_name_vacant);
        } else if (232 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_mail_format);
        } else if (231 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_name_too_long);
        } else if (1034 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_account_length);
        }  else if (1030 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_account_vacant);
        } else if (1060 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_pwd_invalid);
        } else if (1035 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_account_invalid);
        } else if (1251 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_encryption_invalid);
        } else if (1252 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_mid_invalid);
        } else if (5010 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_verify_need);
        } else if (5011 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_verify_error);
        } else if (1037 == errno) {
            msg = StringRes.getString(StringRes.StringKey.reg_account_used);
        } else {
            msg = !TextUtils.isEmpty(errmsg) ? errmsg : StringRes.getString(StringRes.StringKey.io_exception);
        }
        return msg;
    }

    public static HttpResponse2 doNameRegister(Context context, String account, String password, String vcode, String sc) {
        Logger.debug("RegisterUtils", "doNameRegister : ", "name: ", account, " verify: ", vcode, " sc: ", sc);

        // vcode travels into getRegisterUrl as rcode, so it is sent as "uc"; an empty URL means
        // building it failed and the method returns null.
        String url = InputValidator.getRegisterUrl(context, account, password,
                vcode, sc, IntentExtras.getFrom(null));
        Logger.debug("RegisterUtils", "url: ", url);
        if(TextUtils.isEmpty(url)) {
        	return null;
        }
        HttpResponse2 response = new HttpResponse2();
        String retXml = HttpServerAgent.fetchResult(context, url);
        // The raw reply is kept in both rawContent and content; the JSON object and errno are
        // stored only when the reply parses, and a parse failure or missing errno is only logged.
        response.rawContent =retXml;
        response.content = retXml;
        if(!TextUtils.isEmpty(retXml)) {
            try{
                JSONObject jsonResult = new JSONObject(retXml);
                Logger.debug("RegisterUtils", new Object[]{"nameRegister----HttpServerAgent=" + jsonResult});
                response.json = jsonResult;
                response.errno = jsonResult.getInt("errno");
                final String qt = AccountInfo.getQt();
                Logger.debug("RegisterUtils", "qt: ", qt);
            }
            catch (Throwable e) {
                e.printStackTrace();
                Logger.error("RegisterUtils", "parse server ret error: ", e);
            }
        }

        // Any non-zero errno left on the response is reported to StatReporter together with the
        // URL and the response's error message.
        if(response.errno != 0){
            StatReporter.sendApiErrorStat(context, String.valueOf(response.errno), url, response.getErrorMessage(), false);
        }
        return response;
    }
}
