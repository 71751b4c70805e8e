package com.qihoo.gamecenter.sdk.social.plugin.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDbHelper;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.PhoneMd5MemCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers of the social plug-in: its requests (signed with the login module's protocol), its
 * friend data (nicknames taken from the phone's contacts), its local storage and a few UI
 * chores.
 */
public class FriendsUtils {
	private static final String TAG = "Plugin.FriendsUtils";

	/** Conversion flag: fill in the avatar fields of a friend. */
	public static final long FLAG_AVATAR = 1L;
	/** Conversion flag: show a friend under the name the phone's contacts give them. */
	public static final long FLAG_NICK = 2L;

	/************************************ 请求 ************************************/

	public static String generateNonce() {
		return RequestParams.generateNonce();
	}

	/**
	 * A fresh key for one request: it signs the url and decrypts the answer.
	 */
	public static String generateDesKey() {
		return RequestParams.generateDesKey();
	}

	/**
	 * The url with plainParams in clear and encryptParams encrypted with desKey, signed; the
	 * same as RequestParams.buildSignedUrl. The signed list is the one whose values take part in
	 * the sign.
	 */
	public static String buildSignedUrl(String url, List plainParams, List encryptParams,
			List signedParams, String desKey) {
		return RequestParams.buildSignedUrl(url, plainParams, encryptParams, signedParams, desKey);
	}

	/**
	 * The signed url of buildSignedUrl split for a POST: [("url", the part before "?"),
	 * ("signid", the signed query)].
	 */
	public static List buildSignedParams(String url, List plainParams, List encryptParams,
			List signedParams, String desKey) {
		String signed = buildSignedUrl(url, plainParams, encryptParams, signedParams, desKey);
		if (TextUtils.isEmpty(signed)) {
			return null;
		}
		int pos = signed.indexOf('?');
		List result = new ArrayList();
		// The url part keeps its trailing "?": "h/p?a=1" splits into "h/p?" and "a=1". Without a
		// "?", the url is the whole string and signid is "".
		result.add(new RequestParams.RequestParam("url", pos < 0 ? signed : signed.substring(0, pos + 1)));
		result.add(new RequestParams.RequestParam("signid", pos < 0 ? "" : signed.substring(pos + 1)));
		return result;
	}

	/**
	 * The answer of a request decrypted with its key; null for an empty answer.
	 */
	public static String decryptResponse(String response, String desKey) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		return RequestParams.decrypt(response, desKey);
	}

	/**
	 * Decrypts and parses the answer of a signed request; see RequestParams.parseResponse.
	 */
	public static HttpResponse2 parseResponse(String tag, Context context, String response,
			String desKey, String url) {
		return RequestParams.parseResponse(tag, context, response, desKey, url);
	}

	/**
	 * {"errno":code,"errmsg":message}, the result given to callers when a request fails.
	 */
	public static String buildErrorResult(int code, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("errno", code);
			// A null message becomes "", so errmsg is always present.
			json.put("errmsg", null == message ? "" : message);
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "buildErrorResult error", e);
		}
		return json.toString();
	}

	/**
	 * The text of a parsed answer: its JSON as it stands now (callers may have changed it), else
	 * the text as received; null without an answer.
	 */
	public static String getResponseText(HttpResponse2 response) {
		if (null == response) {
			return null;
		}
		// The JSON is preferred over the raw text, so changes callers made to response.json show
		// in the text.
		return null != response.json ? response.json.toString() : response.text;
	}

	public static String getSdkVersion() {
		return RequestParams.getSdkVersion();
	}

	public static String getDeviceId(Context context) {
		return DisplayUtil.getDeviceId(context);
	}

	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/************************************ 网络 ************************************/

	public static boolean isNetworkAvailable(Context context) {
		if (null == context) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing manager or no active network both count as no network. So does any
			// exception thrown here.
			NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
			return null != info && info.isConnected();
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "isNetworkAvailable error", e);
		}
		return false;
	}

	/**
	 * Shows message as a toast when there is no network; returns whether there is one. tag names
	 * the caller in the log.
	 */
	public static boolean checkNetwork(Context context, String message, String tag) {
		boolean available = isNetworkAvailable(context);
		if (!available) {
			SocialLog.log(TAG, "no network, caller: ", tag);
			ToastUtil.showToast(context, message);
		}
		return available;
	}

	/************************************ 好友数据 ************************************/

	/**
	 * Converts the object under "data" of json (the user's own record when self is set).
	 */
	public static void convertNickNames(Context context, JSONObject json, boolean self, long flags) {
		if (null == json) {
			return;
		}
		JSONObject data = json.optJSONObject("data");
		if (null != data) {
			convertFriend(context, data, self, flags);
		}
	}

	/**
	 * Converts every friend of the array (see convertFriend).
	 */
	public static void convertNickNames(Context context, JSONArray friends, long flags) {
		if (null == friends) {
			return;
		}
		for (int i = 0; i < friends.length(); i++) {
			JSONObject friend = friends.optJSONObject(i);
			if (null != friend) {
				convertFriend(context, friend, false, flags);
			}
		}
	}

	/**
	 * Converts the friends in the array under key of obj.
	 */
	public static void fillNickAndAvatar(Context context, JSONObject obj, String key, long flags) {
		if (null != obj) {
			convertNickNames(context, obj.optJSONArray(key), flags);
		}
	}

	/**
	 * Converts the friends of a rank list before they are kept for display.
	 */
	public static void saveFriends(Context context, JSONArray friends, long flags) {
		convertNickNames(context, friends, flags);
	}

	/**
	 * Gives every friend under key of data (an object or an array of them) the fields a caller
	 * reads ("nick", "avatar") and converts them with flags.
	 */
	public static void putDefaultValue(Context context, JSONObject data, String key, long flags) {
		if (null == data) {
			return;
		}
		Object value = data.opt(key);
		if (value instanceof JSONArray) {
			convertNickNames(context, (JSONArray) value, flags);
		} else if (value instanceof JSONObject) {
			convertFriend(context, (JSONObject) value, false, flags);
		}
	}

	/**
	 * One friend record: missing "nick" and "avatar" become "", FLAG_NICK replaces the nick with
	 * the name from the phone's contacts (matched by the md5 in "phone"), FLAG_AVATAR fills an
	 * empty "avatar" from "avatar_large".
	 */
	static void convertFriend(Context context, JSONObject friend, boolean self, long flags) {
		try {
			// Both a missing key and a JSON null are replaced, so optString later never yields
			// "null".
			if (!friend.has("nick") || friend.isNull("nick")) {
				friend.put("nick", "");
			}
			if (!friend.has("avatar") || friend.isNull("avatar")) {
				friend.put("avatar", "");
			}
			if ((flags & FLAG_NICK) != 0) {
				String phone = friend.optString("phone", "");
				if (!TextUtils.isEmpty(phone)) {
					// The md5 in "phone" is turned into the plain number, or into "" when it is
					// unknown, before contacts are looked up.
					phone = getPhoneByMd5(context, phone);
				}
				// "qid" is used when present, else "id", else "".
				String id = friend.optString("qid", friend.optString("id", ""));
				String nick = resolveNick(context, friend.optString("nick", ""), id, phone, null, self);
				// An empty result keeps the nick already on the record, which is at least "".
				if (!TextUtils.isEmpty(nick)) {
					friend.put("nick", nick);
				}
			}
			// This runs after the nick step and fills the avatar only when it is still empty, so a
			// non-empty "avatar" is never overwritten.
			if ((flags & FLAG_AVATAR) != 0 && TextUtils.isEmpty(friend.optString("avatar", ""))) {
				friend.put("avatar", friend.optString("avatar_large", ""));
			}
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "convertFriend error", e);
		}
	}

	/**
	 * The name to show for a user: the user's own nick (or account name) for self, else the name
	 * the phone's contacts give the phone number, else the server's nick, else fallback, else
	 * the phone number with its middle digits hidden.
	 */
	public static String resolveNick(Context context, String nick, String id, String phone,
			String fallback, boolean self) {
		// For self, the contacts and the phone number are never consulted.
		if (self) {
			if (!TextUtils.isEmpty(nick)) {
				return nick;
			}
			String own = AccountInfo.getNickName();
			return TextUtils.isEmpty(own) ? fallback : own;
		}
		if (!TextUtils.isEmpty(phone) && null != context) {
			String contactName = ContactsDbHelper.getInstance(context).getNickByPhone(phone);
			if (!TextUtils.isEmpty(contactName)) {
				return contactName;
			}
		}
		if (!TextUtils.isEmpty(nick)) {
			return nick;
		}
		if (!TextUtils.isEmpty(fallback)) {
			return fallback;
		}
		if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
			// The middle four digits are masked: "13812345678" becomes "138****5678". Numbers of
			// any other length are never shown.
			return phone.substring(0, 3) + "****" + phone.substring(7);
		}
		// Here nick is empty, or null when the caller passed null.
		return nick;
	}

	/**
	 * Replaces JSON nulls of the record with "", so readers can take every field as text.
	 */
	public static void processEntry(JSONObject entry) {
		if (null == entry) {
			return;
		}
		try {
			Iterator keys = entry.keys();
			// Keys are collected first and changed after the walk, so the object is not modified
			// while its keys are iterated.
			List nullKeys = new ArrayList();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				if (entry.isNull(key)) {
					nullKeys.add(key);
				}
			}
			for (int i = 0; i < nullKeys.size(); i++) {
				entry.put((String) nullKeys.get(i), "");
			}
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "processEntry error", e);
		}
	}

	/**
	 * processEntry for every record of the array.
	 */
	public static void normalizeFriends(JSONArray friends) {
		if (null == friends) {
			return;
		}
		for (int i = 0; i < friends.length(); i++) {
			processEntry(friends.optJSONObject(i));
		}
	}

	/**
	 * normalizeFriends for the array under key of obj.
	 */
	public static void cleanFriendData(JSONObject obj, String key) {
		if (null != obj) {
			normalizeFriends(obj.optJSONArray(key));
		}
	}

	public static void removeField(JSONObject json, String key) {
		if (null != json && null != key) {
			json.remove(key);
		}
	}

	/************************************ 通讯录 ************************************/

	/**
	 * The phone number whose md5 is given, from the contacts read into memory, else from the
	 * database copy; "" when unknown.
	 */
	public static String getPhoneByMd5(Context context, String md5) {
		String phone = PhoneMd5MemCache.getInstance().getPhoneFromMd5(md5);
		// The database is read only when the in-memory cache has no number for the md5.
		if (TextUtils.isEmpty(phone) && null != context) {
			phone = queryPhoneByMd5(context, md5);
		}
		return null == phone ? "" : phone;
	}

	/**
	 * The phone number whose md5 is given, from the database copy of the contacts.
	 */
	public static String queryPhoneByMd5(Context context, String md5) {
		return ContactsDbHelper.getInstance(context).getPhoneByMd5(md5);
	}

	/**
	 * Only the digits of a phone number; "" for null.
	 */
	public static String normalizePhone(String number) {
		if (null == number) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Every non-digit is dropped: "+86 138-1234-5678" becomes "8613812345678".
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the phone's contacts again from scratch, after the user asked for a reload.
	 */
	public static void onContactsReload(Context context) {
		// The cache state is reset before generation starts, so the new pass does not reuse the
		// old one.
		PhoneMd5MemCache.getInstance().resetCacheState();
		PhoneMd5MemCache.getInstance().startGenCache(context);
	}

	/************************************ 存储 ************************************/

	/**
	 * DES (CBC, the key as IV, PKCS5 padding) with the first 8 bytes of key; null on failure.
	 */
	public static byte[] encryptBytes(byte[] data, byte[] key) {
		return crypt(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decryptBytes(byte[] data, byte[] key) {
		return crypt(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] crypt(int mode, byte[] data, byte[] key) {
		if (null == data || null == key) {
			return null;
		}
		try {
			// DES takes exactly 8 key bytes. A shorter key is padded with zero bytes and a longer
			// one is cut. The same 8 bytes also serve as the IV.
			byte[] keyBytes = new byte[8];
			System.arraycopy(key, 0, keyBytes, 0, Math.min(key.length, keyBytes.length));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
			// A wrong key or bad padding throws here, which yields null rather than an exception.
			return cipher.doFinal(data);
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "crypt error", e);
		}
		return null;
	}

	public static void close(Cursor cursor) {
		try {
			// Already-closed and null cursors are skipped, so calling this twice is harmless.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "close cursor error", e);
		}
	}

	public static void close(SQLiteDatabase db) {
		try {
			if (null != db && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "close db error", e);
		}
	}

	/**
	 * Asks the VM to free memory, before a bitmap decode is tried again.
	 */
	public static void releaseMemory() {
		// This is only a request; the VM decides whether to collect.
		System.gc();
	}

	/************************************ 界面 ************************************/

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 14 dp at density 2.75 is 38.5, which gives 39.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void hideSoftInput(Activity activity) {
		DisplayUtil.hideSoftInput(activity);
	}

	/**
	 * Plain full-screen window for a social screen: no title bar, keyboard hidden until asked
	 * for. Call before the content view is set.
	 */
	public static void setupWindow(Window window) {
		if (null == window) {
			return;
		}
		try {
			// requestFeature throws once the content view is set. In that case the title bar stays
			// and the soft-input mode is still applied.
			window.requestFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			// the content is already set; the title bar stays
		}
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Opens the SDK screen named by the intent's function_code; its result goes to callback.
	 */
	public static void openWithCallback(Activity activity, Intent intent, IDispatcherCallback callback) {
		Matrix.invokeActivity(activity, intent, callback);
	}

	/**
	 * A dialog with an ok button (确定 when it has no text) and, given its text, a cancel button. The
	 * callback gets {"errno":0,"button":"ok"} when it is closed with ok, "cancel" otherwise. The
	 * intent tells the caller's screen orientation; the dialog follows the activity's.
	 */
	public static void showDialog(Context context, Intent intent, String title, String message,
			String button, String cancel, final IDispatcherCallback callback) {
		if (null == context) {
			return;
		}
		// The array lets the listener write the choice. It starts as "cancel" so back, a touch
		// outside or any other dismissal reports cancel.
		final String[] tapped = { "cancel" };
		DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Only the positive button reports "ok"; the negative button reports "cancel".
				tapped[0] = which == DialogInterface.BUTTON_POSITIVE ? "ok" : "cancel";
				d.dismiss();
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(TextUtils.isEmpty(button) ? "确定" : button, close).setNegativeButton(cancel, close).create();
		// The callback runs from the dismiss listener, so it fires for every way the dialog
		// closes, after the click has recorded the button.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (null != callback) {
					callback.onFinished("{\"errno\":0,\"button\":\"" + tapped[0] + "\"}");
				}
			}
		});
		dialog.show();
	}
}
