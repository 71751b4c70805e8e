package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

/**
 * 支付模块的资源加载类：按资源ID从资源包读取图片，设置给控件的背景、图片或状态背景。
 * 对 ImageView 使用带 ImageView 参数的方法时设置的是图片，按 View 传入时设置的是背景。
 */
public class PayResources {
	/**
	 * Created on the first call that has a non-null context. The application context from that
	 * first call is kept for all later calls.
	 */
	private static PayResources instance = null;
	private static Context appContext;

	private PayResources() {
	}

	public static PayResources getInstance(Context context) {
		// A null context returns null even when the instance already exists, so callers must check
		// the result.
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new PayResources();
			// The application context is kept so the singleton never holds on to an Activity.
			appContext = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * 资源ID为0时返回null
	 */
	public Drawable getDrawable(int resId) {
		// Id 0 means no resource. Setting a null drawable clears the view's background or image.
		if (resId == 0) {
			return null;
		}
		return DrawableFactory.loadDrawable(appContext, "", resId);
	}

	/**
	 * 状态图：按下、选中、聚焦时为 pressed，不可用时为 disabled，其余为 normal
	 */
	public Drawable getSelectorDrawable(int normal, int pressed, int disabled) {
		return getSelectorDrawable(getDrawable(normal), getDrawable(pressed), getDrawable(disabled));
	}

	public Drawable getSelectorDrawable(Drawable normal, Drawable pressed, Drawable disabled) {
		// A StateListDrawable uses the first matching entry, so order matters. Pressed, checked,
		// selected and focused show the pressed image only while enabled, and the disabled entry
		// is reached only when the view is not enabled.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		states.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, pressed);
		states.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled }, pressed);
		states.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, pressed);
		states.addState(new int[] { android.R.attr.state_enabled }, normal);
		states.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		// The empty state set matches anything and acts as the fallback to normal.
		states.addState(new int[] {}, normal);
		return states;
	}

	// ---- 单一背景 ----

	public void setBackground(View view, int resId) {
		if (view == null) {
			return;
		}
		// Load or set errors are logged instead of thrown, so a bad resource leaves the view
		// unchanged.
		try {
			view.setBackgroundDrawable(getDrawable(resId));
		} catch (Exception e) {
			PayLogger.error("PayResources", e.toString());
		}
	}

	/**
	 * 带附加状态资源时按 (normal, pressed, disabled) 设置状态背景，没有附加资源时为单一背景
	 */
	public void setBackground(View view, int resId, int... stateIds) {
		// With no extra ids this is a single background, not a selector.
		if (stateIds == null || stateIds.length == 0) {
			setBackground(view, resId);
			return;
		}
		// A single extra id serves as both pressed and disabled. For example, (v, a, b) gives
		// normal a, pressed b, disabled b, while (v, a, b, c) gives disabled c. Ids past the third
		// are ignored.
		setStateBackground(view, resId, stateIds[0], stateIds.length > 1 ? stateIds[1] : stateIds[0]);
	}

	public void setViewBackground(View view, int resId) {
		setBackground(view, resId);
	}

	public void setBackgroundRes(View view, int resId) {
		setBackground(view, resId);
	}

	public void applyBackground(View view, int resId) {
		setBackground(view, resId);
	}

	public void applyBackground(View view, int resId, int... stateIds) {
		setBackground(view, resId, stateIds);
	}

	public void applyDrawable(View view, int resId) {
		setBackground(view, resId);
	}

	public void applyDrawable(View view, int resId, int... stateIds) {
		setBackground(view, resId, stateIds);
	}

	public void applyTheme(View view, int resId) {
		setBackground(view, resId);
	}

	public void setDrawable(View view, int resId) {
		setBackground(view, resId);
	}

	/**
	 * Overloads are chosen by the static type. An ImageView passed as a View gets a background
	 * here, not an image.
	 */
	public void setIcon(View view, int resId) {
		setBackground(view, resId);
	}

	// ---- 图片 ----

	public void setImageRes(ImageView view, int resId) {
		if (view == null) {
			return;
		}
		try {
			view.setImageDrawable(getDrawable(resId));
		} catch (Exception e) {
			PayLogger.error("PayResources", e.toString());
		}
	}

	public void applyImage(ImageView view, int resId) {
		setImageRes(view, resId);
	}

	public void applyDrawable(ImageView view, int resId) {
		setImageRes(view, resId);
	}

	public void setDrawable(ImageView view, int resId) {
		setImageRes(view, resId);
	}

	public void setIcon(ImageView view, int resId) {
		setImageRes(view, resId);
	}

	public void setStateImages(ImageView view, int normal, int pressed, int disabled) {
		if (view == null) {
			return;
		}
		view.setImageDrawable(getSelectorDrawable(normal, pressed, disabled));
	}

	public void setStateDrawable(ImageView view, int normal, int pressed, int disabled) {
		setStateImages(view, normal, pressed, disabled);
	}

	// ---- 状态背景 ----

	public void setStateBackground(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, getDrawable(normal), getDrawable(pressed), getDrawable(disabled));
	}

	public void setStateBackground(View view, Drawable normal, Drawable pressed, Drawable disabled) {
		if (view == null) {
			return;
		}
		try {
			view.setBackgroundDrawable(getSelectorDrawable(normal, pressed, disabled));
		} catch (Exception e) {
			PayLogger.error("PayResources", e.toString());
		}
	}

	public void setStateDrawables(View view, Drawable normal, Drawable pressed, Drawable disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	public void setStateDrawables(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	public void setStateDrawable(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	public void applyBackground(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	public void applyDrawable(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	public void applyTheme(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	public void setBackgroundRes(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	public void setIcon(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	public void setSelectorImage(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	public void styleButton(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	public void setButtonBackground(View view, int normal, int pressed, int disabled) {
		setStateBackground(view, normal, pressed, disabled);
	}

	// ---- 颜色背景 ----

	/**
	 * 按颜色设置状态背景：按下时 pressedColor，不可用时 disabledColor，其余 normalColor
	 */
	public void setPressedBackground(View view, int normalColor, int pressedColor, int disabledColor) {
		// Checked, selected and focused also show pressedColor, because they share the pressed
		// slot of the selector.
		setStateBackground(view, new ColorDrawable(normalColor), new ColorDrawable(pressedColor),
				new ColorDrawable(disabledColor));
	}

	/**
	 * 填充色加1像素边框，按下时边框为 pressedBorderColor
	 */
	public void setBorderBackground(View view, int fillColor, int borderColor, int pressedBorderColor) {
		// The disabled state keeps the normal border. Only pressed, checked, selected and focused
		// use pressedBorderColor.
		setStateBackground(view, createBorder(fillColor, borderColor), createBorder(fillColor, pressedBorderColor),
				createBorder(fillColor, borderColor));
	}

	private Drawable createBorder(int fillColor, int borderColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		// The stroke width is 1 pixel, not 1 dp, so it looks thinner on dense screens.
		drawable.setStroke(1, borderColor);
		return drawable;
	}

	// ---- TextView 四周图片 ----

	public void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
		if (view == null) {
			return;
		}
		try {
			// Each drawable is sized to its own intrinsic bounds. An id of 0 leaves that side
			// empty.
			view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(left), getDrawable(top), getDrawable(right),
					getDrawable(bottom));
		} catch (Exception e) {
			PayLogger.error("PayResources", e.toString());
		}
	}

	public void applyTextDrawables(TextView view, int left, int top, int right, int bottom) {
		setCompoundDrawables(view, left, top, right, bottom);
	}
}
