/*
 * Lists the user's bound bank cards: an account-name row on top and a scrolling column of card
 * rows below. The constructor only builds the frame; refreshCardList must be called to fill it
 * from BankCardManager.getCards(). A row click reports code 65302 with its card to the listener
 * given to setOnBtnClickListener.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconLoader;
import com.qihoo.gamecenter.sdk.pay.data.BankCardManager;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

public class BindBankContentView extends LinearLayout {
	private Activity activity;

	private LinearLayout bankListLayout;

	private boolean screenOrientation;

	private PayResources themeHelper;

	private PayActionListener clickListener;

	/**
	 * Only the super call happens here; fields are set by the public constructor that chains to
	 * it.
	 */
	private BindBankContentView(Context ctx) {
		super(ctx);
	}

	public BindBankContentView(Activity activity, Intent intent) {
		this(activity);

		this.activity = activity;

		themeHelper = PayResources.getInstance(this.activity);

		// Defaults to true when the extra is absent; it picks the padding scheme below.
		screenOrientation = intent.getBooleanExtra("screen_orientation", true);

		initViews();
	}

	private void initViews() {
		int paddingLl;
		int paddingRl;

		// When true, the list gets 15 dp top and bottom and 80 dp left and right. Otherwise all
		// four sides get 20 dp.
		if (screenOrientation) {
			paddingLl = DisplayUtil.dip2px(activity, 15.0f);
			paddingRl = DisplayUtil.dip2px(activity, 80.0f);
		} else {
			paddingLl = paddingRl = DisplayUtil.dip2px(this.activity, 20.0f);
		}

		setOrientation(LinearLayout.VERTICAL);

		AccountNameView accountNameView = new AccountNameView(this.activity);
		accountNameView.setLayoutParams(new LinearLayout.LayoutParams(
		-1, DisplayUtil.dip2px(this.activity, 40.0f)));
		// The name row is indented by the list's horizontal padding, so its label lines up with
		// the card rows.
		accountNameView.setPadding(paddingRl, 0, 0, 0);
		addView(accountNameView);

		ScrollView sv = new ScrollView(this.activity);
		sv.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		addView(sv);

		bankListLayout = new LinearLayout(this.activity);
		bankListLayout.setPadding(paddingRl, paddingLl, paddingRl, paddingLl);
		bankListLayout.setOrientation(1);
		// FrameLayout params, because the list's parent is a ScrollView, which lays out its single
		// child as a frame.
		bankListLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		sv.addView(bankListLayout);

		// Recorded once per instance; the parent caches this view, so revisits do not repeat it.
		QHStatDo.event("360sdk_account_manage_card_manage_click", null);
	}

	public void refreshCardList() {
		// Clearing first keeps repeated refreshes from stacking duplicate rows.
		bankListLayout.removeAllViews();

		TextView label_card = new TextView(this.activity);
		label_card.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.getTextSize(this.activity, 14.7f));
		label_card.setTextColor(-11776948);
		bankListLayout.addView(label_card);

		ArrayList<BankCard> cards = BankCardManager.getCards();

		// With no cards, or a null list, only the label is shown, carrying the no-card tip.
		if ((cards == null) || (cards.isEmpty())) {
			label_card.setText(StringResolver.getString(StringKey.bind_no_card_tips));
		} else {
			label_card.setText(StringResolver.getString(StringKey.bind_card_tips));

			// One params object with a 15 dp top margin is shared by every card row, spacing them
			// evenly.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
			params.topMargin = DisplayUtil.dip2px(this.activity, 15.0f);
			for (BankCard card : cards) {
				View item = createCardItem(card);
				bankListLayout.addView(item, params);
			}
		}
	}

	public void setOnBtnClickListener(PayActionListener clickEventListener) {
		this.clickListener = clickEventListener;
	}

	/**
	 * Builds one clickable card row: a bank icon and the name with the card tail on the first
	 * line, and the bind date below.
	 */
	private View createCardItem(final BankCard card) {
		int padding = DisplayUtil.dip2px(this.activity, 15.0f);

		RelativeLayout bindBankItem = new RelativeLayout(this.activity);
		bindBankItem.setGravity(16);
		this.themeHelper.setViewBackground(bindBankItem, -1073741654);
		bindBankItem.setPadding(padding, padding, padding, padding);
		bindBankItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_account_manage_binded_card_click", null);
				// With no listener set, a click only records the stat event.
				if (BindBankContentView.this.clickListener != null) {
					BindBankContentView.this.clickListener.onAction(65302, v, new Object[] {card});
				}
			}
		});
		RelativeLayout.LayoutParams bindBankLp = new RelativeLayout.LayoutParams(-2, -2);
		bindBankLp.addRule(9, -1);
		bindBankLp.topMargin = DisplayUtil.dip2px(this.activity, 7.0f);

		LinearLayout itemCenter = new LinearLayout(this.activity);
		itemCenter.setLayoutParams(bindBankLp);
		itemCenter.setGravity(16);
		itemCenter.setOrientation(LinearLayout.VERTICAL);
		this.themeHelper.setStateBackground(itemCenter, null, new ColorDrawable(7171437), null);
		bindBankItem.addView(itemCenter);

		LinearLayout.LayoutParams textIV = new LinearLayout.LayoutParams(-2, -2);
		textIV.bottomMargin = DisplayUtil.dip2px(this.activity, 10.0f);

		LinearLayout root_ll = new LinearLayout(this.activity);
		root_ll.setLayoutParams(textIV);
		root_ll.setGravity(16);
		root_ll.setOrientation(LinearLayout.HORIZONTAL);
		itemCenter.addView(root_ll);

		ImageView bankIcon = new ImageView(this.activity);
		bankIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(this.activity, 21.0f), DisplayUtil.dip2px(this.activity, 21.0f)));
		bankIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon resource is chosen from the card's bank code.
		bankIcon.setImageDrawable(themeHelper.getDrawable(BankIconLoader.getBankIconRes(card.getBankCode())));
		root_ll.addView(bankIcon);

		TextView tailTV = new TextView(this.activity);
		tailTV.setSingleLine();
		tailTV.setPadding(DisplayUtil.dip2px(this.activity, 5.0f), 0, 0, 0);
		// The bank name and card tail are joined by a space; for example, name "X" and tail "1234"
		// show as "X 1234".
		tailTV.setText(card.getBankName() + " " + card.getCardTail());
		tailTV.setTextColor(-11776948);
		tailTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.getTextSize(this.activity, 14.0f));
		root_ll.addView(tailTV);

		TextView dateTV = new TextView(this.activity);
		dateTV.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		// The resolved label template is formatted with the card's bind date.
		dateTV.setText(String.format(StringResolver.getString(StringKey.bind_card_label), card.getBindDate()));
		dateTV.setTextColor(-11776948);
		dateTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.getTextSize(this.activity, 14.0f));
		dateTV.setSingleLine();
		itemCenter.addView(dateTV);

		return bindBankItem;
	}
}
