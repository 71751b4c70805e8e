package com.qihoo.gamecenter.sdk.social.plugin.friends;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PinyinHelper;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the people of the phone's contacts who can be invited (FUNC_CODE_GET_CONTACT_CONTENT,
 * FUNC_CODE_GET_CONTACTS_FRIEND). The intent may give "search_data", an SQL LIKE pattern on the
 * name ("/" escapes "%"), and "exclud_other_game_friends" to leave out people who already have a
 * 360 account. The result is {"errno":0,"data":[{"type":"contacts","contactid","nick","phone"
 * (md5 of the number),"qid"}]}, sorted by the pinyin of the names.
 */
public class InviteFriendsLoader implements PluginDispatcher.DispatcherListener {
	private static final String TAG = "Plugin.InviteFriendsLoader";
	/**
	 * Matches any digit string whose last 11 digits are a 1, a digit from 2 to 9 and nine more
	 * digits, so prefixes such as a country code are allowed. For example, "8613812345678" matches
	 * and "010123456" does not.
	 */
	private static final Pattern MOBILE = Pattern.compile(".*1[2-9][0-9]{9}$");

	private final Context context;

	public InviteFriendsLoader(Context context) {
		this.context = context;
	}

	@Override
	public void dispatch(Context c, final Intent intent, final IDispatcherCallback callback) {
		// load reads the contacts and may start a sync, so it runs on the background thread. The
		// callback gets the result on the UI thread in onPostExecute.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return load(intent);
			}

			@Override
			protected void onPostExecute(String result) {
				SocialLog.log(TAG, "result: ", result);
				if (null != callback) {
					callback.onFinished(result);
				}
			}
		}.execute();
	}

	private String load(Intent intent) {
		// Without the user's consent the contacts are not queried at all and an errno 400 result
		// is returned.
		if (!PrivacySettings.getInstance().isAgreeAccessContacts(context)) {
			return FriendsUtils.buildErrorResult(400, "access to contacts not allowed");
		}
		String keyword = null == intent ? null : intent.getStringExtra("search_data");
		// A missing intent means no keyword and no exclusion, which is the whole list.
		boolean excludeUsers = null != intent && intent.getBooleanExtra("exclud_other_game_friends", false);
		List<JSONObject> entries = new ArrayList<JSONObject>();
		Set<String> seen = new HashSet<String>();
		Map<String, String> phones = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER};
			String selection = null;
			String[] args = null;
			// An empty keyword or "%%" leaves selection null. That gives the whole list, and only
			// the whole list starts the sync below.
			if (!TextUtils.isEmpty(keyword) && !"%%".equals(keyword)) {
				// The ESCAPE clause is added only when the keyword contains "/%", so a pattern
				// without it keeps "/" as a plain character.
				selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?"
						+ (keyword.contains("/%") ? " ESCAPE '/'" : "");
				args = new String[] {keyword};
			}
			cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
					selection, args, null);
			while (null != cursor && cursor.moveToNext()) {
				String number = FriendsUtils.normalizePhone(cursor.getString(2));
				if (!MOBILE.matcher(number).matches()) {
					continue;
				}
				// Only the last 11 digits are kept, so "8613812345678" and "13812345678" give the
				// same md5 and count as one person.
				String phone = number.length() > 11 ? number.substring(number.length() - 11) : number;
				String md5 = PasswordEncoder.md5(phone);
				// Every mobile number goes into phones before the duplicate and exclusion checks.
				// The sync therefore sees all of them, including those left out of the list.
				phones.put(phone, md5);
				// There is one entry per number. When several contacts share it, the first row the
				// cursor gives wins.
				if (!seen.add(md5)) {
					continue;
				}
				JSONObject known = SyncContacts.findUserByPhone(context, md5);
				String qid = null == known ? "" : known.optString("qid", "");
				// The lookup happens even without exclusion, because every entry carries the qid
				// that is found.
				if (excludeUsers && !TextUtils.isEmpty(qid)) {
					continue;
				}
				JSONObject entry = new JSONObject();
				entry.put("type", "contacts");
				entry.put("contactid", cursor.getString(0));
				// A contact without a display name is listed under its 11-digit number.
				entry.put("nick", null == cursor.getString(1) ? phone : cursor.getString(1));
				entry.put("phone", md5);
				entry.put("qid", qid);
				entries.add(entry);
			}
			// the whole list once a day: the server's qids of the numbers, matched at the next listing
			if (null == selection) {
				// A search sets selection, so a filtered, partial list never reaches the sync.
				SyncContacts.startSyncIfDue(context, DisplayUtil.getAppId(context), AccountInfo.getAccessToken(), phones);
			}
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "read contacts error", e);
			return FriendsUtils.buildErrorResult(400, "read contacts failed");
		} finally {
			FriendsUtils.close(cursor);
		}
		// The pinyin of both names is computed on every comparison; the names are not cached.
		Collections.sort(entries, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return PinyinHelper.toPinyin(context, a.optString("nick", ""))
						.compareTo(PinyinHelper.toPinyin(context, b.optString("nick", "")));
			}
		});
		JSONObject result = new JSONObject();
		try {
			JSONArray data = new JSONArray();
			for (JSONObject entry : entries) {
				data.put(entry);
			}
			result.put("errno", 0);
			result.put("errmsg", "");
			result.put("data", data);
		} catch (Exception e) {
			SocialLog.logWarnWithError(TAG, "build result error", e);
		}
		return result.toString();
	}
}
