/*
 * Builds a row with a content block on the left and a check mark on the right that starts hidden.
 * The content block holds an icon, a title and an optional trailing-number text. The constructor
 * only sets up the outer row; setLayoutType must run first because it creates every child view,
 * and until then the setters that check for null do nothing. Calling setLayoutType again removes
 * and rebuilds all children, dropping any text, icon or sizes set before. The layout type decides
 * whether the content stacks vertically and whether the icon gets a right margin.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 图标、文字和尾号组成的条目，右侧带勾选图标
 */
public class PayImgTextView extends LinearLayout {
    /**
     * Used by the constructor's callers' setters to turn resource ids into drawables for the check
     * mark and icon.
     */
    protected PayResources resLoader;

    private LinearLayout contentLayout;
    private ImageView checkImageView;

    private TextView titleView;
    private ImageView iconView;
    private TextView lastNumView;
    /**
     * Read again by setImageDrawable, which adds a 5dp icon margin only for exactly 0xff02.
     */
    private int layoutType;

    public PayImgTextView(Context context) {
        super(context);
        resLoader = PayResources.getInstance(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setLayoutType(int layoutType) {
        removeAllViews();
        this.layoutType = layoutType;
        contentLayout = new LinearLayout(getContext());
        // 0xff01 为纵向排列，其余横向
        contentLayout.setOrientation(Math.abs(layoutType) == 0xff01 ?
                LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // Weight 1 lets the content block take the width left beside the check mark;
        // setImageDrawable and setImageMargin later switch its width to MATCH_PARENT.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams iconLayoutPrams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconView = new ImageView(getContext());
        iconView.setLayoutParams(iconLayoutPrams);

        LinearLayout.LayoutParams textLayoutPrams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setLayoutParams(textLayoutPrams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DisplayUtil.spToPx(getContext(), 14.7F));

        lastNumView = new TextView(getContext());
        // The title and trailing-number views share one layout params object.
        lastNumView.setLayoutParams(textLayoutPrams);
        lastNumView.setVisibility(View.GONE);
        lastNumView.setSingleLine();
        lastNumView.setGravity(Gravity.CENTER_VERTICAL);
        lastNumView.setTextColor(0xff666666);
        lastNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DisplayUtil.spToPx(getContext(), 14.7F));


        checkImageView = new ImageView(getContext());
        LinearLayout.LayoutParams checkLayoutPrams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 15), DisplayUtil.dpToPx(getContext(), 15));
        checkImageView.setLayoutParams(checkLayoutPrams);
        checkImageView.setImageDrawable(resLoader.getDrawable(1073741879));
        checkImageView.setVisibility(View.GONE);

        contentLayout.addView(iconView);
        contentLayout.addView(titleView);
        contentLayout.addView(lastNumView);
        addView(contentLayout);
        addView(checkImageView);
    }


    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setCheckImgVisible(int visible) {
        if (checkImageView != null) {
            checkImageView.setVisibility(visible);
        }
    }

    /**
     * Only shows the view; false leaves its visibility as it is, so the trailing number cannot be
     * hidden again here.
     */
    public void setIsShowLastNum(boolean isShow) {
        if (isShow) {
            lastNumView.setVisibility(VISIBLE);
        }
    }

    public void setImageRes(int res) {
        setImageDrawable(resLoader.getDrawable(res));
    }

    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * A null drawable hides the icon instead of clearing it. Otherwise the icon gets new params of
     * the given size, plus a 5dp right margin for layout type 0xff02, and the content block is
     * laid out again as MATCH_PARENT with weight 1.
     */
    public void setImageDrawable(Drawable drawable, int width, int height) {
        if (iconView == null || drawable == null) {
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
            return;
        } else {
            iconView.setVisibility(View.VISIBLE);
        }
        iconView.setImageDrawable(drawable);
        LinearLayout.LayoutParams iconLayoutPrams = new LinearLayout.LayoutParams(width, height);
        if (layoutType == 0xff02) {
            iconLayoutPrams.rightMargin = DisplayUtil.dpToPx(getContext(), 5);
        }
        iconView.setLayoutParams(iconLayoutPrams);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        updateViewLayout(contentLayout, layoutParams);
    }

    public void setImgScaleType(ImageView.ScaleType scaleType) {
        if (iconView != null) {
            iconView.setScaleType(scaleType);
        }
    }

    /**
     * The cast to LinearLayout params holds because the icon sits in the LinearLayout content
     * block; only right is applied.
     */
    public void setImageMargin(int right, int... args) {
        if (iconView != null) {
            LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
            layoutParams.rightMargin = right;
            iconView.setLayoutParams(layoutParams);

            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            updateViewLayout(contentLayout, layoutParams);
        }
    }

    public void setSingleLine() {
        if (titleView != null) {
            titleView.setSingleLine();
        }
    }

    public void setSingleLine(boolean singleLine) {
        if (titleView != null) {
            titleView.setSingleLine(singleLine);
        }
    }

    public void setText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setLastNumText(CharSequence text) {
        if (lastNumView != null) {
            lastNumView.setText(text);
        }
    }

    public void setEllipsize(TextUtils.TruncateAt truncateAt) {
        if (titleView != null) {
            titleView.setEllipsize(truncateAt);
        }
    }

    public void setTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setTextColor(ColorStateList colors) {
        if (titleView != null) {
            titleView.setTextColor(colors);
        }
    }

    public void setTextSize(float size) {
        if (titleView != null) {
            titleView.setTextSize(size);
        }
    }

    /**
     * Unlike setTextSize(float), this also resizes the trailing-number text.
     */
    public void setTextSize(int unit, float size) {
        if (titleView != null) {
            titleView.setTextSize(unit, size);
        }
        if (lastNumView != null) {
            lastNumView.setTextSize(unit, size);
        }
    }
}
