/*
 * Persists floating-window state in one private SharedPreferences file: the window's saved x/y
 * position, a show/hide switch, a guide-shown flag, benefit check marks and several badge
 * ("point") booleans. Every method opens the same file again, so getters and setters share state
 * only through that file, and a value written by a setter is read back by whichever getter builds
 * the identical key. Badge keys for red point, message, personal, service, pay-sale, my-gift and
 * my-gift-more append the key and the current user id from SuspendService, so each user keeps
 * separate flags. The remaining keys are shared by all users.
 */
package com.qihoo.gamecenter.sdk.suspend.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.suspend.core.SuspendService;

@SuppressLint({"WorldReadableFiles", "InlinedApi", "WorldWriteableFiles"})
public class FloatPreferences {
	public static boolean getRedPoint(Context mContext, String key) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		// With key "gift" and a user id of 123, the stored key is "qlocal_float_redpoint_gift123".
		// After the user changes, the same call reads a different entry and returns false until
		// that user's flag is set.
		return pref.getBoolean("qlocal_float_redpoint_" + key + SuspendService.getInstance(mContext).getUserId(), false);
	}

	public static boolean getFlag(Context mContext, String key) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		// The key is used exactly as passed, with no prefix or user id, so the caller must supply
		// the full stored key; an absent key reads as false.
		return pref.getBoolean(key, false);
	}

	public static int getFloatX(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		// An unsaved position reads as 0, so a never-stored x cannot be told apart from a stored
		// 0.
		return pref.getInt("qlocal_float_x_", 0);
	}

	public static int getFloatY(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		return pref.getInt("qlocal_float_y_", 0);
	}

	public static boolean setRedPoint(Context mContext, String key, boolean isRedPoint) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("qlocal_float_redpoint_" + key + SuspendService.getInstance(mContext).getUserId(), isRedPoint);
		// commit() writes synchronously and returns true only when the change was saved, so the
		// boolean lets callers detect a failed write.
		return editor.commit();
	}

	public static boolean setFloatX(Context mContext, int point) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("qlocal_float_x_", point);
		return editor.commit();

	}

	public static boolean setFloatY(Context mContext, int point) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("qlocal_float_y_", point);
		return editor.commit();

	}

	public static boolean setMsgPoint(Context mContext, String key, boolean hasCount) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Written under its own prefix, so it never overwrites the red-point flag stored for the
		// same key and user.
		editor.putBoolean("qlocal_float_msg_" + key + SuspendService.getInstance(mContext).getUserId(), hasCount);
		return editor.commit();
	}

	public static boolean setPersonalPoint(Context mContext, String key, boolean hasCount) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("qlocal_float_personal_" + key + SuspendService.getInstance(mContext).getUserId(), hasCount);
		return editor.commit();
	}

	public static boolean getPersonalPoint(Context mContext, String key) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		// Reads the entry written by setPersonalPoint for the same key and the current user; false
		// when nothing was stored.
		return pref.getBoolean("qlocal_float_personal_" + key + SuspendService.getInstance(mContext).getUserId(), false);
	}

	public static boolean setServicePoint(Context mContext, String key, boolean isRed) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("qlocal_float_service_" + key + SuspendService.getInstance(mContext).getUserId(), isRed);
		return editor.commit();
	}

	public static boolean setBenefitId(Context mContext, String key, boolean isChecked) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Unlike the badge setters, the benefit mark is not tied to the user id, so it stays
		// checked across account changes.
		editor.putBoolean("qlocal_float_benefit_id_" + key, isChecked);
		return editor.commit();
	}

	public static boolean getBenefitId(Context mContext, String key) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		return pref.getBoolean("qlocal_float_benefit_id_" + key, false);
	}

	public static boolean setPaySalePoint(Context mContext, String key, boolean hasCount) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("qlocal_float_paysale_" + key + SuspendService.getInstance(mContext).getUserId(), hasCount);
		return editor.commit();
	}

	public static boolean setMyGiftPoint(Context mContext, String key, boolean hasCount) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Each badge setter stores the flag as given; passing false overwrites an earlier true
		// rather than removing the entry.
		editor.putBoolean("qlocal_float_mygift_" + key + SuspendService.getInstance(mContext).getUserId(), hasCount);
		return editor.commit();
	}

	public static boolean setMyGiftMorePoint(Context mContext, String key, boolean hasCount) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("qlocal_float_mygift_more_" + key + SuspendService.getInstance(mContext).getUserId(), hasCount);
		return editor.commit();
	}

	/**
	 * 显隐悬浮窗的开关
	 *
	 * @return 当前的显隐悬浮窗的状态，默认为 1
	 */
	public static int getSwitch(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		return pref.getInt("qlocal_float_switch", 1);
	}

	public static void setSwitch(Context mContext, int switchValue) {
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("qlocal_float_switch", switchValue);
		// The commit result is discarded here, so a failed write is not reported to the caller.
		editor.commit();
	}

	public static void setGuidShowed(Context mContext, boolean showed){
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("qlocal_float_guid_is_showed_", showed);
		editor.commit();
	}

	public static boolean isGuidShowed(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences("qlocal_float_sdk_share_preference",
				Context.MODE_PRIVATE);
		// False until setGuidShowed(true) has been stored; one flag serves every user.
		return pref.getBoolean("qlocal_float_guid_is_showed_", false);
	}
}
