/*
 * Shows a bound bank card's payment limits and lets the user change a safety amount or unbind the
 * card, talking to the server through asynchronous tasks. onStateChanged builds an account header
 * and a scrollable column, then buildLimitRows fills it with a two-row limit table whose value
 * views setBindCard later overwrites from the card. setBindCard also starts a risk-limit query
 * that fills the credit popup with choices, and updateSafeAmount sends the chosen one back.
 * currentLimit is the shared record of the accepted amount in whole yuan. Each task field is
 * cleared in its own callback, which setBindCard and unbindCard use to detect a request still
 * running.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.data.BankCardManager;
import com.qihoo.gamecenter.sdk.pay.util.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.task.UserQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.SecurityAmountTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindCardTask;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

public class BindCardDetailView extends APayWidget {
	private Context context;
	private TextView monthlyLimitView;
	private PayPopupCreditInfo creditInfoPopup;
	/**
	 * Last accepted safety amount in whole yuan; it starts at 200 and is replaced by the server's
	 * pin amount or by a successful update, and it is shown as the only popup entry when no choice
	 * list can be built.
	 */
	private long currentLimit;
	private LinearLayout contentLayout;
	/**
	 * Computed once from the enum so that the header's id and the scroll view's BELOW rule refer
	 * to the same value.
	 */
	private static final int accountInfoViewId = PayViewId.PAY_CARD_DETAIL_ACCOUNT_INFO.ordinal();
	/**
	 * Non-null only while a risk-limit query is in flight; while it is set, setBindCard does not
	 * start another query.
	 */
	private QueryRiskLimitTask bindCardQueryTask;
	private TextView singleLimitView;
	private UnbindCardTask unbindTask;
	private SecurityAmountTask securityAmountTask;
	/**
	 * Intent last passed to updateSafeAmount, which reads its user id and token extras.
	 */
	private Intent intent;

	public BindCardDetailView(Context context) {
		super(context);
		// Default safety amount, used until a query or an update succeeds.
		this.currentLimit = 200L;
		this.context = context;
	}

	@Override
	public void onStateChanged(int state) {
		// Default: 20dp of padding on all sides of the content column.
		int padding = DisplayUtil.dpToPx(context, 20.0f);
		int topPadding = padding;

		// state 65282 selects the wide, side-by-side layout
		if (65282 == state) {
			// Wide state: the top padding drops to 15dp and the sides grow to 80dp, which narrows
			// the column.
			topPadding = DisplayUtil.dpToPx(context, 15.0f);
			padding = DisplayUtil.dpToPx(context, 80.0f);
		}

		// The header spans the full width (-1 is MATCH_PARENT) at a fixed 40dp height and is
		// pinned to the top of this RelativeLayout.
		android.widget.RelativeLayout.LayoutParams accountInfoLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				-1, DisplayUtil.dpToPx(context, 40.0f));
		accountInfoLayoutParams
				.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		AccountNameView accountInfoView = new AccountNameView(
				context);
		// The id must be set for the scroll view's BELOW rule to resolve; without it the scroll
		// view would be laid out from the top and overlap the header.
		accountInfoView
				.setId(accountInfoViewId);
		accountInfoView.setLayoutParams(accountInfoLayoutParams);
		accountInfoView.setPadding(padding, 0, 0, 0);
		addView(accountInfoView);

		// MATCH_PARENT in both directions, so the scroll view takes all the space left below the
		// header.
		android.widget.RelativeLayout.LayoutParams scrollViewLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				-1, -1);
		scrollViewLayoutParams
				.addRule(RelativeLayout.BELOW, accountInfoViewId);
		ScrollView scrollView = new ScrollView(context);
		scrollView
				.setLayoutParams(scrollViewLayoutParams);
		addView(scrollView);

		// Kept in a field because buildLimitRows adds the title and the table to it; a ScrollView
		// holds a single child, so every row goes into this column.
		contentLayout = new LinearLayout(context);
		contentLayout
				.setPadding(padding, topPadding, padding, topPadding);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout
				.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		scrollView.addView(contentLayout);

		// Must run after contentLayout exists, because it adds its views straight into it.
		buildLimitRows(state);
	}

	/**
	 * Adds a section title, then a bordered table with a single-limit row and a monthly-limit row.
	 * In the wide state the rows sit side by side at half width each; otherwise they stack with a
	 * divider between them.
	 */
	private void buildLimitRows(int state) {
		int bottomMargin = DisplayUtil.dpToPx(context, 10.0f);
		int padding = DisplayUtil.dpToPx(context, 10.0f);
		int titleTextSize = DisplayUtil.dpToPx(context, 14.0f);
		float valueTextSize = 14.7f;
		LinearLayout.LayoutParams titleLayoutParams = createLayoutParams();
		titleLayoutParams.bottomMargin = bottomMargin;
		contentLayout
				.addView(
						createTextView("支付限额", valueTextSize, -9934744),
						titleLayoutParams);

		LinearLayout.LayoutParams tableLayoutParams = createLayoutParams(new int[] { -1 });
		// The table's margin is 1.5 times the title's, e.g. 30 * 3 / 2 = 45 px when 10dp maps to
		// 30 px; integer division drops any half pixel.
		tableLayoutParams.bottomMargin = bottomMargin * 3 / 2;
		LinearLayout table = new LinearLayout(context);
		int index = 2;
		// The 2 px padding lets the table's background color show around the white rows as a thin
		// border.
		table.setPadding(index, index, index, index);
		table.setLayoutParams(tableLayoutParams);
		table.setBackgroundColor(-1710619);
		table.setOrientation(state == 65282 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		contentLayout.addView(table);

		LinearLayout.LayoutParams rowParams = createLayoutParams(new int[] { -1 });
		// Side by side, each row takes half the width and leaves 1 px (index/2) toward the other,
		// so together they leave a 2 px gap in the border color.
		if (state == 65282) {
			rowParams.weight = 0.5f;
			rowParams.rightMargin = index/2;
		}

		LinearLayout singleLimitRow = new LinearLayout(context);
		singleLimitRow.setOrientation(LinearLayout.HORIZONTAL);
		singleLimitRow.setBackgroundColor(-1);
		singleLimitRow.setPadding(padding, padding, padding, padding);
		table.addView(singleLimitRow, rowParams);

		LinearLayout.LayoutParams singleTitleParams = createLayoutParams();
		singleTitleParams.weight = 0.5f;
		singleLimitRow
				.addView(
						createTextView("单笔限额", valueTextSize, -13421773),
						singleTitleParams);
		LinearLayout.LayoutParams singleValueParams = createLayoutParams();
		singleValueParams.weight = 0.5f;
		// setBindCard replaces this text with the card's single limit.
		singleLimitView = createTextView("3000元", valueTextSize, -6710887);

		// Gravity 5 is Gravity.RIGHT, so the amount sits at the right edge of its half of the row.
		singleLimitView.setGravity(5);
		singleLimitRow.addView(singleLimitView, singleValueParams);

		// Stacked rows need an explicit full-width divider 2 px high; side by side, the padding
		// gap already separates them.
		if (state != 65282) {
			View div = createDivider();
			table.addView(div, createLayoutParams(-1, 2));
		}

		LinearLayout.LayoutParams monthlyRowParams = createLayoutParams(new int[] { -1 });
		if (state == 65282) {
			monthlyRowParams.weight = 0.5f;
			monthlyRowParams.leftMargin = index/2;
		}
		LinearLayout monthlyLimitRow = new LinearLayout(context);
		monthlyLimitRow.setOrientation(LinearLayout.HORIZONTAL);
		monthlyLimitRow.setBackgroundColor(-1);
		monthlyLimitRow.setPadding(padding, padding, padding, padding);
		table.addView(monthlyLimitRow, monthlyRowParams);
		LinearLayout.LayoutParams monthlyTitleParams = createLayoutParams();
		monthlyTitleParams.weight = 0.5f;
		monthlyLimitRow
				.addView(
						createTextView("每月限额", valueTextSize, -13421773),
						monthlyTitleParams);
		LinearLayout.LayoutParams monthlyValueParams = createLayoutParams();
		monthlyValueParams.weight = 0.5f;
		// setBindCard replaces this text with the card's monthly limit.
		monthlyLimitView = createTextView("5000元", valueTextSize, -6710887);

		monthlyLimitView.setGravity(5);
		monthlyLimitRow.addView(monthlyLimitView, monthlyValueParams);
	}

	/**
	 * Resets the popup, if one is present, each time the view is attached.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (creditInfoPopup != null) {
			creditInfoPopup.reset();
		}
	}

	/**
	 * Writes both card limits into the table. Only when a credit popup exists and no query is
	 * running does it disable the popup and start a risk-limit query for the user. The callback
	 * re-enables the popup only if it gets a non-empty list of choices.
	 */
	public void setBindCard(BankCard card, String userId, String accessToken) {
		if (null != singleLimitView) {
			// Integer division by 100 gives whole yuan, e.g. 300050 becomes "3000元".
			singleLimitView.setText(card.getSingleLimit() / 100L + "元");
		}

		if (null != monthlyLimitView) {
			monthlyLimitView.setText(card.getMonthlyLimit() / 100L + "元");
		}

		if (null == creditInfoPopup) {
			return;
		}

		if (null != bindCardQueryTask) {
			return;
		}

		// The popup stays disabled until the callback decides whether there are choices to offer.
		creditInfoPopup.setEnabled(false);
		bindCardQueryTask = new QueryRiskLimitTask(
				context, new HttpAsyncTask.ResultCallback<QueryRiskLimitTask.RiskLimitResult>() {
			public void onComplete(int baseResultCode, String baseResultMsg, QueryRiskLimitTask.RiskLimitResult result) {
				// On failure the popup stays disabled and shows only the current amount;
				// currentLimit keeps its value.
				if ((null == result) || (!result.isSuccess())) {
					if (null != creditInfoPopup) {
						creditInfoPopup.setEnabled(false);
						creditInfoPopup.setCurrentInfo(new Pair<>(0, String.valueOf(currentLimit)));
					}
				} else {
					// The server's pin amount becomes the current amount in whole yuan, e.g. 50000
					// becomes 500.
					currentLimit = (result.getPinAmount() / 100L);
					List<Pair<Integer, String>> infoList = null;
					int selection = 0;
					long[] validAmounts = result.getValidAmounts();
					// Only positive amounts become entries, each divided by 100. selection holds
					// the position in validAmounts whose value equals currentLimit, and stays 0
					// when none matches. Example: {20000, 50000, 100000} with currentLimit 500
					// gives the entries "200", "500" and "1000", and selection 1.
					if ((null != validAmounts) && (0 != validAmounts.length)) {
						infoList = new ArrayList<>();
						for (int i = 0; i < validAmounts.length; i++) {
							long amount = validAmounts[i];
							if (amount > 0L) {
								long value = amount / 100L;
								if (currentLimit == value) {
									selection = i;
								}
								infoList.add(new Pair<>(0, value+""));
							}
						}
					}
					// A list with no positive amounts falls back to the disabled single-value
					// display.
					if ((null == infoList) || (infoList.isEmpty())) {
						creditInfoPopup.setEnabled(false);
						creditInfoPopup.setCurrentInfo(new Pair<>(0, String.valueOf(currentLimit)));
					} else {
						creditInfoPopup.setEnabled(true);
						creditInfoPopup.setInfoList(infoList, "");
						creditInfoPopup.setSelection(selection);
					}
				}
				// Cleared in every outcome so that a later setBindCard can start a new query.
				bindCardQueryTask = null;
			}
		});
		bindCardQueryTask
				.execute(new String[] { userId, accessToken });
	}

	/**
	 * Cancels any unbind already in flight and shows a loading dialog for the whole exchange. On
	 * success it re-queries the user's cards before hiding the dialog and running onSuccess.
	 */
	public final void unbindCard(String userId, String accessToken, String cardId, String bankType, Runnable onSuccess) {
		if (null != unbindTask) {
			unbindTask.cancel(true);
		}

		LoadingDialog.INSTANCE.show(context, "正在解绑您的银行卡...");

		unbindTask = new UnbindCardTask(context, new HttpAsyncTask.ResultCallback<UnbindCardTask.Result>() {
			public void onComplete(int baseResultCode, String baseResultMsg, UnbindCardTask.Result result) {
				// Non-zero base code: the base message is recorded with the failure event and
				// shown as a toast.
				if (0 != baseResultCode) {
					QHStatDo.event("360sdk_account_manage_unbind_fail", SdkConfig.buildReasonMap(baseResultMsg));
					ToastUtil.showToast(context, baseResultMsg);
					LoadingDialog.INSTANCE.hide();
				} else if ((null != result) && (result.isSuccess())) {
					QHStatDo.event("360sdk_account_manage_unbind_success", null);
					ToastUtil.showToast(context, "您的银行卡解绑成功");
					// The dialog stays up until the card list has been fetched again. Only then is
					// onSuccess run and BankCardManager marked dirty, and this happens whatever
					// that query returns.
					BankCardManager.queryCards(context, userId, accessToken, "user_query", new HttpAsyncTask.ResultCallback<UserQueryTask.UserQueryResult>() {
						public void onComplete(int baseResultCode, String baseResultMsg, UserQueryTask.UserQueryResult result) {
							LoadingDialog.INSTANCE.hide();
							if (null != onSuccess) {
								onSuccess.run();
							}
							BankCardManager.setDirty(true);
						}
					});
				} else {
					// A zero base code with a missing or unsuccessful result gets a generic
					// failure message.
					QHStatDo.event("360sdk_account_manage_unbind_fail", null);
					ToastUtil.showToast(context, "解绑失败，请稍后再试~");
					LoadingDialog.INSTANCE.hide();
				}
				// Cleared after any outcome, so the next unbindCard has nothing to cancel.
				unbindTask = null;
			}
		});

		// The arguments are passed in this order: user id, token, card id, bank type.
		unbindTask.execute(new String[] { userId, accessToken, cardId, bankType });
	}

	/**
	 * Cancels a pending risk-limit query on detach and clears the field, so setBindCard can start
	 * a fresh query later.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (null != bindCardQueryTask) {
			bindCardQueryTask.cancel(true);
			bindCardQueryTask = null;
		}
	}

	/**
	 * Builds a single-line label with the given text, color and size.
	 */
	private TextView createTextView(CharSequence text, float size,
			int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setSingleLine();
		tv.setTextColor(color);
		// The size is applied as a dip unit.
		tv.setTextSize(1, size);
		return tv;
	}

	/**
	 * When the resource drawable is a bitmap, the divider tiles it over a white background.
	 * Otherwise it falls back to a plain view filled with the table's border color.
	 */
	private View createDivider() {
		ImageView v = new ImageView(mContext);
		Drawable img = resources.getDrawable(1073742010);
		if ((img instanceof BitmapDrawable)) {
			((BitmapDrawable) img).setTileModeXY(Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			v.setBackgroundColor(-1);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setImageDrawable(img);
		} else {
			v.setBackgroundColor(-1710619);
		}
		return v;
	}

	/**
	 * With no sizes both dimensions are WRAP_CONTENT; one size sets the width with a WRAP_CONTENT
	 * height; two or more use the first two as width and height. For example,
	 * createLayoutParams(-1) gives full width and a wrapped height.
	 */
	protected final LinearLayout.LayoutParams createLayoutParams(int... sizes) {
		if ((sizes == null) || (sizes.length <= 0)) {
			return new LinearLayout.LayoutParams(-2, -2);
		}
		if (sizes.length == 1) {
			return new LinearLayout.LayoutParams(sizes[0], -2);
		}
		return new LinearLayout.LayoutParams(sizes[0], sizes[1]);
	}

	/**
	 * Sends the amount chosen in the popup as the new safety amount. It does so only when a popup
	 * exists, something is selected and the choice differs from currentLimit. The user id and
	 * token come from the intent's extras and are read before these checks.
	 */
	public final void updateSafeAmount(Intent intent) {
		this.intent = intent;
		String userId = this.intent.getStringExtra("qihoo_user_id");
		String token = this.intent.getStringExtra("access_token");
		if (null == creditInfoPopup) {
			return;
		}
		String amountStr = creditInfoPopup.getSelectedItem();
		if (TextUtils.isEmpty(amountStr)) {
			return;
		}
		long amount = DisplayUtil.parseAmount(amountStr);
		// No request is sent when the choice equals the current amount.
		if (amount == currentLimit) {
			return;
		}

		if (TextUtils.isEmpty(amountStr)) {
			return;
		}
		securityAmountTask = new SecurityAmountTask(context,
				new HttpAsyncTask.ResultCallback<SecurityAmountTask.Result>() {
					public void onComplete(int baseResultCode, String baseResultMsg, SecurityAmountTask.Result result) {
						if (0 != baseResultCode) {
							ToastUtil.showToast(context, baseResultMsg);
						} else if ((null != result) && (result.isSuccess())) {
							ToastUtil.showToast(context, "您的安全额度更改成功~");
							// currentLimit changes only after the server accepts the request; the
							// stored preference is the amount times 100, e.g. 500 becomes 50000.
							currentLimit = amount;
							PayPreferences.saveSecurityAmount(context, currentLimit * 100L);
						} else {
							ToastUtil.showToast(context, "安全额度设置失败~");
						}
						securityAmountTask = null;
					}
				});

		// The amount goes out in the same hundredths the server reports, e.g. a choice parsed as
		// 500 is sent as "50000".
		securityAmountTask.execute(new String[] { userId, token, String.valueOf(amount * 100L) });
	}

}
