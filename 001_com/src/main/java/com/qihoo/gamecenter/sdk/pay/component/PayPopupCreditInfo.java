/*
 * Shows one chosen payment option above a list of the other options, where each option is a Pair
 * of an icon resource id and a display string that may hold HTML. allItems holds every loaded
 * option in order, including the add-card entry when present, and visibleItems holds what the list
 * adapter shows, which is allItems minus the selected entry. setBounCardList or setInfoList fill
 * both lists, and setSelection or a list tap move the selection; each of these reports an index to
 * the action listener with action 65295. Options are matched to the selection by string equality
 * of their display text, so options with the same text are treated as one.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconLoader;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.ArrayList;
import java.util.List;

public class PayPopupCreditInfo extends LinearLayout implements AdapterView.OnItemClickListener {
	private LinearLayout cardLayout;
	private ImageView iconView;
	private PayImgTextView currentView;
	private ItemAdapter adapter;
	/**
	 * Every loaded option in order, with the add-card entry last when present; indexes reported to
	 * the listener refer to positions in this list.
	 */
	private ArrayList allItems;
	/**
	 * Options the adapter lists; it is rebuilt as allItems without the entries whose text equals
	 * the selection.
	 */
	private ArrayList visibleItems = new ArrayList();
	/**
	 * Cap on cards with a bind id taken in one setBounCardList call; cards without a bind id do
	 * not count toward it.
	 */
	private final int maxVisible = 3;
	/**
	 * Text of the trailing add-card entry; a non-empty tip replaces it and only reset restores the
	 * default.
	 */
	private String addCardLabel = "添加新的银行卡";
	private TextView tipsLabel;
	private TextView tailText;
	private PayActionListener actionListener;
	/**
	 * Display string of the selected option, compared with equals against Pair.second; null means
	 * nothing is selected, which makes the loaders drop the first listed option instead.
	 */
	private String selectedItem;
	private PayResources resources;
	
	public PayPopupCreditInfo(Context context) {
		super(context);
		allItems = new ArrayList();
		this.resources = PayResources.getInstance(context);
		this.setOrientation(VERTICAL);
		selectedItem = null;
	}
	
	public String getSelectedItem() {
		return selectedItem;
	}

	/**
	 * An empty or null tip clears the label and collapses it with GONE so it takes no space.
	 */
	public void setTipsLabel(CharSequence tips) {
		if (TextUtils.isEmpty(tips)) {
			tipsLabel.setText("");
			tipsLabel.setVisibility(GONE);
		} else {
			tipsLabel.setText(tips);
			tipsLabel.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Besides the widget itself, the card row is toggled and the icon switches between a drawable
	 * for the disabled state and one for the enabled state.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		cardLayout.setEnabled(b);
		if(!b){
			resources.setDrawable(iconView, 1073741827);
		}else{
			resources.setDrawable(iconView, 1073741825);
		}
	}

	public void setBankInfo(BankCard card) {
		// Shows a card directly as the current option without touching the lists or selectedItem;
		// the icon is 16dp square and Html.fromHtml turns the &nbsp; into a non-breaking space
		// before the tail number.
		PayLogger.log("CreditInfo", card.toString());
		currentView.setImageDrawable(BankIconLoader.getIconDrawable(getContext(), card.getBankCode()), DisplayUtil.dip2px(getContext(), 16.0F), DisplayUtil.dip2px(getContext(), 16.0F));
		currentView.setText(card.getBankName() + " " + card.getCardTypeName());
		tailText.setText(Html.fromHtml("尾号&nbsp;" + card.getTailNumber()));
	}

	/**
	 * pair.first must be an Integer resource id and pair.second a CharSequence; the tail text is
	 * cleared because option strings built by buildItem already carry the tail number.
	 */
	public void setCurrentInfo(@SuppressWarnings("rawtypes") Pair pair) {
		currentView.setImageDrawable(resources.getDrawable(((Integer) pair.first)), DisplayUtil.dip2px(getContext(), 16.0F), DisplayUtil
				.dip2px(getContext(), 16.0F));
		currentView.setText((CharSequence) pair.second);
		tailText.setText("");
	}

	/**
	 * @param bankCard
	 * @return <银行图标资源id, 银行信息html>
	 */
	@SuppressWarnings("rawtypes")
	private Pair buildItem(BankCard bankCard) {
		// Cards without a bind id are greyed as a whole line, while cards with one keep the bank
		// name in the default color and grey only the tail part.
		StringBuilder sb = new StringBuilder();
		if(TextUtils.isEmpty(bankCard.getBindId())){
			sb.append("<font color=\"#666666\">");
			sb.append(bankCard.getBankName());
			sb.append(" ");
			sb.append(bankCard.getCardTypeName());
			sb.append("&nbsp;&nbsp;");
			sb.append("尾号&nbsp;");
			sb.append(bankCard.getTailNumber());
			sb.append("</font>");
		} else {
			sb.append(bankCard.getBankName());
			sb.append(" ");
			sb.append(bankCard.getCardTypeName());
			sb.append("&nbsp;&nbsp;<font color=\"#666666\">");
			sb.append("尾号&nbsp;");
			sb.append(bankCard.getTailNumber());
			sb.append("</font>");
		}

		return new Pair(BankIconLoader.getIconResId(bankCard.getBankCode()), sb.toString());
	}

	/**
	 * This also restores addCardLabel to its default text. A later list load with an empty tip will
	 * then add a trailing entry with that default label.
	 */
	public void reset() {
		// Neither the adapter nor the listener is notified here, so rows already shown stay as
		// they are until the next load or selection.
		allItems.clear();
		visibleItems.clear();
		selectedItem = null;
		addCardLabel = "添加新的银行卡";
	}
	
	/**
	 * Only the first part of the list is used: the loop stops right after the third card that has
	 * a bind id, so for unbound, bound, bound, bound, bound it keeps four cards. The add-card
	 * entry is always appended to allItems, and to visibleItems only when at least one card was
	 * kept.
	 */
	public void setBounCardList(List list, String tip) {
		allItems.clear();
		visibleItems.clear();

		boolean empty = true;
		int boundCount = 0;
		int index = 0;
		Pair tmpPair;
		// Grows in step with allItems, so indexOf on it yields the allItems index of an option
		// text.
		List showList = new ArrayList();// 显示列表
		if(list != null) {
			for (Object obj : list) {
				BankCard bankCard = (BankCard)obj;
				tmpPair = buildItem(bankCard);
				allItems.add(tmpPair);

				empty = false;
				visibleItems.add(tmpPair);
				showList.add(tmpPair.second);// 创建显示结合 包含“添加银行数” 以判断选择哪一项
				if(!TextUtils.isEmpty(bankCard.getBindId())){
					boundCount++;
				}
				if (boundCount >= maxVisible) {
					break;
				}
			}
		}

		if (!TextUtils.isEmpty(tip)) {
			addCardLabel = String.valueOf(tip);
		}

		tmpPair = new Pair(1073741929, addCardLabel);
		allItems.add(tmpPair);
		showList.add(tmpPair.second);// 创建显示结合 包含“添加银行数” 以判断选择哪一项
		
		// With no cards the visible list stays empty and the card row is hidden; otherwise the
		// selected option is removed from visibleItems, or the first card when the stored
		// selection is not among the new options.
		if(!empty){
            visibleItems.add(tmpPair);
            // 根据当前选择，移除可见列表里对应位置的item
            if(showList.contains(selectedItem)) {
                // visibleItems and showList hold the same entries in the same order here, so one
                // index serves both. Example: cards A and B plus add-card with B selected gives
                // index 1, leaving A and add-card visible.
                index = showList.indexOf(selectedItem);
                visibleItems.remove(index);
            }
            else {
                index = 0;
                visibleItems.remove(index);
            }
        }
		// The listener gets 1 when no card was kept, otherwise the index chosen above.
		if (actionListener != null) {
			actionListener.onAction(65295, this, empty ? 1
					: index);
		}

		cardLayout.setVisibility(empty?GONE:VISIBLE);
	}

	/**
	 * Loads ready-made Pairs instead of cards, with no cap on their number. Unlike
	 * setBounCardList, the add-card entry is added only when tip is non-empty.
	 */
	public void setInfoList(List list, String tip) {
		allItems.clear();
		visibleItems.clear();

		boolean empty = true;
		int index = 0;
		List showList = new ArrayList();// 显示列表
		if (list != null) {
			for (Object obj : list) {
				Pair pair = (Pair) obj;
				allItems.add(pair);

				empty = false;
				visibleItems.add(pair);
				showList.add(pair.second);// 创建显示结合 包含“添加银行数” 以判断选择哪一项
			}
		}

		Pair lastPair = null;

		if (!TextUtils.isEmpty(tip)) {
			addCardLabel = String.valueOf(tip);
			lastPair = new Pair(1073741929, addCardLabel);
		}
		if (lastPair != null) {
			allItems.add(lastPair);// 将'添加新的银行卡'选项也放到allItems
			showList.add(lastPair.second);// 创建显示结合 包含“添加银行数” 以判断选择哪一项
		}
        // Without the add-card entry, a single option leaves the visible list empty, since that
        // option is the one removed.
        if(!empty){
            if (lastPair != null) {
                visibleItems.add(lastPair);// 将'添加新的银行卡'选项也放到visibleItems
            }
            if (showList.contains(selectedItem)) {
                index = showList.indexOf(selectedItem);
                visibleItems.remove(index);
            }else{
                index = 0;
                visibleItems.remove(index);
            }
        }
		if (actionListener != null) {
			actionListener.onAction(65295, this, empty ? 1
					: index);
		}
		cardLayout.setVisibility(empty?GONE:VISIBLE);
	}

	/**
	 * Negative or too large positions are ignored. The selection is stored as a copy of the option
	 * text, every option with equal text is left out of visibleItems, and if several match, the
	 * index of the last one is reported.
	 */
	public void setSelection(int position) {
		if(position >=0 && allItems != null && allItems.size() > position){
			int index = 0;

			@SuppressWarnings("rawtypes")
			Pair pair = (Pair) allItems.get(position);
			selectedItem = new String((String) pair.second);
			setCurrentInfo(pair);

			visibleItems.clear();
			for (int i = 0; i < allItems.size(); ++i) {
				@SuppressWarnings("rawtypes")
				Pair tmpPair = (Pair) allItems.get(i);

				if (((String) tmpPair.second).equals(selectedItem)) {
					index = i;
				} else {
					visibleItems.add(tmpPair);
				}
			}
			if (adapter != null) adapter.notifyDataSetChanged();

			if (actionListener != null) {
				actionListener.onAction(65295, this, index);
			}
		}
	}
	
	/**
	 * i is a position in visibleItems, not in allItems; hideOthers converts it. Example: allItems
	 * A, B, add-card with A selected shows B and add-card; tapping position 1 selects add-card and
	 * reports 2.
	 */
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		@SuppressWarnings("rawtypes")
		Pair pair = (Pair) visibleItems.get(i);
		selectedItem = (String) pair.second;
		int j = hideOthers(selectedItem);
		setCurrentInfo(pair);
		if (actionListener != null)
			actionListener.onAction(65295, this, j);
	}

	/**
	 * Rebuilds visibleItems from every option whose text differs from s and returns the allItems
	 * index of the last match, or 0 when nothing matches.
	 */
	private int hideOthers(String s) {
		int i = 0;
		visibleItems.clear();

		for (int j = 0; j < allItems.size(); ++j) {
			@SuppressWarnings("rawtypes")
			Pair pair = (Pair) allItems.get(j);
			if (((String) pair.second).equals(s))
				i = j;
			else
				visibleItems.add(pair);
		}

		// The adapter must be set before this runs, as it is used without a null check.
		adapter.notifyDataSetChanged();
		return i;
	}

	/**
	 * Serves visibleItems to the list; items are the option strings and ids are their hash codes,
	 * so options with equal text share an id.
	 */
	private class ItemAdapter extends BaseAdapter {
		PayPopupCreditInfo owner;

		@Override
		public int getCount() {
			return visibleItems.size();
		}

		@Override
		public Object getItem(int i) {
			@SuppressWarnings("rawtypes")
			Pair pair = (Pair) visibleItems.get(i);
			return pair.second;
		}

		@Override
		public long getItemId(int i) {
			@SuppressWarnings("rawtypes")
			Pair pair = (Pair) visibleItems.get(i);
			return ((String) pair.second).hashCode();
		}

		/**
		 * Reuses a recycled row only if it is a PayImgTextView; a new row fills the width at 36dp
		 * high, single-line, with text at the left and centered vertically, and a translucent grey
		 * state drawable.
		 */
		public View getView(int i, View view, ViewGroup viewgroup) {
			PayImgTextView payImgTextView = null;
			if (view instanceof PayImgTextView)
				payImgTextView = (PayImgTextView) view;
			else {
				payImgTextView = new PayImgTextView(getContext());
				payImgTextView
						.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtil.dip2px(getContext(), 36.0F)));
				payImgTextView.setLayoutType(65282);
				payImgTextView.setGravity(19);
				payImgTextView.setTextColor(0xff000000);
				payImgTextView.setPadding(DisplayUtil.dip2px(getContext(), 4.0F), 0, DisplayUtil.dip2px(getContext(), 4.0F), 0);
				resources.setStateDrawables(payImgTextView, 
						null, 
						new ColorDrawable(0x7FF0F0F0), 
						null);
				payImgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 13.3F));
				payImgTextView.setSingleLine();
			}

			// Text and icon are set on every call, reused rows included, because a recycled row
			// still shows its previous option.
			payImgTextView.setText(Html.fromHtml(
					(String) ((Pair) visibleItems.get(i)).second
				));
			payImgTextView.setImageDrawable(resources.getDrawable(((Integer) ((Pair) visibleItems
							.get(i)).first)), DisplayUtil.dip2px(
					getContext(), 16.0F), DisplayUtil
					.dip2px(getContext(), 16.0F));
			return payImgTextView;
		}
	}
	
}
