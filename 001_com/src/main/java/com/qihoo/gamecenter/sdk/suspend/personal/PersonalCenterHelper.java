/*
 * Backs a list of FloatAdItem rows for the personal center. setItems copies a new list in and
 * notifies the view, and getView reuses or creates a PersonalItemHolder for each row and binds the
 * item at that position. The static helpers open a URL in the SDK's container activity, packed
 * into a JSON "params" string whose function code depends on whether the account has a name,
 * nickname and user id.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.suspend.request.model.FloatAdItem;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterHelper extends BaseAdapter {
	/**
	 * Holds the rows; it changes only through setItems, and getPersonalItem casts each entry back
	 * to FloatAdItem.
	 */
	ArrayList items = new ArrayList();

	Context context;

	String sourceTag;
	String channel;

	public PersonalCenterHelper(Context context, String sourceTag, String channel) {
		this.context = context;
		this.sourceTag = sourceTag;
		this.channel = channel;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return getPersonalItem(position);

	}

	/**
	 * Returns null instead of throwing when position is past the end: with 3 items, position 3
	 * gives 2 >= 3, which is false, so null.
	 */
	public FloatAdItem getPersonalItem(int position) {
		if (this.items.size() - 1 >= position)
			return (FloatAdItem) this.items.get(position);

		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup view) {
		PersonalItemHolder holder = null;
		// A recycled row already carries its holder as the tag set below, so only new rows build a
		// layout.
		if (null != convertView) {
			holder = (PersonalItemHolder) convertView.getTag();
		} else {
			holder = new PersonalItemHolder(this.context, this.sourceTag, this.channel);
			convertView = holder.itemView;
			convertView.setTag(holder);
		}
		holder.bindItem(getPersonalItem(position));

		return convertView;
	}

	/**
	 * True only when account name, nickname and user id are all non-empty; the result picks the
	 * function code sent to the container page.
	 */
	protected static boolean hasCredentials() {
		boolean verifyed = false;
		String accountName = AccountInfo.getAccountName();
		String nickName = AccountInfo.getNickName();
		String userId = AccountInfo.getUserId();

		if ((!TextUtils.isEmpty(accountName)) && (!TextUtils.isEmpty(nickName)) && (!TextUtils.isEmpty(userId))) {
			verifyed = true;
		}
		return verifyed;
	}

	public static void openContainerPage(String url, Context context) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (null == context) {
			return;
		}
		// If a put throws, the exception is printed and params keeps whatever was built before it.
		JSONObject params = null;
		try {
			JSONObject paramsObject = new JSONObject();
			params = paramsObject;
			paramsObject.put("screen_orientation", 2);

			JSONObject data = new JSONObject();
			data.put("function_code", hasCredentials() ? 2049 : 2073);
			data.put("url", url);
			data.put("app_name", "");
			data.put("sms", "");
			paramsObject.put("params", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		SuspendLogger.log("PersonalAdapter", "JSON:[" + params.toString() + "]");
		try {
			String packageName = context.getPackageName();
			// The host app's own package is used both as the pkg_name extra and as the package of
			// the target component.
			startComponent(context, packageName, packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity", params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startComponent(Context context, String packgename, String packageName, String activityName, String paramJson)
	{
		if ((context == null) || (TextUtils.isEmpty(packgename)) || (TextUtils.isEmpty(packageName)) || (TextUtils.isEmpty(activityName))) {
			return;
		}
		SuspendLogger.log("PersonalAdapter", "packgename:[" + packgename + "] .activityName:[" + activityName + "] . paramJson:[" + paramJson + "]");

		Intent intent = new Intent();
		// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
		// activity from a context that is not an Activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(268435456);
		}

		intent.putExtra("params", paramJson);
		intent.putExtra("pkg_name", packgename);
		intent.setComponent(new ComponentName(packageName, activityName));
		context.startActivity(intent);
	}

	public void setItems(ArrayList items) {
		// A null list is ignored and the current rows stay; otherwise the rows are copied, so
		// later changes to the caller's list do not reach the adapter.
		if (null != items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}
}
