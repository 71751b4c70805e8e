/*
 * Holds one per-user bulletin, tied to a qid, that is either a text bulletin or a picture
 * bulletin, and converts it to and from a JSON string for storage. Each factory fills only one of
 * the two payloads. loadFromString picks the payload from the "type" field, and saveToString
 * writes "type" from whichever payload is set, checking text first. Each nested payload class owns
 * its JSON shape through toJson and fromJson, and the picture payload also builds the Intent
 * extras that BulletinLayer reads.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Intent;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class BulletinInfo {
	private String qid = null;
	private TextBulletinInfo textInfo = null;
	private PictureBulletinInfo pictureInfo = null;
	
	/**
	 * Builds a text-only bulletin; pictureInfo stays null, so getDisplayPerDay and saveToString
	 * take the text branch.
	 */
	public static BulletinInfo createTextInfo(String qid, String title, String desc, String url, int displayPerDay) {
		SupportLogger.info("IndividualUserBulletinInfo", "createTextBulletinInfo qid: ", qid, 
				" title: ", title, " desc: ", desc, " url: ", url,
				" displayPerday: ", displayPerDay);
		BulletinInfo ret = new BulletinInfo();
		ret.qid = qid;
		ret.textInfo = new TextBulletinInfo();
		ret.textInfo.title = title;
		ret.textInfo.description = desc;
		ret.textInfo.directUrl = url;
		ret.textInfo.displayPerDay = displayPerDay;
		return ret;
	}
	
	/**
	 * Builds a picture-only bulletin; showTimesPerDay becomes the daily limit that
	 * getDisplayPerDay reports.
	 */
	public static BulletinInfo createPictureInfo(String qid, String bulletinPicturePath, String detailUrl, boolean showBottomBar, int showTimesPerDay) {
		SupportLogger.info("IndividualUserBulletinInfo",
				"createPictureBulletinInfo qid: ", qid,
				" bulletinPicturePath: ", bulletinPicturePath,
				" detailUrl", detailUrl, " showBottomBar", showBottomBar);
		BulletinInfo ret = new BulletinInfo();
		ret.qid = qid;
		ret.pictureInfo = new PictureBulletinInfo();
		ret.pictureInfo.picturePath = bulletinPicturePath;
		ret.pictureInfo.detailUrl = detailUrl;
		ret.pictureInfo.showBottomBar = showBottomBar;
		ret.pictureInfo.showTimesPerDay = showTimesPerDay;
		return ret;
	}
	
	public String getQid() {
		return qid;
	}
	
	public TextBulletinInfo getTextInfo() {
		return textInfo;
	}
	
	public PictureBulletinInfo getPictureInfo() {
		return pictureInfo;
	}
	
	/**
	 * Returns the daily limit of whichever payload is set, text first, widened to long; 0 when
	 * neither is set, as on a fresh object or after a failed loadFromString.
	 */
	public long getDisplayPerDay() {
		if(textInfo != null) {
			return textInfo.displayPerDay;
		} else if(pictureInfo != null) {
			return pictureInfo.showTimesPerDay;
		}
		return 0;
	}
	
	/**
	 * Expects the string shape written by saveToString. Any failure is logged and swallowed, so
	 * fields set before it stay set: a missing "info" key leaves qid assigned but both payloads
	 * null. An unknown type also leaves both null, and a payload already on this object is not
	 * cleared first.
	 */
	public void loadFromString(String infos) {
		SupportLogger.info("IndividualUserBulletinInfo", "loadFromString: ", infos);
		try {
			JSONObject sobj = new JSONObject(infos);
			qid = sobj.getString("qid");
			String type = sobj.getString("type");
			JSONObject cobj = sobj.getJSONObject("info");
			if("picture".equals(type)) {
				pictureInfo = new PictureBulletinInfo();
				pictureInfo.fromJson(cobj);
			} else if("text".equals(type)) {
				textInfo = new TextBulletinInfo();
				textInfo.fromJson(cobj);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			SupportLogger.error("IndividualUserBulletinInfo", "initFromString error: ", t);
		}
	}
	/**
	 * Writes qid, type and info; with no payload only qid is written. Returns null if building the
	 * JSON throws.
	 */
	public String saveToString() {
		SupportLogger.info("IndividualUserBulletinInfo", "saveToString entry!");
		String ret = null;
		try {
			JSONObject sobj = new JSONObject();
			sobj.put("qid", qid);
			if(textInfo != null) {
				sobj.put("info", textInfo.toJson());
				sobj.put("type", "text");
			} else if(pictureInfo != null) {
				sobj.put("info", pictureInfo.toJson());
				sobj.put("type", "picture");
			}
			ret = sobj.toString();
		} catch (Throwable t) {
			t.printStackTrace();
			SupportLogger.error("IndividualUserBulletinInfo", "toString error: ", t);
		}
		SupportLogger.info("IndividualUserBulletinInfo", "saveToString ret: ", ret);
		return ret;
	}
	
	/**
	 * Picture payload: a local image path, which BulletinLayer decodes from a file, plus an
	 * optional detail url.
	 */
	public static class PictureBulletinInfo {
		public String picturePath = null;
		public String detailUrl = "";
		public boolean showBottomBar = false;
		public int showTimesPerDay = 0;
		/**
		 * showBottomBar is stored inverted under hide_bottom_bar, so true here sends false.
		 * landscape goes under screen_orientation, which BulletinLayer uses to set the
		 * orientation.
		 */
		public Intent createShowIntent(boolean landscape) {
			SupportLogger.info("IndividualUserBulletinInfo",
					"PictureBulletinInfo createShowPictureBulletinIntent: ",
					landscape, " path: ", picturePath,
					" url: ", detailUrl, " showBar: ", showBottomBar);
			try {
				Intent intent = new Intent();
				intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_COMPETITION_BULLETIN);
				intent.putExtra("pic_path", picturePath);
				intent.putExtra("url", detailUrl);
				intent.putExtra("hide_bottom_bar", !showBottomBar);
				intent.putExtra("is_in_sdk_call", true);
				intent.putExtra("screen_orientation", landscape);
				return intent;
			} catch (Throwable t) {
				t.printStackTrace();
				SupportLogger.error("IndividualUserBulletinInfo",
						"PictureBulletinInfo createShowPictureBulletinIntent error: ", t);
			}
			return null;
		}
		
		/**
		 * Keys must match fromJson exactly. Returns null if a put throws.
		 */
		public JSONObject toJson() {
			try {
				JSONObject json = new JSONObject();
				json.put("bulletinPicturePath", picturePath);
				json.put("detailUrl", detailUrl);
				json.put("showBottomBar", showBottomBar);
				json.put("showTimesPerDay", showTimesPerDay);
				return json;
			} catch (Throwable t) {
				t.printStackTrace();
				SupportLogger.info("IndividualUserBulletinInfo", "PictureBulletinInfo toJSON error: ", t);
			}
			return null;
		}
		
		/**
		 * bulletinPicturePath is required: if getString throws, nothing is assigned and all four
		 * fields keep their earlier values. The optional keys fall back to the same defaults as
		 * the field initialisers.
		 */
		public void fromJson(JSONObject json) {
			try {
				picturePath = json.getString("bulletinPicturePath");
				detailUrl = json.optString("detailUrl", "");
				showBottomBar = json.optBoolean("showBottomBar", false);
				showTimesPerDay = json.optInt("showTimesPerDay", 0);
			} catch (Throwable t) {
				t.printStackTrace();
				SupportLogger.info("IndividualUserBulletinInfo", "PictureBulletinInfo fromJSON error: ", t);
			}
		}
	}
	
	/**
	 * Text payload, stored nested under data.hd.
	 */
	public static class TextBulletinInfo {
		public String title = "";
		public String description = "";
		public String directUrl = "";
		public int displayPerDay = 0;
		
		/**
		 * Produces {"data": {"has_hd": true, "hd": {...}}}; has_hd is written here but fromJson
		 * never reads it.
		 */
		public JSONObject toJson() {
			try {
				JSONObject json = new JSONObject();
				JSONObject data = new JSONObject();
				json.put("data", data);
				data.put("has_hd", true);
				JSONObject hd = new JSONObject();
				data.put("hd", hd);
				hd.put("title", title);
				hd.put("description", description);
				hd.put("direct_url", directUrl);
				hd.put("display_perday", displayPerDay);
				SupportLogger.info("IndividualUserBulletinInfo", "TextBulletinInfo toJSON: ", json);
				return json;
			} catch (Throwable t) {
				t.printStackTrace();
				SupportLogger.error("IndividualUserBulletinInfo", "TextBulletinInfo toJSON error: ", t);
			}
			return null;
		}
		
		/**
		 * Reads only data.hd. If data or hd is missing, getJSONObject throws and all four fields
		 * keep their current values. A missing single key falls back to an empty string or 0.
		 */
		public void fromJson(JSONObject json) {
			try {
				JSONObject hd = json.getJSONObject("data").getJSONObject("hd");
				title = hd.optString("title", "");
				description = hd.optString("description", "");
				directUrl = hd.optString("direct_url", "");
				displayPerDay = hd.optInt("display_perday", 0);
			} catch (Throwable t) {
				t.printStackTrace();
				SupportLogger.info("IndividualUserBulletinInfo", "TextBulletinInfo formJSON error: ", t);
			}
		}
	}
}
