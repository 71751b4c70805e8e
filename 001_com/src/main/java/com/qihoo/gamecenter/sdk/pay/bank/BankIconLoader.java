package com.qihoo.gamecenter.sdk.pay.bank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.util.HashMap;
import java.util.Map;

/**
 * 按银行代码取银行图标的资源ID。
 * 银行代码与图标资源的对照表属于资源包，不在源码中；未登记的银行返回 0（不显示图标）。
 */
public class BankIconLoader {
	private static final Map<String, Integer> ICONS = new HashMap<String, Integer>();

	/**
	 * 登记银行图标，bankCode 不区分大小写
	 */
	public static void register(String bankCode, int resId) {
		if (!TextUtils.isEmpty(bankCode)) {
			synchronized (ICONS) {
				ICONS.put(bankCode.toUpperCase(), resId);
			}
		}
	}

	public static int getIconId(String bankCode) {
		if (TextUtils.isEmpty(bankCode)) {
			return 0;
		}
		synchronized (ICONS) {
			Integer resId = ICONS.get(bankCode.toUpperCase());
			return resId == null ? 0 : resId;
		}
	}

	public static int getIconResId(String bankCode) {
		return getIconId(bankCode);
	}

	public static int getBankIconRes(String bankCode) {
		return getIconId(bankCode);
	}

	/**
	 * 没有图标时为 null
	 */
	public static Drawable getIconDrawable(Context context, String bankCode) {
		return PayResources.getInstance(context).getDrawable(getIconId(bankCode));
	}
}
