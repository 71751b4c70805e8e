package com.zalrelor.uac.android.common.http;

import android.content.Context;
import android.net.Uri;

import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.TimeUtils;

/**
 * Base of the request builders of the account service. Every request is a POST of a gzip'ed JSON
 * body (see {@link PostAgent}) to an action path; the query carries the device parameters that
 * the service logs with each call.
 */
public class ProtocolBuilder {

	protected Context context = null;

	public ProtocolBuilder(Context context) {
		// The constructor also stores the context for the whole SDK. Later calls that have no
		// context of their own, such as getBuilder below, can then read device facts.
		this.context = context;
		if (null != context) {
			ContextUtils.setContext(context);
		}
	}

	/**
	 * The path of the action with the common query parameters; the host is chosen when posting.
	 */
	protected Uri.Builder getBuilder(String action) {
		// Only the path and the query are set here. There is no scheme or authority.
		Uri.Builder builder = new Uri.Builder();
		builder.appendEncodedPath(action);

		Context ctx = (null != context) ? context : ContextUtils.getContext();
		// A parameter whose value is empty is left out of the query. For example, an unreadable
		// device id gives no "devid" at all, not an empty one.
		appendQuery(builder, "clientype", SystemUtils.getDeviceType());
		appendQuery(builder, "devid", SystemUtils.getDeviceId(ctx));
		appendQuery(builder, "devmodel", SystemUtils.getDeviceModel());
		appendQuery(builder, "netype", SystemUtils.getNetworkType(ctx));
		// gz=1: the body is gzip-compressed, as PostAgent sends it
		appendQuery(builder, "gz", "1");
		// The time is taken when the URI is built, not when it is posted.
		appendQuery(builder, "t", TimeUtils.nowTime());
		return builder;
	}

	/**
	 * Adds one field to the JSON body; an empty value is left out.
	 */
	protected HTTPAgent.Builder append(HTTPAgent.Builder builder, String key, String value) {
		// Only the field name is checked. A field with an empty name is skipped, and the value
		// goes into the body as given, even when null or empty.
		if (!TextUtils.isEmpty(key)) {
			builder.append(key, value);
		}
		return builder;
	}

	private static void appendQuery(Uri.Builder builder, String key, String value) {
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			builder.appendQueryParameter(key, value);
		}
	}
}
