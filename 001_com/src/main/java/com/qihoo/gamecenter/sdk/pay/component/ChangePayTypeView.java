package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择付款方式的列表：已绑定的银行卡，可选的360币，最后一行为“添加新的银行卡”（newCardType）
 * 或“其他支付方式”（otherPayType）。
 * 点击银行卡回调 (65295, 位置)，点击360币回调 (65295, -2)，点击最后一行回调 65294。
 */
public class ChangePayTypeView extends LinearLayout {
	/** 最后一行为添加新的银行卡 */
	public static final String newCardType = "new_card";
	/** 最后一行为其他支付方式 */
	public static final String otherPayType = "other_pay_type";

	private final Activity activity;
	private final String type;
	private final PayResources resources;

	private int style;
	private List<BankCard> cards = new ArrayList<BankCard>();
	private String lastLabel;
	private int selected = -1;
	private boolean qihooBiChecked = false;
	private boolean showQihooBi = false;
	private long qihooBalance;
	private long needAmount;
	private PayActionListener listener;

	public ChangePayTypeView(Activity activity, Intent intent, String type) {
		super(activity);
		this.activity = activity;
		this.type = type;
		this.resources = PayResources.getInstance(activity);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
	}

	/**
	 * style 为 1 时每行之间加分割线
	 */
	public void buildLayout(int style) {
		this.style = style;
		rebuild();
	}

	/**
	 * label 为最后一行的文字，为空或为类型常量时用默认文字
	 */
	public void setBoundCardList(ArrayList<BankCard> cardList, String label) {
		cards = cardList == null ? new ArrayList<BankCard>() : new ArrayList<BankCard>(cardList);
		lastLabel = label;
		if (selected >= cards.size()) {
			selected = -1;
		}
		rebuild();
	}

	public void setOnSelected(int position) {
		selected = position;
		qihooBiChecked = false;
		rebuild();
	}

	/**
	 * 显示360币一行：余额与需要支付的金额，单位分
	 */
	public void setQihooBalance(long balance, long amount) {
		showQihooBi = true;
		qihooBalance = balance;
		needAmount = amount;
		rebuild();
	}

	public void setQihooBiChecked(boolean checked) {
		qihooBiChecked = checked;
		if (checked) {
			selected = -1;
		}
		rebuild();
	}

	public void buildCardItem(PayActionListener listener) {
		this.listener = listener;
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		for (int i = 0; i < cards.size(); i++) {
			BankCard card = cards.get(i);
			addRow(card.getBankName() + " " + card.getCardTypeName() + " 尾号" + card.getCardTail(),
					!qihooBiChecked && i == selected, true, 65295, i);
		}
		if (showQihooBi) {
			String text = "360币 余额" + qihooBalance / 100 + "元";
			boolean enough = qihooBalance > 0 && qihooBalance >= needAmount;
			addRow(enough ? text : text + "（余额不足）", qihooBiChecked, qihooBalance > 0, 65295, -2);
		}
		addRow(getLastLabel(), false, true, 65294, -1);
	}

	private String getLastLabel() {
		if (!TextUtils.isEmpty(lastLabel) && !newCardType.equals(lastLabel) && !otherPayType.equals(lastLabel)) {
			return lastLabel;
		}
		return otherPayType.equals(type) ? "其他支付方式" : "添加新的银行卡";
	}

	private void addRow(String text, boolean checked, boolean enabled, final int action, final int position) {
		if (getChildCount() > 0 && style == 1) {
			View divider = new View(activity);
			divider.setBackgroundColor(0xFFE5E5E5);
			addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
		TextView row = new TextView(activity);
		int padding = DisplayUtil.dipToPx(activity, 12);
		row.setPadding(padding, 0, padding, 0);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setSingleLine();
		row.setEllipsize(TextUtils.TruncateAt.END);
		row.setText(text);
		row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		row.setTextColor(checked ? 0xFFFF6C00 : (enabled ? 0xFF333333 : 0xFF999999));
		row.setEnabled(enabled);
		resources.setPressedBackground(row, 0xFFFFFFFF, 0xFFF0F0F0, 0xFFFFFFFF);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (action == 65295) {
					if (position == -2) {
						qihooBiChecked = true;
						selected = -1;
					} else {
						qihooBiChecked = false;
						selected = position;
					}
				}
				if (listener != null) {
					if (action == 65295) {
						listener.onAction(action, v, position);
					} else {
						listener.onAction(action, v);
					}
				}
			}
		});
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(activity, 45)));
	}
}
