/*
 * Builds a vertical grid of tappable amount cells from a string array and tracks which one is
 * selected. Each entry is a whole number in hundredths of the displayed unit and is shown divided
 * by 100 with the unit appended, while an entry equal to "其他" becomes a numeric input field
 * instead. Taps on any cell go through onClick, which restyles the old and new selection, clears
 * or opens the input field, and passes the cell's tag to the amount listener. getSelectedAmount
 * reads the selection back in hundredths, scaling typed input by 100. setUnit has to be called
 * before setDataArray because labels are built once, and a null unit is appended as the text
 * "null".
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 充值金额选择器
 */
public class PayAmountSelectorGrid extends LinearLayout implements View.OnClickListener {

	public interface OnAmountSelectedListener {
		public void onAmountSelected(String amount);
	}

	private OnAmountSelectedListener amountListener;

	private PayActionListener editDoneListener;
	private Context context;
	/**
	 * Current selection: an amount TextView tagged with its raw entry, or the custom EditText
	 * tagged "other"; null until a default match or a click sets it.
	 */
	private View selectedView;
	private GradientDrawable normalBackground;
	private GradientDrawable selectedBackground;
	/**
	 * Set inside createCustomInput, so it is the same object as customInputForOther and always
	 * refers to the most recently created input field.
	 */
	private EditText customInput;
	private EditText customInputForOther;
	/**
	 * Mirrors the custom field's text through its TextWatcher, in whole displayed units and at
	 * most five digits.
	 */
	private String customAmount;
	private String unit = null;

