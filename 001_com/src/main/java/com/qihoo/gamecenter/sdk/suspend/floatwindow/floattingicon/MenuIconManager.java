package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.suspend.core.FloatManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMenu;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.model.FloatingIconItem;
import com.qihoo.gamecenter.sdk.suspend.preference.FloatPreferences;
import com.qihoo.gamecenter.sdk.suspend.request.model.FloatMenuItemInfo;
import com.qihoo.gamecenter.sdk.suspend.resource.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of menu entries that opens beside the float icon. The menu window spans the icon too:
 * entries sit on the side away from the screen edge, and a tap on the part over the icon goes to
 * the icon. With more entries than slots, the first slot is "more" and the rest go to the more
 * menu.
 */
public class MenuIconManager extends FrameLayout {
	/** Entry slots of one row, "more" included. */
	static final int MAX_SLOTS = 5;
	/**
	 * Duration of both the opening and the closing animation.
	 */
	private static final long ANIMATION_MS = 250L;
	private static final int[] SLOT_IDS = {ViewIds.menuItem1, ViewIds.menuItem2, ViewIds.menuItem3,
			ViewIds.menuItem4, ViewIds.menuItem5};

	protected FloatingIconManager iconManager;
	protected final LinearLayout itemRow;
	protected final View iconArea;
	protected final List<View> itemViews = new ArrayList<View>();
	private int aniType = 11;
	/**
	 * Kept from open so the close slides back to the same side and the close-finished queries can
	 * tell which side.
	 */
	private boolean openedFromRight = false;
	/**
	 * Makes updateCloseAnimation start only once per close; open and hideMenu reset it.
	 */
	private boolean closing = false;
	private boolean closeFinished = false;
	private int iconWidth = 0;

