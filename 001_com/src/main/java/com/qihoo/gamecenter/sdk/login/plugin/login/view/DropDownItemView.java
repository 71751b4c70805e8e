package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;

/**
 * One row of the login screen's account list: the account name, and a button that asks to take
 * the account off the list.
 */
public class DropDownItemView extends LinearLayout {
	/** the row's height in dp */
	private static final float ITEM_HEIGHT_DP = 40.0F;

	/**
	 * Hears that the user asked to remove an account from the list.
	 */
	public interface RemoveListener {
		void onRemoveUser(String userName);
	}

	private final TextView nameText;
	private String userName;
	private RemoveListener listener;

	public DropDownItemView(Context context, RemoveListener removeListener) {
		super(context);
		this.listener = removeListener;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// AbsListView parameters, because the row is a list item: full width and 40 dp high.
		setLayoutParams(new android.widget.AbsListView.LayoutParams(-1, getItemHeight(context)));
		int padding = RequestParams.dipToPx(context, 10.0F);
		// 10 dp on the left and half that (5 dp) on the right, next to the remove button's own 8
		// dp padding.
		setPadding(padding, 0, padding / 2, 0);

		nameText = new TextView(context);
		nameText.setSingleLine(true);
		nameText.setTextColor(0xff000000);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
		// Width 0 with weight 1: the name takes the room the 36 dp button leaves, on a single
		// line.
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, -2);
		nameParams.weight = 1.0F;
		addView(nameText, nameParams);

		ImageView removeButton = new ImageView(context);
		int buttonPadding = RequestParams.dipToPx(context, 8.0F);
		removeButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		DrawableLoader.getInstance(context).loadImageView(removeButton, 1073741836);
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing until setUserName has given the row a name, or when there is
				// no listener.
				if (null != listener && null != userName) {
					listener.onRemoveUser(userName);
				}
			}
		});
		int buttonSize = RequestParams.dipToPx(context, 36.0F);
		addView(removeButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
	}

	public void setUserName(String name) {
		// The remove button reports this name, so it must be set before a tap.
		this.userName = name;
		nameText.setText(name);
	}

	public String getUserName() {
		return userName;
	}

	/** the height of a row, in pixels */
	public static int getItemHeight(Context context) {
		// Matches the height the row sets on itself, so a list can size its rows from it.
		return RequestParams.dipToPx(context, ITEM_HEIGHT_DP);
	}
}
