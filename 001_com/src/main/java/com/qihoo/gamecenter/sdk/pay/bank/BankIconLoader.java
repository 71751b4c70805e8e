package com.qihoo.gamecenter.sdk.pay.bank;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 按银行代码取银行图标的资源ID。
 * 银行代码与图标资源的对照表属于资源包，不在源码中，因此所有银行都返回 0（不显示图标）。
 */
public class BankIconLoader {

	public static int getIconId(String bankCode) {
		return 0;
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
