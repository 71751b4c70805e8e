/*
 * Requests the exit-screen advertisement for the running app and turns the JSON reply into a
 * QuitAdsResult. buildUrl puts every value into the path of a GET URL, so both POST hooks return
 * null. parseContent delegates to parseResult, which fills the result in stages and returns early
 * whenever a nested object is missing, leaving the later fields at their defaults.
 */
package com.qihoo.gamecenter.sdk.support.exit;

import android.content.Context;
import android.graphics.Color;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuitAdsRequest extends HttpAsyncTask {
	
	@Override
	protected String buildUrl(Context ctx, String... params) {
		// params[0] is the qid and params[1] a boolean string. Anything other than "true" in any
		// case gives portrait, and fewer than two arguments throws.
		String screenOrientation = Boolean.parseBoolean(params[1]) ? "landscape" : "portrait" ;
		return new StringBuilder("https://exit-api.example/msdk/getexit")
		.append("/package_name/" + ctx.getPackageName())
		.append("/app_key/" + DisplayUtil.getAppKey(ctx))
		.append("/imei/" + DisplayUtil.getImei(ctx))
		.append("/qid/" + params[0])
		.append("/screen_orientations/"+ screenOrientation)
		.toString();
	}

	@Override
	protected String getPostUrl() {return null;}

	@Override
	protected Map buildPostParams(Context ctx, String... params) {return null;}

	protected QuitAdsResult parseResult(JSONObject json) {
		if (json == null) {
			return null;
		}

		QuitAdsResult result = new QuitAdsResult();
		// A missing errno becomes -1, so isSuccess is false and none of the data section is read.
		result.errorCode = json.optInt("errno", -1);
		result.errorMessage = json.optString("errmsg", "");

		if (result.isSuccess()) {
			JSONObject jo = json.optJSONObject("data");
			if (jo == null) {
				return result;
			}

			result.windowType = jo.optString("window_type", "default");
			
			JSONObject windowContent = jo.optJSONObject("window_content");
			if (windowContent == null) {
				return result;
			}

			if (result.windowType.equals("news")) {

				result.windowPic = windowContent.optString("window_pic", "");
				result.bbsUrl = windowContent.optString("bbs_url", "");

				JSONArray newArray = windowContent.optJSONArray("news");
				if (newArray != null) {
					// The array is sized from the JSON, so slot i always matches news entry i.
					result.newsItems = new NewsItem[newArray.length()];
				}
				else {
					return result;
				}

				// A bad entry or an unparsable colour ends the loop. Earlier slots stay filled and
				// later ones stay null. A missing colour gives "", which also fails to parse.
				try {
					for (int i = 0; i < newArray.length(); i++) {
						result.newsItems[i] = new NewsItem();
						JSONObject newsItem = newArray.getJSONObject(i);
						result.newsItems[i].title = newsItem.optString("title");
						result.newsItems[i].color = Color.parseColor(newsItem.optString("color"));
						result.newsItems[i].url = newsItem.optString("url");	
					}
				} catch (Exception ex) {
					SupportLogger.error("GCGetQuitAdsTask", ex.toString());
				}

			}
			else if (result.windowType.equals("pic")) {

				result.windowPic = windowContent.optString("window_pic", "");
				result.bbsUrl = windowContent.optString("bbs_url", "");
				// When pic_direct is absent, a fixed portal address is used instead.
				result.picDirect = windowContent.optString("pic_direct","http://portal.example");
			}
		}

		return result;
	}

	@Override
	protected Object parseContent(JSONObject json) {
		return parseResult(json);
	}

	/**
	 * The fields have no accessors here, so only the enclosing request class reads or writes them.
	 * windowType stays "default" unless the data supplies one.
	 */
	public class QuitAdsResult {
		private int errorCode;
		private String errorMessage;

		// news | pic | default
		private String windowType = "default";
		private String windowPic;  // when windowType = news | pic using
		private String bbsUrl; // when windowType = news | pic using
		private NewsItem[] newsItems; // when windowType = news using
		private String picDirect; // when windowType = pic using

		public boolean isSuccess() {
			return errorCode == 0;
		}

	}

	public class NewsItem {
		private String title;
		private int color;
		private String url;
	}

}
