/*
 * Builds JSON payloads of card and device data for payment requests and returns them RSA-encrypted
 * through RsaEncryptor. The four card builders all delegate to buildCardInfoJson, passing null for
 * the fields they don't send. Any null or empty value is left out of the JSON. Device info is
 * built separately from IMSI, MAC, phone number and, unless unbinding, the current location.
 */
package com.qihoo.gamecenter.sdk.pay.credit;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.rsa.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditUtil {

	public static String buildCardInfo(Context context,
			String bindId, String cardNumEnc, String cardExpireEnc, String cardCVV2Enc,
			String cardPhone, String cardId, String cardBank,
			String cardPwd, String cardType, String subBankCode,String needBind){
		return buildCardInfoJson(context, bindId, cardNumEnc, cardExpireEnc,
				cardCVV2Enc, cardPhone, cardId, cardBank, cardPwd, cardType, subBankCode,needBind, false);
	}

	public static String buildBindCardInfo(Context context,
										   String bindId, String cardNumEnc, String cardPhone){
		// isUnbind true puts the bind id under the key bindid instead of bind_id. Only card number
		// and phone are sent with it.
		return buildCardInfoJson(context, bindId, cardNumEnc, null,
				null, cardPhone, null, null, null, null, null,null, true);
	}

	public static String buildCardBindInfo(Context context, String bindId, String subBankCode){
		// Sends only the bind id under bind_id and the sub-bank code, besides the device id.
		return buildCardInfoJson(context, bindId, null, null, null, null, null,
				null, null, null, subBankCode,null, false);
	}


	public static String buildDidInfo(Context context){
		// With every field null, the payload holds only the encoded device id.
		return buildCardInfoJson(context, null, null, null, null, null, null,
				null, null, null, null,null, false);
	}

	private static String buildCardInfoJson(Context context,
			String bindId, String cardNumEnc, String cardExpireEnc, String cardCVV2Enc,
			String cardPhone, String cardId, String cardBank,
			String cardPwd, String cardType, String subBandCode,String needBind,boolean isUnbind){

		JSONObject json = new JSONObject();
		// The device id gates everything. If its encoding is empty, no key is added and the result
		// is the encryption of an empty JSON object.
		String did =  PasswordEncoder.encode(DisplayUtil.getDeviceId(context));
		PayLogger.debug("CreditUtil", "did=", did);
		String quickInfo = null;

		try {
			if (!TextUtils.isEmpty(did)) {
				json.put("did", did);
				if (!TextUtils.isEmpty(bindId)) {
					if(isUnbind){
						json.put("bindid", bindId);
					}else{
						json.put("bind_id", bindId);
					}
				}
				if (!TextUtils.isEmpty(cardNumEnc)) {
					json.put("card_no", cardNumEnc);
				}
				if (!TextUtils.isEmpty(cardExpireEnc)) {
					json.put("card_expire", cardExpireEnc);
				}
				if (!TextUtils.isEmpty(cardCVV2Enc)) {
					json.put("cvv2", cardCVV2Enc);
				}
				if (!TextUtils.isEmpty(cardPhone)) {
					json.put("card_phone", cardPhone);
				}
				if (!TextUtils.isEmpty(cardId)) {
					json.put("idno", cardId);
				}
				if (!TextUtils.isEmpty(cardBank)) {
					json.put("accname", cardBank);
				}
				if (!TextUtils.isEmpty(cardPwd)) {
					json.put("card_pwd", cardPwd);
				}
				if (!TextUtils.isEmpty(cardType)) {
					json.put("cardtype", cardType);
				}
				if (!TextUtils.isEmpty(subBandCode)) {
					// The subBandCode parameter is sent under sub_bank_code.
					json.put("sub_bank_code", subBandCode);
				}
				if (!TextUtils.isEmpty(needBind)) {
					json.put("need_bind", needBind);
				}
			}
		} catch (JSONException e) {
			// On a JSONException the fields put so far are still encrypted and returned.
			PayLogger.warn("CreditUtil", e.toString());
		}
		quickInfo = json.toString();
		PayLogger.debug("CreditUtil", "quickInfo built");
		return RsaEncryptor.getInstance().encrypt(quickInfo);
	}

	public static String buildDeviceInfo(Context context){
		// Always attempts a location lookup, since isUnbind is passed as false.
		return buildDeviceInfoJson(context, false);
	}

	public static String buildDeviceInfoJson(Context context, boolean isUnbind){

		JSONObject json = new JSONObject();
		String imsi = DisplayUtil.getImsi(context);
		String mac = DisplayUtil.getMacAddress(context);
		String mobileNum = DisplayUtil.getPhoneNumber(context);

		String latitude = null;
		String longitude = null;
		String time = null;

		// Unbinding skips the location lookup, so no position key is sent.
		if(!isUnbind){
			Location loc = new Location("");
			PayLogger.debug("CreditUtil", "start updateLocation");
			SupportUtils.updateLocation(context, loc);
			PayLogger.debug("CreditUtil", "end updateLocation");
			// The location is used only if the update left a non-empty provider on it. Otherwise
			// latitude stays null and position is omitted.
			if (loc != null && !TextUtils.isEmpty(loc.getProvider())) {
				PayLogger.debug("CreditUtil", "loc=", loc.toString());
				latitude = String.valueOf(loc.getLatitude());
				longitude = String.valueOf(loc.getLongitude());
				time = String.valueOf(loc.getTime());
			}
		}

		try {
			if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
				// Joined with | with time last, then cut to 64 characters, so any truncation trims
				// the time first. For example, latitude 39.5, longitude 116.25 and time 0 give
				// 39.5|116.25|0, well under the limit.
				String position = latitude + "|" + longitude + "|" + time;
				if (position.length() > 64){
					position = position.substring(0, 64);
				}
				json.put("position", position);
			}
			if (!TextUtils.isEmpty(imsi)) {
				json.put("imsi", imsi);
			}
			if (!TextUtils.isEmpty(mac)) {
				json.put("mac", mac);
			}
			if (!TextUtils.isEmpty(mobileNum)) {
				json.put("mobile_num", mobileNum);
			}
		} catch (JSONException e) {
			// A failed put is only logged, and whatever JSON was built is still encrypted.
			PayLogger.error("CreditUtil",e.toString());
		}

		return RsaEncryptor.getInstance().encrypt(json.toString());
	}
}