	public PayAmountSelectorGrid(Context context) {
		super(context);
		this.context = context;

		selectedBackground = createBackground(true);
		normalBackground = createBackground(false);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setOnAmountSelectedListener(OnAmountSelectedListener listener) {
		this.amountListener = listener;
	}

	/**
	 * @param selectedAmount 默认选中的充值金额，单位分
	 */
	public void setDataArray(String[] array, String selectedAmount, int numColumns) {
	    // Row count, rounded up. For example, 7 items in 3 columns gives 3 rows. Exactly six items
	    // are forced to 2 rows.
	    int nColumnsWidth = (array.length + numColumns - 1) / numColumns;
		if(array.length == 6){
			nColumnsWidth = 2;
		}
		int index = 0;
		// Every cell, amount or input, is given the same fixed 85dp width.
		int width = DisplayUtil.dip2px(context, 85);
		for (int i = 0; i < nColumnsWidth; i++) {
		    LinearLayout row = createRow();
			for (int j = 0; j < numColumns; j++) {
			    TextView tv = null;
				// The "其他" entry produces the input field and leaves tv null.
				if(array[index].equals("其他")){
				    customInputForOther = createCustomInput();
				    customInputForOther.getLayoutParams().width = width;
					row.addView(customInputForOther);
				} else {
					tv = createAmountView(array[index]);
		            tv.getLayoutParams().width = width;
					row.addView(tv);
				}
				
				// selectedAmount is compared with the raw entry, so "1000" selects the cell
				// labelled "10" plus the unit.
				if (array[index].equals(selectedAmount)) {
					selectedView = tv;
					selectedView.setBackgroundDrawable(createStateBackground(true));
					((TextView) selectedView).setTextColor(Color.WHITE);
				}
				PayLogger.log("PayAmountSelectorGrid", 
						"row:" + i + "  col:" + j + "  " + array[index]);
				index++;
				// Stops the inner loop once the array is used up, so the last row can be short: 7
				// entries in 3 columns give rows of 3, 3 and 1.
				if (index >= array.length) {
					break;
				}
			}
			addView(row);
		}
	}
	
	public void setPayAmountDataArray(String[] array) {
		// Three columns, with the "1000" entry (10 units) preselected if it is present.
		setDataArray(array, "1000", 3);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Returns the raw tag: the amount entry for a fixed cell or "other" for the input field.
	 */
	public String getSelectedTag() {
		if (selectedView == null) {
			return null;
		}
		return (String) selectedView.getTag();
	}

	/**
	 * Returns hundredths: a fixed cell's tag is parsed as is ("5000" gives 5000), while typed text
	 * "25" gives 2500. No selection, or an empty field, gives 0. The five-digit limit caps this at
	 * 99999 * 100 = 9999900, which fits in an int.
	 */
	public int getSelectedAmount() {
		if (selectedView == null) {
			return 0;
		}
		String str = selectedView.getTag().toString();
		if (str.equals("other")) {
			int amount = TextUtils.isEmpty(customAmount) ? 0 : Integer
					.parseInt(customAmount) * 100;
			return amount;
		}
		return Integer.parseInt(str);
	}

	@Override
	public void onClick(View v) {
		// The old selection is restyled only if one exists; the listener below fires either way.
		// The custom field keeps the state background from PayResources, so only TextView
		// cells are restyled here.
		if (selectedView != null && !selectedView.getTag().toString().equals("other")) {
			selectedView.setBackgroundDrawable(createStateBackground(false));
			((TextView) selectedView).setTextColor(0xFF333333);
		}
		
		// A fixed cell becomes the selection, and the input field is emptied and the keyboard
		// hidden so a stale typed amount does not linger.
		if (!v.getTag().toString().equals("other")) {
			selectedView = (TextView) v;
			selectedView.setBackgroundDrawable(createStateBackground(true));
			((TextView) selectedView).setTextColor(0xFFFFFFFF);
			clearCustomInput();
		} else {
			// The field is created non-focusable so the first tap arrives here as a click; it only
			// becomes focusable now, then takes focus and shows the keyboard.
			selectedView = (EditText) v;
			((EditText) selectedView).setFocusableInTouchMode(true);
			((EditText) selectedView).setFocusable(true);
			((EditText) selectedView).requestFocus();
			showCustomInput();
		}
		// The listener receives the amount entry, or "other" for the input field, with no amount.
		if (amountListener != null)
			amountListener.onAmountSelected((String) v.getTag());
	}

	/**
	 * Each row is a horizontal strip 40dp tall.
	 */
	private LinearLayout createRow() {
		LinearLayout row = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(context, 40));
		row.setLayoutParams(params);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(Color.TRANSPARENT);
		return row;
	}

	private TextView createAmountView(String array) {
		int margall = DisplayUtil.dip2px(context, 2);
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(context, 36));
		params.bottomMargin = margall;
		params.rightMargin = margall;
		params.topMargin = margall;
		params.leftMargin = margall;
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 16));
		// Integer division drops any remainder, so "1050" is shown as "10" plus the unit. A
		// non-numeric entry throws NumberFormatException here.
		int amount = Integer.parseInt(array)/ 100;
		tv.setText(amount + unit);
		tv.setBackgroundDrawable(createStateBackground(false));
		tv.setTextColor(0xFF333333);
		// The tag keeps the unscaled entry so getSelectedAmount can return it unchanged.
		tv.setTag(array);
		tv.setOnClickListener(this);
		return tv;
	}

	private EditText createCustomInput() {
		int margall = DisplayUtil.dip2px(context, 2);
		customInput = new EditText(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(context, 36));
		params.bottomMargin = margall;
		params.rightMargin = margall;
		params.topMargin = margall;
		params.leftMargin = margall;
	    customInput.setLayoutParams(params);
		PayResources.getInstance(context).setStateBackground(customInput, 
				0xC0000057, 0xC0000030, 0xC0000056);
		customInput.setGravity(Gravity.CENTER);
		customInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14));
		customInput.setSingleLine();
		customInput.setHint("其他");
		customInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Limits typed input to five digits.
		int maxLength = 5;
		InputFilter filter = new InputFilter.LengthFilter(maxLength);
		customInput.setFilters(new InputFilter[] { filter });
		// Starts non-focusable so taps reach onClick instead of opening the keyboard directly.
		customInput.setFocusableInTouchMode(false);
		customInput.setFocusable(false);
		customInput.setTextColor(0xFF222222);
		customInput.setTag("other");
		customInput.setOnClickListener(this);

		customInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// On Done or an unspecified action with non-empty text, reports 65291 to
						// editDoneListener. With a key event, only ACTION_UP goes on; other
						// actions are consumed so a key press reports once. Empty text returns
						// false, leaving default handling in place.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
							String input = customInput.getText().toString();
							if (!TextUtils.isEmpty(input)) {
								if (event != null) {
									if (event.getAction() != KeyEvent.ACTION_UP)
										return true;
								}

								if (editDoneListener != null)
									editDoneListener.onAction(65291, v);
								return true;
							}
							return false;
						}
						return false;
					}
				});

		customInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps customAmount in step with every edit, including the reset done by
				// clearCustomInput.
				customAmount = s.toString();
			}
		});

		return customInput;
	}
	
	public void setEditViewDoneListener(PayActionListener listener) {
		editDoneListener = listener;
	}

	/**
	 * Plain rounded rectangle with a 1px gray border, solid orange when selected and a
	 * white-to-light-gray gradient otherwise.
	 */
	private GradientDrawable createBackground(boolean selected) {
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, selected ? new int[] {
						0xFFFB6A00, 0xFFFB6A00 } : new int[] { 0xFFFFFFFF,
						0xFFF6F6F6 });
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(DisplayUtil.dip2px(context, 4));
		drawable.setStroke(1, 0xFFCCCCCC);
		return drawable;
	}

	/**
	 * StateListDrawable uses the first entry whose states all match, in the order added, so
	 * pressed or focused enabled cells get the checked look before the plain enabled entry. The
	 * wildcard entry covers every remaining state, such as disabled.
	 */
	private Drawable createStateBackground(boolean selected) {
		GradientDrawable normal = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, selected ? new int[] {
						0xFFFB6A00, 0xFFFB6A00 } : new int[] { 0xFFFFFFFF,
						0xFFF6F6F6 });
		normal.setShape(GradientDrawable.RECTANGLE);
		normal.setCornerRadius(DisplayUtil.dip2px(context, 4));
		normal.setStroke(1, 0xFFCCCCCC);
		GradientDrawable checked = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, selected ? new int[] {
						0xFFF16A18, 0xFFF16A18 } : new int[] { 0xFFF6F6F6,
						0xFFF8F8F8 });
		checked.setShape(GradientDrawable.RECTANGLE);
		checked.setCornerRadius(DisplayUtil.dip2px(context, 4));
		checked.setStroke(1, 0xFFCCCCCC);
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(
				new int[] { android.R.attr.state_pressed,
						android.R.attr.state_enabled }, checked);
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, checked);
		stateListDrawable.addState(
				new int[] { android.R.attr.state_enabled },
				normal);
		stateListDrawable.addState(
				new int[] { android.R.attr.state_focused }, checked);
		stateListDrawable.addState(StateSet.WILD_CARD, checked);
		return stateListDrawable;
	}

	/**
	 * Empties the field, which also resets customAmount through the watcher, then makes it
	 * non-focusable again so the next tap is a click, and hides the keyboard.
	 */
	public void clearCustomInput() {
		if (customInput != null) {
			if (!customInput.getText().toString().equals("")) {
				customInput.setText("");
			}
			customInput.setFocusableInTouchMode(false);
			customInput.setFocusable(false);
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(customInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showCustomInput() {
		if (customInput != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.showSoftInput(customInput, 0);
			
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Replaces the parent's height limit with an AT_MOST bound of Integer.MAX_VALUE >> 2,
		// which still fits the measure-spec size bits, so every row is measured at full height.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