	public MenuIconManager(Context context) {
		super(context);
		itemRow = new LinearLayout(context);
		itemRow.setOrientation(LinearLayout.HORIZONTAL);
		// Black with alpha 0xCC, about 80% opaque (204 of 255).
		itemRow.setBackgroundColor(0xCC000000);
		addView(itemRow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		iconArea = new View(context);
		iconArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != iconManager) {
					iconManager.onIconClick();
				}
			}
		});
		// Width stays 0 until open sizes it with the width given to measureMenuWidth.
		addView(iconArea, new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Fills the row from items (FloatingIconItem). moreItem is shown first when the items do not
	 * fit; tapping it goes to moreListener, tapping an entry to itemListener.
	 */
	public void init(FloatingIconManager manager, List items, FloatingIconItem moreItem,
			FloatingIconListener itemListener, FloatingIconListener moreListener) {
		this.iconManager = manager;
		// Both are cleared so a repeated init leaves no views of earlier items.
		itemRow.removeAllViews();
		itemViews.clear();
		if (null == items) {
			return;
		}
		int slot = 0;
		int shown = items.size();
		// With 7 items and a more item: "more" takes slot 0, items 0 to 3 take slots 1 to 4, items
		// 4 to 6 are left off the row. Exactly 5 items fit with no "more".
		if (items.size() > MAX_SLOTS && null != moreItem) {
			addItem(moreItem, ViewIds.moreMenuItem, moreListener);
			slot++;
			shown = MAX_SLOTS - 1;
		}
		// slot < MAX_SLOTS keeps the SLOT_IDS index within 0 to 4, so without a more item only the
		// first 5 items show.
		for (int i = 0; i < shown && slot < MAX_SLOTS; i++, slot++) {
			addItem((FloatingIconItem) items.get(i), SLOT_IDS[slot], itemListener);
		}
	}

	protected void addItem(final FloatingIconItem item, int id, final FloatingIconListener listener) {
		View view = createItemView(getContext(), item);
		view.setId(id);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onMenuClick(item);
				}
			}
		});
		itemViews.add(view);
		itemRow.addView(view);
	}

	/**
	 * Width the entries need: one square cell of the icon's height each. iconWidth is kept to
	 * leave room for the icon.
	 */
	public int measureMenuWidth(int iconHeight, int iconWidth) {
		// Used by open to size iconArea, so this must run before open.
		this.iconWidth = iconWidth;
		int count = itemViews.size();
		for (View view : itemViews) {
			view.setLayoutParams(new LinearLayout.LayoutParams(iconHeight, LayoutParams.MATCH_PARENT));
		}
		// 4 entries at an icon height of 75 px need 300 px.
		return count * iconHeight;
	}

	public void setAniType(int aniType) {
		this.aniType = aniType;
	}

	public void openFromLeft() {
		open(false);
	}

	public void openFromRight() {
		open(true);
	}

	private void open(boolean fromRight) {
		openedFromRight = fromRight;
		closing = false;
		closeFinished = false;
		// The icon sits at the near end of the window; the entries follow it.
		FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, fromRight ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT);
		itemRow.setLayoutParams(rowParams);
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconWidth,
				LayoutParams.MATCH_PARENT, fromRight ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
		iconArea.setLayoutParams(iconParams);
		setVisibility(View.VISIBLE);
		refreshRedPoint();
		itemRow.clearAnimation();
		// Slides in one row width from the icon's side (1.0 from the right, -1.0 from the left)
		// while fading in.
		itemRow.startAnimation(buildAnimation(fromRight ? 1.0f : -1.0f, 0.0f, 0.0f, 1.0f, null));
	}

	/**
	 * Called on every timer tick while the menu closes; starts the closing animation once.
	 */
	public void updateCloseAnimation() {
		if (closing) {
			return;
		}
		closing = true;
		closeFinished = false;
		itemRow.clearAnimation();
		// The reverse of open: slides back toward the side it opened from while fading out.
		itemRow.startAnimation(buildAnimation(0.0f, openedFromRight ? 1.0f : -1.0f, 1.0f, 0.0f,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Only set here, when the closing animation runs to its end.
						closeFinished = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				}));
	}

	public boolean isLeftCloseFinished() {
		// True only after a finished close of a menu opened from the left.
		return closeFinished && !openedFromRight;
	}

	public boolean isRightCloseFinished() {
		return closeFinished && openedFromRight;
	}

	public void hideMenu() {
		// Stops any running animation and resets the close state, so the next updateCloseAnimation
		// starts afresh.
		itemRow.clearAnimation();
		closing = false;
		closeFinished = false;
		setVisibility(View.GONE);
	}

	/**
	 * Shows the dot of the personal-center entry while its message state is set.
	 */
	public void refreshRedPoint() {
		boolean hasMessage = FloatPreferences.getPersonalPoint(getContext(),
				FloatManager.getInstance().getStateKey());
		for (View view : itemViews) {
			Object tag = view.getTag();
			// The tag is the item set by createItemView; only the entry keyed "float_personal" can
			// show a dot.
			boolean personal = tag instanceof FloatingIconItem
					&& ((FloatingIconItem) tag).data instanceof FloatMenuItemInfo
					&& "float_personal".equals(((FloatMenuItemInfo) ((FloatingIconItem) tag).data).getItemKey());
			View dot = view.findViewById(ViewIds.redPointView);
			if (null != dot) {
				dot.setVisibility(personal && hasMessage ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * Hides every dot and marks the message state as seen.
	 */
	public void clearRedPoint() {
		for (View view : itemViews) {
			View dot = view.findViewById(ViewIds.redPointView);
			if (null != dot) {
				dot.setVisibility(View.INVISIBLE);
			}
		}
		// Stores false for the current state key, so refreshRedPoint keeps the dot hidden until
		// the state is set again.
		FloatPreferences.setPersonalPoint(getContext(), FloatManager.getInstance().getStateKey(), false);
	}

	private Animation buildAnimation(float fromX, float toX, float fromAlpha, float toAlpha,
			Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		// Offsets are relative to the row's own width: 1.0 is one full row width; y never moves.
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(ANIMATION_MS);
		// Keeps the end state after the animation, so a closed row stays off to the side and
		// transparent.
		set.setFillAfter(true);
		if (null != listener) {
			set.setAnimationListener(listener);
		}
		return set;
	}

	/**
	 * Builds the cell of one entry: icon, dot and label. The "more" entry shows only its title.
	 */
	protected static View createItemView(Context context, FloatingIconItem item) {
		GameunionFloatingIconMenu.ItemView view = new GameunionFloatingIconMenu.ItemView(context);
		view.setTag(item);
		ImageView icon = (ImageView) view.findViewById(ViewIds.imageIconView);
		TextView text = (TextView) view.findViewById(ViewIds.imageIconText);
		if (item.isMore) {
			icon.setVisibility(View.GONE);
			text.setText(item.title);
		} else {
			icon.setImageDrawable(DrawableManager.getInstance(context).getDrawable(item.icon));
			// The title is used only when the label is null; an empty label is still shown.
			text.setText(null != item.label ? item.label : item.title);
		}
		return view;
	}
}
