/*
 * Shows gift entries in a list, building each row in code instead of from a layout resource. The
 * adapter keeps its own list of GiftItem objects: setItems replaces it and addItems appends to it.
 * getView builds a row once with createItemView and stores a ViewHolder in the view's tag. On
 * every later bind it reuses that holder, shows or hides the tag, content and code rows from the
 * item's fields, and wires the copy button to copyToClipboard. The numeric view ids that the
 * create methods set are the same ones bindViews looks up, so the two must stay in step.
 */
package com.qihoo.gamecenter.sdk.support.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;

/**
 * @brief 礼包列表的适配器
 */
public class GiftListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter's own list: setItems and addItems add the caller's entries to it but never keep
	 * the caller's list object, so getCount and getView see only what was passed in.
	 */
	private ArrayList<GiftItem> items = new ArrayList<GiftItem>();

	public GiftListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Clears before adding so that a refresh with the same entries does not show them twice.
	 */
	public void setItems(ArrayList<GiftItem> items) {
		this.items.clear();
		this.items.addAll(items);
	}

	/**
	 * Appends after the existing rows, so earlier rows keep their positions.
	 */
	public void addItems(ArrayList<GiftItem> items) {
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		// A new row gets its view tree and one findViewById pass; a recycled row takes its holder
		// from the tag. Every visibility and text below is therefore set in both branches, or the
		// previous item's state would show through.
		if (null == view) {
			holder = new ViewHolder();
			view = createItemView(this.context);
			holder.bindViews(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The first row hides both 5dp grey separators so the list starts flush; position 1 and
		// after show them between entries.
		if (0 == position) {
			holder.topDivider.setVisibility(View.GONE);
			holder.bottomDivider.setVisibility(View.GONE);
		} else {
			holder.topDivider.setVisibility(View.VISIBLE);
			holder.bottomDivider.setVisibility(View.VISIBLE);
		}

		final GiftItem giftItem = items.get(position);
		// The bottom separator sits inside this tag row, so when showTag is false it is hidden as
		// well, whatever the position check above set.
		if (giftItem.showTag) {
			holder.usageView.setText(giftItem.tagText);
			holder.usageRow.setVisibility(View.VISIBLE);
		} else {
			holder.usageRow.setVisibility(View.GONE);
		}

		// titleView is the text beside the fixed content label, so an item with no title hides
		// that whole label-and-text row.
		if (TextUtils.isEmpty(giftItem.title)) {
			holder.contentRow.setVisibility(View.GONE);
		} else {
			holder.contentRow.setVisibility(View.VISIBLE);
			holder.titleView.setText(giftItem.title);
		}

		// The copy button lives in this row, so an item without a code also has no copy button.
		if (TextUtils.isEmpty(giftItem.code)) {
			holder.codeRow.setVisibility(View.GONE);
		} else {
			holder.codeRow.setVisibility(View.VISIBLE);
			holder.contentView.setText(giftItem.code);
		}

		holder.nameView.setText(giftItem.name);
		// The description is parsed as HTML and shown in the grey right-hand text of the name row.
		holder.descView.setText(Html.fromHtml(giftItem.description));
		// A new listener is set on each bind so it captures this item's code and replaces the one
		// left by a recycled row.
		holder.copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The adapter's context must be an Activity, because this cast runs before
				// copyToClipboard's try block.
				if (copyToClipboard((Activity) context, giftItem.code)) {
					ToastUtil.show(context, "已复制到剪切板");
				} else {
					ToastUtil.show(context, "复制到剪切板失败");
				}

			}
		});

		return view;
	}

	/**
	 * Caches the child views of one row so that binding does not repeat findViewById.
	 */
	private class ViewHolder {
		public TextView usageView;
		public TextView nameView;
		public TextView descView;
		public TextView titleView;
		public TextView contentView;
		public Button copyButton;
		public View usageRow;
		private View contentRow;
		private View codeRow;
		private View topDivider;
		private View bottomDivider;

		/**
		 * Each id here must equal one set in createItemView and its helpers. For example, 10000004
		 * is set in createContentRow and 10000009 in createCodeRow. An id missing from the tree
		 * leaves its field null, and getView then fails on it.
		 */
		public void bindViews(View root) {
			usageView = (TextView) root.findViewById(10000001);
			nameView = (TextView) root.findViewById(10000002);
			descView = (TextView) root.findViewById(10000003);
			titleView = (TextView) root.findViewById(10000004);
			contentView = (TextView) root.findViewById(10000005);
			copyButton = (Button) root.findViewById(10000006);
			usageRow = root.findViewById(10000007);
			contentRow = root.findViewById(10000008);
			codeRow = root.findViewById(10000009);
			topDivider = root.findViewById(10000010);
			bottomDivider = root.findViewById(10000011);
		}
	}

	/**
	 * The row is a vertical stack: a top separator, then the tag block from createTitleView, then
	 * the body from createBodyView.
	 */
	private View createItemView(Context context) {
		AbsListView.LayoutParams params;
		LinearLayout root = new LinearLayout(context);
		// The root is added directly to the list, so it carries the list's AbsListView layout
		// params rather than LinearLayout ones.
		params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(params);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		View divider = new View(context);
		divider.setId(10000010);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 5));
		divider.setLayoutParams(lp);
		divider.setBackgroundColor(0xFFEEEEEE);
		root.addView(divider);

		root.addView(createTitleView(context));
		root.addView(createBodyView(context));

		return root;
	}

	/**
	 * Builds the tag block: a 5dp grey separator, a thin orange line and the tag text. All three
	 * are shown or hidden together through the container id.
	 */
	private View createTitleView(Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setId(10000007);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(lp);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.WHITE);

		View divider = new View(context);
		divider.setId(10000011);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(
				context, 5));
		divider.setLayoutParams(lp);
		divider.setBackgroundColor(0xFFEEEEEE);
		container.addView(divider);

		divider = new View(context);
		// The height of 2 is in raw pixels, not dip2px, so this line does not grow with screen
		// density.
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
		divider.setLayoutParams(lp);
		divider.setBackgroundColor(0XFFFEA313);
		container.addView(divider);

		TextView textView = new TextView(context);
		textView.setId(10000001);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				DisplayUtil.dip2px(context, 18));
		textView.setLayoutParams(lp);
		// The background comes from SkinManager by resource number, and the text is white on top
		// of it.
		SkinManager.getInstance(context).loadBackground(textView, 12583071);
		textView.setPadding(DisplayUtil.dip2px(context, 9), 0, DisplayUtil.dip2px(context, 9), 0);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		container.addView(textView);

		return container;
	}

	/**
	 * The body is indented 15dp on each side and 10dp from the top, and stacks the name, content
	 * and code rows in that order.
	 */
	private View createBodyView(Context context) {
		LinearLayout containor = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.leftMargin = DisplayUtil.dip2px(context, 15);
		lp.rightMargin = DisplayUtil.dip2px(context, 15);
		lp.topMargin = DisplayUtil.dip2px(context, 10);
		containor.setLayoutParams(lp);
		containor.setOrientation(LinearLayout.VERTICAL);
		containor.setBackgroundColor(Color.WHITE);
		containor.addView(createNameRow(context));
		containor.addView(createContentRow(context));
		containor.addView(createCodeRow(context));

		return containor;
	}

	/**
	 * Holds the name on the left, cut with an ellipsis past 180dp, and the description on the
	 * right.
	 */
	private View createNameRow(Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.HORIZONTAL);

		TextView leftText = new TextView(context);
		leftText.setId(10000002);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT;

		leftText.setLayoutParams(lp);
		leftText.setTextColor(0xFF333333);
		// scaleTextSize's result is applied as a dip size.
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 16));
		leftText.setSingleLine(true);
		leftText.setEllipsize(TextUtils.TruncateAt.END);
		leftText.setMaxWidth(DisplayUtil.dip2px(context, 180));
		container.addView(leftText);

		TextView rightText = new TextView(context);
		rightText.setId(10000003);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		// With wrap_content width and weight 1, the description takes all width the name leaves,
		// and its right gravity pushes its text to the far edge.
		lp.weight = 1;
		rightText.setLayoutParams(lp);
		rightText.setGravity(Gravity.RIGHT);
		rightText.setTextColor(0XFF999999);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));
		rightText.setSingleLine(true);
		container.addView(rightText);

		return container;
	}

	/**
	 * Builds a fixed label followed by the item's content text, which is cut to two lines with an
	 * ellipsis.
	 */
	private View createContentRow(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DisplayUtil.dip2px(context, 8);
		linearLayout.setLayoutParams(lp);
		// 0 is LinearLayout.HORIZONTAL, so the label and the content sit side by side.
		linearLayout.setOrientation(0);

		TextView titleText = new TextView(context);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP;
		titleText.setLayoutParams(lp);
		titleText.setTextColor(0XFF999999);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));
		titleText.setText("礼包内容：");
		linearLayout.addView(titleText);

		TextView contentText = new TextView(context);
		contentText.setId(10000004);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		contentText.setLayoutParams(lp);
		contentText.setMaxLines(2);
		contentText.setEllipsize(TextUtils.TruncateAt.END);
		contentText.setTextColor(0XFF999999);
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));
		linearLayout.addView(contentText);

		// getView hides or shows this whole row through this id, label included.
		linearLayout.setId(10000008);
		return linearLayout;
	}

	/**
	 * Builds a fixed label, the code text and a 70x35dp copy button. The code text's weight of 1
	 * takes the width between them, with 5dp margins on each side.
	 */
	private View createCodeRow(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DisplayUtil.dip2px(context, 12.5f);
		lp.bottomMargin = DisplayUtil.dip2px(context, 10f);
		linearLayout.setLayoutParams(lp);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView titleText = new TextView(context);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		titleText.setLayoutParams(lp);
		titleText.setTextColor(0XFF999999);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleText.setText("激活码");
		linearLayout.addView(titleText);

		TextView keyText = new TextView(context);
		keyText.setId(10000005);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.leftMargin = DisplayUtil.dip2px(context, 5);
		lp.rightMargin = DisplayUtil.dip2px(context, 5);

		keyText.setLayoutParams(lp);
		keyText.setGravity(Gravity.CENTER_VERTICAL);
		keyText.setTextColor(0XFF999999);
		keyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// The 35dp minimum height matches the button, so a one-line code stays level with it.
		keyText.setMinHeight(DisplayUtil.dip2px(context, 35));
		keyText.setMaxLines(2);
		keyText.setEllipsize(TextUtils.TruncateAt.END);

		SkinManager.getInstance(context).loadBackground(keyText, 12583073);

		linearLayout.addView(keyText);

		Button copyBtn = new Button(context);
		copyBtn.setId(10000006);
		lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 70), DisplayUtil.dip2px(context, 35));
		lp.gravity = Gravity.CENTER_VERTICAL;
		copyBtn.setLayoutParams(lp);
		copyBtn.setGravity(Gravity.CENTER);
		copyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 16));
		copyBtn.setTextColor(Color.WHITE);
		copyBtn.setText("复制");
		// SkinManager assigns the button's state backgrounds from three resource numbers.
		SkinManager
				.getInstance(context)
				.setStateBackground(copyBtn, 12583069,
						12583070,
						12583070);
		linearLayout.addView(copyBtn);

		linearLayout.setId(10000009);
		return linearLayout;
	}

	@SuppressLint("NewApi")
	private boolean copyToClipboard(Activity activity, String toString) {
		try {
			// From API 11 the android.content ClipboardManager is used; older systems get the
			// android.text one. The NewApi suppression covers the branch that only runs on 11 and
			// above.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(toString);
			} else {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) (activity
						.getSystemService(Context.CLIPBOARD_SERVICE));
				clipboard.setText(toString);
			}
		} catch (Throwable e) {
			SupportLogger.error(TAG, "send to clipboard error!", e);
			return false;
		}
		return true;
	}

	/**
	 * Log tag that copyToClipboard passes to SupportLogger.
	 */
	private static final String TAG = "GiftListAdapter";
}
