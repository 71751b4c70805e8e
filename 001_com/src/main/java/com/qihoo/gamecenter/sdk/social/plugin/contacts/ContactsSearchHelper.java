package com.qihoo.gamecenter.sdk.social.plugin.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PinyinHelper;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the contacts whose name matches a search by its characters, its pinyin or the initials
 * of its pinyin.
 */
public class ContactsSearchHelper {
	private static ContactsSearchHelper instance = null;
	private final Context context;

	public static synchronized ContactsSearchHelper getInstance(Context context) {
		if (null == instance) {
			instance = new ContactsSearchHelper(context.getApplicationContext());
		}
		return instance;
	}

	private ContactsSearchHelper(Context context) {
		this.context = context;
	}

	/**
	 * The names (the contacts table's sort2) that match search, a LIKE pattern such as "%zs%"
	 * with "/%" for a literal "%". The list may be changed by the caller; it is empty when
	 * nothing matches.
	 */
	public List getMatchingSortKeys(String search) {
		List result = new ArrayList();
		String keyword = toKeyword(search);
		if (TextUtils.isEmpty(keyword)) {
			return result;
		}
		Cursor cursor = null;
		try {
			// The helper keeps one database; it is the one the caller is reading, so it is not
			// closed here.
			SQLiteDatabase db = ContactsDbHelper.getInstance(context).getReadableDatabase();
			cursor = db.query(true, "contacts", new String[]{"sort2"}, null, null, null, null, null, null);
			while (null != cursor && cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (!TextUtils.isEmpty(name) && matches(name, keyword)) {
					result.add(name);
				}
			}
		} catch (Exception e) {
			SocialLog.logWarnWithError("ContactsSearchHelper", "getMatchingSortKeys error", e);
		} finally {
			FriendsUtils.close(cursor);
		}
		return result;
	}

	private boolean matches(String name, String keyword) {
		if (name.toLowerCase(Locale.US).contains(keyword)) {
			return true;
		}
		return PinyinHelper.toPinyin(context, name).contains(keyword)
				|| PinyinHelper.toInitials(context, name).contains(keyword);
	}

	private static String toKeyword(String search) {
		if (null == search) {
			return "";
		}
		String kw = search.replace("/%", "\u0000").replace("%", "").replace("\u0000", "%");
		return kw.trim().toLowerCase(Locale.US);
	}
}
