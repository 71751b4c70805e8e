package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuIconManager;
import com.qihoo.gamecenter.sdk.suspend.resource.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

/**
 * The float menu window, holding one MenuIconManager (iconListViewMenu).
 */
public class GameunionFloatingIconMenu extends FrameLayout {

	public GameunionFloatingIconMenu(Context context) {
		super(context);
		setId(ViewIds.layoutFloatingMenu);
		MenuIconManager manager = new MenuIconManager(context);
		// The main and more menus give their managers the same id, so a lookup by this id finds
		// the manager inside the window it starts from.
		manager.setId(ViewIds.iconListViewMenu);
		addView(manager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The cell of one menu entry (floatingItemLayout): its icon, a dot for new messages at the
	 * icon's top right, and its label below.
	 */
	public static class ItemView extends LinearLayout {

		public ItemView(Context context) {
			super(context);
			setId(ViewIds.floatingItemLayout);
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER);
			float density = context.getResources().getDisplayMetrics().density;
			// 26 dp in pixels, rounded to nearest; at density 2 this is 52 px.
			int iconSize = (int) (26 * density + 0.5f);

			FrameLayout iconFrame = new FrameLayout(context);
			ImageView icon = new ImageView(context);
			icon.setId(ViewIds.imageIconView);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
			// 8 dp in pixels; at density 2 this is 16 px.
			int dotSize = (int) (8 * density + 0.5f);
			ImageView dot = new ImageView(context);
			dot.setId(ViewIds.redPointView);
			dot.setImageDrawable(DrawableManager.getInstance(context).getDrawable(67108982));
			dot.setVisibility(View.INVISIBLE);
			// The frame wraps the icon, so the top right corner of the frame is the icon's corner.
			iconFrame.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.RIGHT | Gravity.TOP));
			addView(iconFrame, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			TextView text = new TextView(context);
			text.setId(ViewIds.imageIconText);
			text.setTextColor(Color.WHITE);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			text.setGravity(Gravity.CENTER);
			// One line keeps every cell the same height.
			text.setSingleLine(true);
			addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
