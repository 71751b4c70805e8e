/*
 * Builds a custom dialog whose body is one vertical LinearLayout: an optional title header, a thin
 * divider, the caller's content view, and a bottom row of up to two buttons. Call initialize(int)
 * first. It creates the divider and the button row, which setHeader, the button setters and
 * setContentView all require; without it they throw IllegalArgumentException. Each setContentView
 * call clears the body and re-adds these pieces top to bottom. A static reference holds the last
 * shown instance, so showing another PayDialog first dismisses that one.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class PayDialog extends Dialog {

    /**
     * When true and a header exists, setContentView gives the header vertical padding of padding/2
     * and adds the divider under it. When false, both are left out.
     */
    protected boolean hasSpacing = true;
    /**
     * Read by the right button's click handler. False skips one automatic dismissal, and the flag
     * is then set back to true.
     */
    private boolean dismissOnClick = true;

    protected Context context;
    protected SkinManager resources;
    protected PayDialogHeader header;
    protected PayDialogButton buttons;
    protected LinearLayout contentLayout;
    protected View contentView;
    protected View divider;
    protected int padding;

    public PayDialog(Context context) {
        super(context);
        this.context = context;
        // A transparent window background leaves only contentLayout's own background visible, so
        // the frame seen is the one set through setBackgroundRes or setContentBackground.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Window.requestFeature throws once content has been set, so this has to run in the
        // constructor, before any setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        resources = SkinManager.getInstance(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Pixel spacing unit for header, divider, content and button-row insets. For example, if
        // dpToPx gives 45 for 15dp, padding/2 is 22 and padding*2/3 is 30.
        padding = DisplayUtil.dpToPx(this.context, 15);
        contentLayout = new LinearLayout(context);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        setDefaultSize(true);
        setBackgroundRes(-1073741773);
    }

    /**
     * The minimum size is set on contentLayout, not the window. Passing false resets it to 0x0 so
     * the body only wraps its children.
     */
    public void setDefaultSize(boolean isDefault) {
        if (isDefault) {
            setMinimumSize(DisplayUtil.dpToPx(context, 310), DisplayUtil.dpToPx(context, 190));
        } else {
            setMinimumSize(0, 0);
        }
    }

    /**
     * Static and shared by every PayDialog: the last instance whose show() succeeded. It is
     * cleared by dismiss() and by onDetachedFromWindow().
     */
    private static PayDialog current = null;
    /**
     * Set on every show() call: true when Dialog.show threw. Callers read it through
     * isShowFailed() instead of catching the exception.
     */
    private boolean showFailed = false;

    public boolean isShowFailed() {
        return showFailed;
    }

    @Override
    public void show() {
        try {
            // Dismisses the dialog shown last before showing this one. An error there is only
            // logged, so the new dialog is still shown.
            if (current != null && current.isShowing()) {
                current.dismiss();
            }
        } catch (Exception e) {
            SupportLogger.error("PayDialog", e.toString());
        }
        // Any exception from Dialog.show is caught and logged. current is assigned only after a
        // successful show, so a dialog that failed to show never becomes current.
        try {
            super.show();
            showFailed = false;
            current = this;
        } catch (Exception e) {
            showFailed = true;
            SupportLogger.error("PayDialog", e.toString());
        }
    }

    /**
     * Clears the static reference when the window is detached, even if dismiss() was never called,
     * so the field does not keep holding a detached dialog.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        current = null;
    }

    /**
     * Exceptions from Dialog.dismiss are logged, not rethrown, and current is cleared either way.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            SupportLogger.error("PayDialog", e.toString());
        }
        current = null;
    }

    public void setMinimumSize(int w, int h) {
        contentLayout.setMinimumWidth(w);
        contentLayout.setMinimumHeight(h);
    }

    /**
     * bgID is resolved through SkinManager.getDrawable, and the result becomes contentLayout's
     * background.
     */
    public void setBackgroundRes(int bgID) {
        setContentBackground(resources.getDrawable(bgID));
    }

    public void setBackgroundColor(int color) {
        this.contentLayout.setBackgroundColor(color);
    }

    public void setContentBackground(Drawable d) {
        this.contentLayout.setBackgroundDrawable(d);
    }

    /**
     * Always throws IllegalArgumentException; titles must be passed as CharSequence, through
     * setTitle(CharSequence) or setHeader.
     */
    @Deprecated
    public void setTitle(int title) {
        throw new IllegalArgumentException("@PayDialog: 该方法禁止使用，请用 setTitle(CharSequence)");
    }

    public void setTitle(CharSequence title) {
        setTitleStyled(title, false, false);
    }

    /**
     * Title with image resource 0. showBack and canClose choose which header buttons appear.
     */
    public void setTitleStyled(CharSequence title, boolean showBack, boolean canClose) {
        setHeader(title, 0, showBack, canClose);
    }

    /**
     * The first call creates the header and inserts it at index 0 of contentLayout, so a title set
     * after setContentView shows without a rebuild. Later calls clear the header's children and
     * rebuild them in place.
     */
    public void setHeader(CharSequence title, int imgRes, boolean showBack, boolean canClose) {
        if (divider == null) {
            throw new IllegalArgumentException("@PayDialog: 在设置标题之前，必须先调用 initialize(int) 方法!");
        }
        if (header == null) {
            header = new PayDialogHeader(context);
            contentLayout.addView(header, 0, createButtonLayoutParams(-1, -2));
            // The divider is made visible here, but only setContentView actually places it in the
            // layout.
            divider.setVisibility(View.VISIBLE);
        } else {
            // initViews creates new child views on every call, so the old ones are removed first
            // to avoid duplicates.
            header.removeAllViews();
        }
        header.initViews();
        header.setTitleText(title, imgRes);
        header.setButtonsVisible(showBack, canClose);
    }

    /**
     * Empty or null text returns before anything changes, leaving any existing left button
     * untouched. Otherwise the button row is made visible and the left button is added again.
     */
    public void setLeftButton(CharSequence text, final View.OnClickListener listener, int... colors) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (buttons == null) {
            throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");
        }
        buttons.setVisibility(View.VISIBLE);
        buttons.setLeftButton(text, listener, colors);
    }

    /**
     * Adds a left button with no click listener, then gives it this text color and its own state
     * backgrounds. Empty text is ignored.
     */
    public void setButtonTextColor(CharSequence text, int color) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (buttons == null) {
            throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");
        }
        buttons.setVisibility(View.VISIBLE);
        buttons.setLeftTextColor(text, color);
    }

    /**
     * There is no empty-text check here. Empty text makes PayDialogButton remove the right button,
     * yet the row itself is still set visible.
     */
    public void setRightButton(CharSequence text, final View.OnClickListener listener, int... colors) {
        if (buttons == null) {
            throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");
        }
        buttons.setVisibility(View.VISIBLE);
        buttons.setRightButton(text, listener, colors);
    }

    public void setContent(CharSequence msg, ViewGroup.LayoutParams params) {
        setContentWithGravity(msg, Gravity.LEFT | Gravity.TOP, params);
    }

    /**
     * Null params default to wrap-content width and match-parent height. They end up as the layout
     * of contentLayout in the window, not of the message view.
     */
    public void setContentWithGravity(CharSequence msg, int gravity, ViewGroup.LayoutParams params) {
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(createMessageView(msg, gravity), params);
    }

    /**
     * Wraps the message in a ScrollView so long text scrolls inside the dialog. The TextView has
     * 20dp side padding and at least 84dp height.
     */
    public View createMessageView(CharSequence msg, int gravity) {
        TextView textView = new TextView(context);
        textView.setPadding(DisplayUtil.dpToPx(context, 20), 0, DisplayUtil.dpToPx(context, 20), 0);
        textView.setText(msg);
        textView.setGravity(gravity);
        textView.setMinimumHeight(DisplayUtil.dpToPx(context, 84));
        textView.setTextColor(-13421773);
        textView.setLineSpacing(DisplayUtil.dpToPx(context, 4), 1F);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 14));
        ScrollView scrollView = new ScrollView(context);
        scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
        scrollView.addView(textView);
        return scrollView;
    }

    /**
     * Creates the divider and the button row that later calls depend on. Both start GONE and
     * become visible only when a title or button is set. Calling this again replaces them, which
     * drops any buttons already set.
     */
    public void initialize(int skinID) {
        this.divider = new View(context);
        resources.loadBackground(divider, -1073741769);
        divider.setVisibility(View.GONE);
        buttons = new PayDialogButton(context);
        buttons.setVisibility(View.GONE);
        buttons.initButtons();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    public void setContentViewSize(View view, int w, int h) {
        setContentView(view, new ViewGroup.LayoutParams(w, h));
    }

    @Deprecated
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        throw new IllegalArgumentException("@PayDialog: 该方法禁止使用，请用setContentView方法设置内容");
    }

    /**
     * Rebuilds the whole body on each call, in top-to-bottom order: header, divider, content view,
     * buttons.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Clearing first lets the header, divider and button row be re-added without being
        // attached twice.
        contentLayout.removeAllViews();

        boolean hasTitle = header != null;
        if (hasTitle) {
            // The header always gets side padding, and gets padding/2 top and bottom only when
            // hasSpacing is true.
            header.setPadding(padding, hasSpacing ? padding / 2 : 0, padding, hasSpacing ? padding / 2 : 0);
            contentLayout.addView(header, -1, -2);
        }
        // divider is non-null only after initialize(int), which also creates buttons, so this
        // guard also covers the buttons calls below.
        if (divider == null) {
            throw new IllegalArgumentException("@PayDialog: 在设置内容之前，必须先调用 initialize(int) 方法!");
        }

        // The divider is a 1px line across the body, inset by padding on both sides, with
        // padding/2 above it.
        if (hasTitle && hasSpacing) {
            LinearLayout.LayoutParams dividerParams = createButtonLayoutParams(-1, 1);
            dividerParams.topMargin = padding / 2;
            dividerParams.leftMargin = dividerParams.rightMargin = padding;
            divider.setVisibility(View.VISIBLE);
            contentLayout.addView(divider, dividerParams);
        }
        if (params == null) {
            params = createButtonLayoutParams(-1, -2);
        }
        // Content is padded only when a title or a visible button row frames it. The padding/2
        // above and below applies only with a title, so bare content fills the body edge to edge.
        if (hasTitle || buttons.isButtonVisible()) {
            view.setPadding(padding, hasTitle ? padding / 2 : 0, padding, hasTitle ? padding / 2 : 0);
        }
        contentView = view;
        // Weight 1 gives the content any height left over between header and buttons, for example
        // when the 190dp minimum exceeds the children's height.
        contentLayout.addView(contentView, createWeightedLayoutParams(-1, -2, 1F));
        contentLayout.addView(buttons, -1, -2);
        // The assembled contentLayout becomes the dialog's content. With null params it is laid
        // out full width and wrap-content height.
        super.setContentView(contentLayout, params);
    }

    /**
     * Zero-weight LinearLayout params. The -1 and -2 sizes passed to it across this class are
     * MATCH_PARENT and WRAP_CONTENT.
     */
    protected LinearLayout.LayoutParams createButtonLayoutParams(int w, int h) {
        return createWeightedLayoutParams(w, h, 0F);
    }

    protected LinearLayout.LayoutParams createWeightedLayoutParams(int w, int h, float weight) {
        return new LinearLayout.LayoutParams(w, h, weight);
    }

    /**
     * Title bar: back area pinned left, title centered, close icon pinned right, all vertically
     * centered.
     */
    protected class PayDialogHeader extends RelativeLayout {

        private LinearLayout backContainer;
        private ImageView backIcon;
        private PayImgTextView titleView;
        private ImageView closeButton;

        private PayDialogHeader(Context context) {
            super(context);
        }

        /**
         * Creates new children on every call. setHeader removes the previous ones before calling
         * it.
         */
        private void initViews() {
            RelativeLayout.LayoutParams backLP = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(PayDialog.this.context, 30), DisplayUtil.dpToPx(PayDialog.this.context, 20));
            backLP.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            backLP.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            backContainer = new LinearLayout(context);
            backContainer.setLayoutParams(backLP);
            backContainer.setGravity(Gravity.CENTER_VERTICAL);
            // Back and close both call cancel() rather than dismiss(), so any cancel listener set
            // on the dialog runs before it closes.
            backContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PayDialog.this.cancel();
                }
            });
            backIcon = new ImageView(context);
            backIcon.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            resources.setStateBackground((View) backIcon, 1073741835, 1073741836, 0);
            backContainer.addView(backIcon);
            addView(backContainer);

            RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(-2, -2);
            titleLP.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleLP.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            titleView = new PayImgTextView(context);
            // 65282: image placed to the left of the text
            titleView.setImagePosition(65282);
            titleView.setLayoutParams(titleLP);
            titleView.setEnabled(false);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(mContext, 17));
            titleView.setSingleLine();
            addView(titleView);

            RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(PayDialog.this.context, 10), DisplayUtil.dpToPx(PayDialog.this.context, 10));
            closeLP.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            closeLP.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            closeButton = new ImageView(context);
            closeButton.setLayoutParams(closeLP);
            resources.setStateBackground((View) closeButton, 1073741829, 1073741830, 0);
            closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PayDialog.this.cancel();
                }
            });
            addView(closeButton);
        }

        /**
         * Does nothing until initViews has created the title view. requestLayout re-measures after
         * the text or image changes size.
         */
        private void setTitleText(CharSequence title, int imgRes) {
            if (titleView != null) {
                titleView.setText(title);
                titleView.setImageRes(imgRes);
                titleView.requestLayout();
            }
        }

        /**
         * Showing either button also turns off cancel-on-outside-touch. Hiding them later does not
         * turn it back on.
         */
        private void setButtonsVisible(boolean showBack, boolean canClose) {
            if (showBack) {
                backContainer.setVisibility(View.VISIBLE);
                PayDialog.this.setCanceledOnTouchOutside(false);
            } else {
                backContainer.setVisibility(View.GONE);
            }
            if (canClose) {
                closeButton.setVisibility(View.VISIBLE);
                PayDialog.this.setCanceledOnTouchOutside(false);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Horizontal, centered row of up to two buttons. Its own visibility is what click handlers and
     * setContentView check, not the buttons'.
     */
    protected class PayDialogButton extends LinearLayout {

        private Button leftButton;
        private Button rightButton;
        private LinearLayout.LayoutParams leftParams;
        private LinearLayout.LayoutParams rightParams;

        private PayDialogButton(Context context) {
            super(context);

            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            setPadding(0, 0, 0, 0);
        }

        /**
         * Creates both 45dp-high, full-width buttons but adds neither. setLeftButton and
         * setRightButton attach them only when given text.
         */
        private void initButtons() {
            leftParams = createButtonLayoutParams(-1, DisplayUtil.dpToPx(PayDialog.this.context, 45));
            leftButton = new Button(PayDialog.this.context);
            leftButton.setSingleLine();
            leftButton.setGravity(Gravity.CENTER);
            leftButton.setPadding(0, 0, 0, 0);
            leftButton.setLayoutParams(leftParams);
            leftButton.setTextColor(-13421773);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(mContext, 14));
            rightParams = createButtonLayoutParams(-1, DisplayUtil.dpToPx(PayDialog.this.context, 45));
            rightButton = new Button(PayDialog.this.context);
            rightButton.setSingleLine();
            rightButton.setGravity(Gravity.CENTER);
            rightButton.setPadding(0, 0, 0, 0);
            rightButton.setLayoutParams(rightParams);
            rightButton.setTextColor(-13421773);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(mContext, 14));
        }

        /**
         * Restyles the row after a button change. Two or more children share the width at weight 1
         * with no row padding. A single button gets side padding and a bottom inset of
         * padding*2/3, e.g. 45 * 2 / 3 = 30.
         */
        private void updateLayout() {
            if (getChildCount() >= 2) {
                setPadding(0, 0, 0, 0);
                leftParams.weight = 1F;
                rightParams.weight = 1F;
                leftButton.setTextColor(-13421773);
                rightButton.setTextColor(-13421773);
            } else {
                setPadding(padding, 0, padding, padding * 2 / 3);
                leftParams.rightMargin = 0;
                leftParams.leftMargin = 0;
                rightParams.leftMargin = 0;
                rightParams.rightMargin = 0;
                leftButton.setTextColor(-13421773);
                rightButton.setTextColor(-1);
            }
            // ViewGroup.updateViewLayout throws for a view that is not its child, so only buttons
            // currently in the row are updated.
            if (leftButton != null && leftButton.getParent() == this) {
                updateViewLayout(leftButton, leftParams);
            }
            if (rightButton != null && rightButton.getParent() == this) {
                updateViewLayout(rightButton, rightParams);
            }
        }

        /**
         * Removing first means a repeat call replaces the button instead of adding it twice, and
         * empty text just leaves it removed.
         */
        private void setLeftButton(CharSequence text, final OnClickListener listener, int... colors) {
            removeView(leftButton);
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Reset to 0 here; updateLayout sets it to 1 again when both buttons are present.
            leftParams.weight = 0F;
            addView(leftButton, leftParams);
            leftButton.setText(text);
            // The caller's listener runs first; the dialog is then dismissed if the button row is
            // still visible.
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    if (isButtonVisible()) {
                        PayDialog.this.dismiss();
                    }

                }
            });
            int l = colors.length;
            // Up to three state colors go to setStateBackground, with missing ones falling back to
            // the first. One value v gives (v, v, v); two values a, b give (a, b, a); anything
            // past the third is ignored.
            if (colors != null && l > 0) {
                resources.setStateBackground(leftButton, colors[0], colors[(l >= 2 ? 1 : 0)], colors[(l >= 3 ? 2 : 0)]);
            } else {
                resources.setStateBackground(leftButton, -1073741809, -1073741808, -1073741809);
            }
            updateLayout();
        }

        /**
         * After the default setup, this clears the row padding that updateLayout applies for a
         * single button, then lays the left button out with rightParams.
         */
        private void setLeftTextColor(CharSequence text, int colors) {
            setLeftButton(text, null);
            setPadding(0, 0, 0, 0);
            leftButton.setTextColor(colors);
            resources.setStateBackground(leftButton, -1073741807, -1073741806, -1073741807);
            updateViewLayout(leftButton, rightParams);
        }

        /**
         * Row visibility decides whether a button click dismisses the dialog and whether
         * setContentView pads the content.
         */
        protected boolean isButtonVisible() {
            return getVisibility() == VISIBLE;
        }

        private void setRightButton(CharSequence text, final OnClickListener listener, int... colors) {
            removeView(rightButton);
            if (TextUtils.isEmpty(text)) {
                return;
            }
            rightParams.weight = 0F;
            addView(rightButton, rightParams);
            rightButton.setText(text);
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    // A false dismissOnClick keeps the dialog open for this one click and re-arms
                    // automatic dismissal for the next one.
                    if (dismissOnClick) {
                        if (isButtonVisible()) {
                            PayDialog.this.dismiss();
                        }
                    } else {
                        dismissOnClick = true;
                    }
                }
            });
            // Same color fallback as the left button, but a different default state background
            // when no colors are given.
            int l = colors.length;
            if (colors != null && l > 0) {
                resources.setStateBackground(rightButton, colors[0], colors[(l >= 2 ? 1 : 0)], colors[(l >= 3 ? 2 : 0)]);
            } else {
                resources.setStateBackground(rightButton, -1073741807, -1073741806, -1073741807);
            }
            updateLayout();
        }
    }
}
