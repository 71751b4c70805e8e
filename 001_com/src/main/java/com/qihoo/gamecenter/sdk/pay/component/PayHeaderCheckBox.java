/*
 * Draws a custom check box as an icon followed by a label in a horizontal row, picking one of four
 * icons from the checked and enabled flags. Both flags start true, but no icon is drawn until
 * setChecked or setEnabled first calls refreshIcon. A tap toggles checked, redraws the icon, then
 * runs the listener set through setOnCheckListener, unless the box is disabled.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class PayHeaderCheckBox extends LinearLayout {
    private PayResources resLoader;
    private ImageView iconView;
    private TextView textView;
    /**
     * Resource ids for the four checked/enabled combinations, chosen in refreshIcon.
     */
    private int uncheckedEnabledIcon = 1073741885;
    private int uncheckedDisabledIcon = 1073741884;
    private int checkedEnabledIcon = 1073741883;
    private int checkedDisabledIcon = 1073741882;
    private boolean checked = true;
    private boolean enabled = true;
    private OnClickListener checkListener;

    public PayHeaderCheckBox(Context context) {
        super(context);
        initView();
    }

    public void setText(CharSequence text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
    }

    public void setTextSize(float size) {
        if (textView == null) {
            return;
        }
        textView.setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        if (textView == null) {
            return;
        }
        textView.setTextSize(unit, size);
    }

    public void setTextColor(ColorStateList colors) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(colors);
    }

    public void setTextColor(int color) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(color);
    }

    /**
     * Changes state without calling the check listener; only taps notify it.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshIcon();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Does not call super, so the view itself stays clickable. Disabling works through the flag
     * that the click handler checks, and through the text view's enabled state, which selects its
     * color.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refreshIcon();
    }

    public void setOnCheckListener(OnClickListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * With no context or resource loader it returns before creating the child views, leaving
     * iconView and textView null; the setters and refreshIcon check for that and do nothing.
     */
    protected void initView() {
        setOrientation(HORIZONTAL);
        Context context = getContext();
        if (context == null) {
            return;
        }
        resLoader = PayResources.getInstance(context);
        if (resLoader == null) {
            return;
        }

        int iconSize = DisplayUtil.dpToPx(context, 18);
        LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
        iconLp.gravity = Gravity.CENTER_VERTICAL;
        iconLp.rightMargin = DisplayUtil.dpToPx(context, 5);
        iconView = new ImageView(context);
        iconView.setLayoutParams(iconLp);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iconView);

        LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textLp.gravity = Gravity.CENTER_VERTICAL;
        textView = new TextView(context);
        textView.setLayoutParams(textLp);
        addView(textView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enabled) {
                    return;
                }
                // Flips and redraws before calling the listener, so the listener reads the new
                // state from isChecked.
                checked = !checked;
                refreshIcon();
                if (checkListener != null) {
                    checkListener.onClick(v);
                }
            }
        });
    }

    /**
     * Example: checked and disabled picks checkedDisabledIcon, while unchecked and enabled keeps
     * the default uncheckedEnabledIcon.
     */
    protected void refreshIcon() {
        if (iconView == null || textView == null) {
            return;
        }
        int icon = uncheckedEnabledIcon;
        if (checked) {
            if (enabled) {
                icon = checkedEnabledIcon;
            } else {
                icon = checkedDisabledIcon;
            }
        } else {
            if (enabled) {
                icon = uncheckedEnabledIcon;
            } else {
                icon = uncheckedDisabledIcon;
            }
        }
        resLoader.applyDrawable(iconView, icon);
        textView.setEnabled(enabled);
    }
}
