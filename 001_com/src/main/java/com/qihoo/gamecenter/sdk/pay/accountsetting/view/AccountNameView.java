/*
 * Shows a horizontal row with a fixed label followed by the signed-in account name taken from
 * UserSession. The constructor builds both text views and then fills in the name, and
 * updateAccountName can be called again later to refresh it.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class AccountNameView extends LinearLayout {
	private Context context;

	private TextView accountNameText;

	private PayResources themeHelper;


	/**
	 * Views must be built before updateAccountName runs, or its null check would skip setting the
	 * name.
	 */
	public AccountNameView(Context ctx) {
		super(ctx);

		this.context = ctx;
		themeHelper = PayResources.getInstance(context);

		initViews();

		updateAccountName();
	}

	private void initViews() {
		this.setOrientation(HORIZONTAL);

		// background resource id
		themeHelper.setViewBackground(this, -1073741824);

		TextView accountRecharge = new TextView(context);
		// Width wraps the text (-2) and height fills the row (-1), so centre-vertical gravity
		// aligns both texts.
		accountRecharge.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
		accountRecharge.setGravity(Gravity.CENTER_VERTICAL);
		accountRecharge.setText(StringResolver.getString(StringKey.account_360_name));
		accountRecharge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.getTextSize(context, 14.7f));
		accountRecharge.setTextColor(0xff4c4c4c);
		addView(accountRecharge);

		accountNameText = new TextView(context);
		accountNameText.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
		accountNameText.setGravity(Gravity.CENTER_VERTICAL);
		// The name is forced onto one line and elided in the middle, so both the start and end of
		// a long name stay visible.
		accountNameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		accountNameText.setSingleLine(true);
		accountNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.getTextSize(context, 14.7f));
		accountNameText.setTextColor(0xfff66900);
		addView(accountNameText);
	}

	public void updateAccountName() {
		// Guards against a call made before initViews has created the name view.
		if (accountNameText != null) {
			accountNameText.setText(UserSession.getAccountName());
		}
	}
}
