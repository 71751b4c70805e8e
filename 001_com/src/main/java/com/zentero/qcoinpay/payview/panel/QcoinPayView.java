/*
 * Builds and drives a payment panel: a header with the amount, account name and balance, followed
 * by a state area that swaps between password entry, secure-keyboard entry, two set-password
 * prompts and a no-more-options notice. The constructor creates only the root layout and size
 * values; showOrder then builds the header and an empty stateLayout, and setState fills that area,
 * so setState needs showOrder to have run first. In the secure-keyboard state, a delayed click on
 * the masked input attaches a KeyboardView to the host's root view group and scrolls the supplied
 * scroll view so the input stays above it. Keyboard callbacks update the masked length, show
 * toasts for rejected input and, on completion, store the secret and click the pay button, which
 * hands it to PayActionHandler.clickBuy. The fields orderInfo, state and password are shared by
 * the builders, click handlers and keyboard listener.
 */
package com.zentero.qcoinpay.payview.panel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.ui.OnViewClickListener;
import com.zentero.qcoinpay.callback.PayActionHandler;
import com.zentero.qcoinpay.common.ShapeDrawables;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.BubbleView;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ScreenUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

/**********************************************************************************************************************
 * 支付视图管理类
 **********************************************************************************************************************/
public class QcoinPayView {

    /**
     * Tag passed to every Logger call in the panel.
     */
    private final String TAG = "ModuleQCion";

    /**
     * Context for every view created here, source of display metrics, and the thread target of
     * runOnUiThread in clickMobilePwdDelayed.
     */
    private Activity activity;

    /**
     * Receives the pay, set-password and new-window actions, and supplies the host root view group
     * that the keyboard is attached to and resized on rotation.
     */
    private PayActionHandler payCallback;

    /**
     * Outermost view returned by getRootLayout; any touch passing through it first hides the
     * bubble tip.
     */
    private TouchInterceptLayout rootLayout;

    /**
     * Added once to the order RelativeLayout on the first updateOrder, so it overlays the content;
     * showTip places it and hideTip hides it.
     */
    private BubbleView tipView;

    /**
     * Width of the mobile input box, the themed buttons and the no-more hint: the shorter screen
     * side minus 54dp, computed once in the constructor and not recomputed on rotation.
     */
    private int buttonWidth;

    /**
     * 8dp in pixels, used as the top margin between stacked rows in the cached state layouts.
     */
    private int smallMargin;

    // 保存当前订单信息
    private OrderModel orderInfo;

    // 支付主窗口的状态
    // 输入支付密码
    public final static int STATE_PASSWORD = 0;
    // 输入安全输入框
    public final static int STATE_MOBILE_PASSWORD = 1;
    // 设置支付密码
    public final static int STATE_SET_PASSWORD = 2;
    // 设置安全输入框
    public final static int STATE_SET_MOBILE_PASSWORD = 3;
    // 无更多项
    public final static int STATE_NO_MORE_PASSWORD = 4;

    /**
     * Applies the background selectors of the themed buttons in the mobile and set-password
     * states.
     */
    private ResourceLoader buttonThemer;

    // 主要呈现区域
    // 整个订单信息内容,主要是 stateLayout 比较关键
    private LinearLayout contentLayout,
            // 根据state的值，显示不同的布局
            stateLayout,
            // 输入支付密码布局
            passwordLayout,
            // 动态键盘布局
            mobilePasswordLayout,
            // 无更多操作的布局
            noMorePasswordLayout,
            // 设置密码的布局
            setPasswordLayout;

    /**
     * Rows holding the right-aligned forgot-password links; each is filled when the layout that
     * owns it is built.
     */
    private RelativeLayout findPwdRow, mobileFindRow;

    // 记录 setPasswordLayout 是为哪个状态创建的
    private int setPasswordLayoutState = -1;

    /**
     * Recreated on every setState(STATE_PASSWORD), so text typed earlier is dropped when that
     * state is shown again, for example after rotation.
     */
    private EditText payPwdEdit;

    /**
     * payButton is recreated with the password layout; mobilePayButton is built once and is also
     * clicked from code by the keyboard listener when input completes.
     */
    private TextView payButton, mobilePayButton;

    /**
     * Shows one mask character per entered key, as onChanged reports the length; tapping it opens
     * the secure keyboard.
     */
    private MobileKeyBoardEditView mobilePwdView;

    /**
     * Created lazily in showKeyboard and reused; it lives in the host root view group, not in this
     * panel, and resetInput(true) detaches it.
     */
    private KeyboardView keyboardView;

    /**
     * Orientation code the keyboard was last built for; it starts at 0, so the first showKeyboard
     * call with any other code builds and attaches the keyboard.
     */
    private int currentKeyboardType = 0;

    /**
     * Supplied through setScrollView; shiftContent and resetPosition scroll it, so it has to be
     * set before the secure keyboard is shown.
     */
    private CustomScrollView scrollView;

    /**
     * Secret taken from the keyboard in onCompleted and sent by mobilePayButton; resetInput sets
     * it to an empty string.
     */
    private String password;

    /**
     * Builds only the root layout and size values; nothing is visible until showOrder is called.
     */
    public QcoinPayView(Activity activity, PayActionHandler payCallback) {
        this.activity = activity;
        this.payCallback = payCallback;

        // Theming helper for this activity, fetched through getInstance.
        buttonThemer = ResourceLoader.getInstance(activity);

        tipView = new BubbleView(this.activity);

        initLayout();
    }

    private void initLayout() {
        rootLayout = new TouchInterceptLayout(activity);

        smallMargin = PayUtils.dpToPx(activity, 8);
        // For example, if the screen is 1080x1920 and 54dp is 162px, the width is 1080 - 162 =
        // 918px in either orientation.
        buttonWidth = computeContentHeight();
    }

    /**
     * Subtracts 54dp from the smaller screen side, so the result fits across the panel in portrait
     * and landscape alike; a square screen takes the width branch, which gives the same value.
     */
    private int computeContentHeight() {
        int contentHeight;
        int margin = PayUtils.dpToPx(activity, 54);

        if (ScreenUtils.getScreenWidth(activity) > ScreenUtils.getScreenHeight(activity)) {
            contentHeight = ScreenUtils.getScreenHeight(activity) - margin;
        } else {
            contentHeight = ScreenUtils.getScreenWidth(activity) - margin;
        }

        return contentHeight;
    }

    /**********************************************************************************************************************
     * 显示
     **********************************************************************************************************************/

    /**
     * 显示订单信息界面
     */
    public void showOrder(OrderModel orderInfo) {
        // Uses the current orientation configuration, so callers do not have to supply one.
        updateOrder(orderInfo, PayUtils.getOrientedConfiguration(activity));
    }

    /**
     * On the first call it builds a RelativeLayout holding contentLayout and the tip, and creates
     * an empty stateLayout; later calls clear both layouts and rebuild the header. The orderInfo
     * field is assigned only on the first call; after that the header reads the field, which
     * setOrder can replace.
     */
    public void updateOrder(OrderModel orderInfo, Configuration orientation) {
        if (contentLayout == null) {
            OrderModel orderInfoTemp = orderInfo;
            this.orderInfo = orderInfoTemp;

            // 创建订单信息布局
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            RelativeLayout rlayout = new RelativeLayout(activity);
            // The RelativeLayout wrapper lets the tip be drawn over contentLayout at arbitrary
            // offsets.
            rootLayout.addView(rlayout, relativeLayoutParams);

            contentLayout = new LinearLayout(activity);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rlayout.addView(contentLayout, rlp);

            // 左边距顶部的提示
            rlayout.addView(tipView);

            // Created with no children; setState fills it, and updateOrder re-adds it under the
            // header on every call.
            stateLayout = new LinearLayout(activity);
        } else {
            // removeAllViews detaches stateLayout from contentLayout, so the addView below does
            // not fail on an existing parent; clearing stateLayout empties the state area until
            // setState runs again, which onConfigurationChanged does.
            contentLayout.removeAllViews();
            stateLayout.removeAllViews();
        }

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Landscape gives the header and state area 25dp side margins; portrait uses the full
        // width.
        if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llp.leftMargin = PayUtils.dpToPx(activity, 25);
            llp.rightMargin = PayUtils.dpToPx(activity, 25);
        } else {
            llp.leftMargin = 0;
            llp.rightMargin = 0;
        }

        // 顶部订单信息
        LinearLayout title = createOrderHeader(orientation);
        // Order matters: the header comes first and the state area second, as added below.
        contentLayout.addView(title, llp);
        // 根据stat的值，显示不同的布局(下一步密码输入的UI赋值给 stateLayout，根据情况最终显示出来)
        contentLayout.addView(stateLayout, llp);
    }

    /**
     * Stacks the amount row (label, productName shown large in orange, unit text), a divider in
     * portrait only, the account info, and then the orientation-specific ending. It reads
     * orderInfo, so the field must be set.
     */
    private LinearLayout createOrderHeader(Configuration orientation) {
        // 第一行 记录标记文本和实际数据的文本
        LinearLayout orderTitle = new LinearLayout(activity);
        orderTitle.setOrientation(LinearLayout.VERTICAL);

        // 支付的对应数量部分
        LinearLayout payAMount = new LinearLayout(activity);
        payAMount.setOrientation(LinearLayout.HORIZONTAL);

        // 普通标记文本
        TextView payAMountTxt = new TextView(activity);
        payAMountTxt.setTextColor(0xFF333333);
        payAMountTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        payAMountTxt.setText(TextResources.getString(StringKey.pay_amount));
        payAMount.addView(payAMountTxt);

        // 实际 数据 文本
        TextView productName = new TextView(activity);
        productName.setSingleLine();
        productName.setTextColor(0xFFFB6A00);
        productName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        // The large orange figure is the order's productName field, placed between the amount
        // label and the unit text.
        productName.setText(orderInfo.productName);
        payAMount.addView(productName);

        // 尾部的单位文本
        TextView textView = new TextView(activity);
        textView.setTextColor(0xFF666666);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setText(TextResources.getString(StringKey.tip_yuan));
        payAMount.addView(textView);

        // 添加 总体金额部分
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The amount row sits 10dp below the top in landscape and 15dp in portrait.
        if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llp.topMargin = PayUtils.dpToPx(activity, 10);
        } else {
            llp.topMargin = PayUtils.dpToPx(activity, 15);
        }
        orderTitle.addView(payAMount, llp);

        // 添加水平的分隔线部分
        if (orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ImageView lineGray = new ImageView(activity);
            lineGray.setBackgroundColor(0xFFDDDDDD);
            LinearLayout.LayoutParams lparams_gray = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            lparams_gray.topMargin = PayUtils.dpToPx(activity, 15);
            lparams_gray.bottomMargin = PayUtils.dpToPx(activity, 15);
            orderTitle.addView(lineGray, lparams_gray);
        }

        // 账户信息部分
        LinearLayout userLayout = createAccountInfo(orientation);
        orderTitle.addView(userLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Landscape gets no padding and a 2px bottom line; portrait gets 15dp left padding and a
        // white bordered background.
        if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orderTitle.setPadding(0, 0, 0, 0);
            // 添加底部的分隔线部分
            ImageView lineV = new ImageView(activity);
            lineV.setBackgroundColor(0xFFCCCCCC);
            orderTitle.addView(lineV, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
        } else {
            orderTitle.setPadding(PayUtils.dpToPx(activity, 15), 0, 0, 0);
            orderTitle.setBackgroundDrawable(ShapeDrawables.createSolidDrawable(Color.WHITE, Color.TRANSPARENT,
                    0xFFDDDDDD, 1));
        }
        return orderTitle;
    }

    /**
     * Each state swaps its layout into stateLayout. The password layout is rebuilt on every call,
     * while the others are built once and cached. STATE_SET_PASSWORD and STATE_SET_MOBILE_PASSWORD
     * share setPasswordLayout, which is rebuilt whenever the requested one of these two states
     * differs from the one it was last built for.
     */
    public void setState(final int state) {
        // The state is stored before any view work, because onConfigurationChanged and
        // clickMobilePwd read it; a value other than the five constants is stored but leaves the
        // state area unchanged.
        this.state = state;

        Logger.d(TAG, "showTargetContent state is : " + state);

        if (state == STATE_PASSWORD) {
            if (passwordLayout == null) {
                passwordLayout = new LinearLayout(activity);
                passwordLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                passwordLayout.removeAllViews();
            }

            // A fresh EditText on each call replaces the one captured by the previous pay button's
            // listener.
            payPwdEdit = new EditText(activity);
            int padding = PayUtils.dpToPx(activity, 15);
            payPwdEdit.setPadding(padding, 0, padding, 0);
            payPwdEdit.setBackgroundDrawable(ShapeDrawables.createSolidDrawable(Color.WHITE, Color.TRANSPARENT,
                    0xFFDDDDDD, 1));
            payPwdEdit.setSingleLine();
            payPwdEdit.setTextColor(0xFF666666);
            payPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            payPwdEdit.setHint(TextResources.getString(StringKey.tip_paypwd));
            payPwdEdit.setHintTextColor(0xFF999999);
            payPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            // Read again here rather than passed in: the field is 45dp high in landscape and 50dp
            // in portrait, with 15dp above and below in both.
            Configuration orientation = PayUtils.getOrientedConfiguration(activity);
            int height = 0;
            int pHeight = 0;
            if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = PayUtils.dpToPx(activity, 45);
                pHeight = PayUtils.dpToPx(activity, 15);
            } else {
                height = PayUtils.dpToPx(activity, 50);
                pHeight = PayUtils.dpToPx(activity, 15);
            }
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            llp.setMargins(0, pHeight, 0, pHeight);
            passwordLayout.addView(payPwdEdit, llp);

            // 找回密码
            findPwdRow = new RelativeLayout(activity);
            // findPwdRow must be assigned before this call, because addFindPwdLink clears and
            // fills that field.
            addFindPwdLink(orderInfo);
            passwordLayout.addView(findPwdRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


            payButton = new TextView(activity);

            payButton.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Trimmed first, so input made only of spaces counts as empty and shows the
                    // tip instead of paying.
                    String pwd = payPwdEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        // Adds the edit's top inside passwordLayout to stateLayout's top inside
                        // contentLayout, which places the tip near the field within the
                        // RelativeLayout that holds contentLayout at its top.
                        showTip(payPwdEdit.getTop() + stateLayout.getTop(), stateLayout.getLeft(),
                                TextResources.getString(StringKey.error_pwd_none));
                        return;
                    }

                    // The last argument is false on this plain-password path and true on the
                    // secure-keyboard path.
                    payCallback.clickBuy(payButton, "MOBILE_QCOIN", null, pwd, null, false);
                }
            });

            payButton.setBackgroundDrawable(ShapeDrawables.createStateDrawable(0xFFFB6A00, Color.LTGRAY, 0xFFE15F00,
                    PayUtils.dpToPx(activity, 3)));
            payButton.setGravity(Gravity.CENTER);
            payButton.setTextColor(Color.WHITE);
            payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            payButton.setText(TextResources.getString(StringKey.paymode_btn_nor));

            llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    PayUtils.dpToPx(activity, 45));
            llp.topMargin = PayUtils.dpToPx(activity, 25);
            llp.bottomMargin = PayUtils.dpToPx(activity, 25);

            // Only portrait adds 15dp side margins to the button; in landscape the parent already
            // has 25dp margins from updateOrder.
            if (orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
                llp.leftMargin = PayUtils.dpToPx(activity, 15);
                llp.rightMargin = PayUtils.dpToPx(activity, 15);
            }

            passwordLayout.addView(payButton, llp);

            // Clearing first keeps a single state layout on screen and detaches passwordLayout if
            // it is still shown, so addView does not fail on an existing parent.
            stateLayout.removeAllViews();
            stateLayout.addView(passwordLayout, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else if (state == STATE_MOBILE_PASSWORD) {
            // 动态键盘密码输入UI
            if (mobilePasswordLayout == null) {
                mobilePasswordLayout = new LinearLayout(activity);
                mobilePasswordLayout.setOrientation(LinearLayout.VERTICAL);

                mobilePwdView = new MobileKeyBoardEditView(activity);
                mobilePwdView.setOnClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        showKeyboard(PayUtils.getScreenOrientation(activity));
                    }
                });

                // Fixed to buttonWidth rather than the parent's width, so it matches the pay
                // button below.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        buttonWidth, PayUtils.dpToPx(activity, 45));
                llp.setMargins(0, smallMargin, 0, 0);
                mobilePasswordLayout.addView(mobilePwdView, llp);

                // 安全输入法忘记密码
                mobileFindRow = new RelativeLayout(activity);
                // The link's visibility is decided here, from the order at build time, because
                // this layout is cached.
                addMobileFindLink(orderInfo);
                mobilePasswordLayout.addView(mobileFindRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                // 软键盘发送
                mobilePayButton = new TextView(activity);

                mobilePayButton.setOnClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // null and "" both count as empty, so nothing is sent before the keyboard
                        // has completed.
                        if (TextUtils.isEmpty(password)) {
                            ToastUtil.showShortToast(activity, TextResources
                                    .getString(StringKey.mp_check_fail));
                            return;
                        }

                        if (TextUtils.isEmpty(password)) {
                            ToastUtil.showShortToast(activity, TextResources
                                    .getString(StringKey.mp_check_fail));
                            return;
                        }

                        // true marks the secure-keyboard path; password holds the keyboard's
                        // secret, not typed text.
                        payCallback
                                .clickBuy(mobilePayButton, "MOBILE_QCOIN", null, password, null, true);
                    }
                });

                buttonThemer.setBackgroundSelector(mobilePayButton,
                        -1073741814, -1073741813,
                        -1073741814);
                mobilePayButton.setGravity(Gravity.CENTER);
                mobilePayButton.setTextColor(Color.WHITE);
                // setTextSize without a unit uses scaled pixels, so this text follows the user's
                // font scale, unlike the DIP sizes used elsewhere.
                mobilePayButton.setTextSize(16);

                mobilePayButton.setText(TextResources.getString(StringKey.paymode_btn_nor));

                LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(buttonWidth,
                        PayUtils.dpToPx(activity, 45));
                llp2.topMargin = smallMargin;
                mobilePasswordLayout.addView(mobilePayButton, llp2);
            }

            // The cached layout is re-added on every call, including the calls made from
            // onConfigurationChanged.
            stateLayout.removeAllViews();
            stateLayout.addView(mobilePasswordLayout);

            // After 200ms a click on the masked input opens the keyboard without a tap from the
            // user; clickMobilePwd skips it if the state has changed in the meantime.
            clickMobilePwdDelayed(200);
        } else if (state == STATE_NO_MORE_PASSWORD) {
            // Built once; it holds only text and has no actions.
            if (noMorePasswordLayout == null) {
                noMorePasswordLayout = new LinearLayout(activity);
                noMorePasswordLayout.setOrientation(LinearLayout.VERTICAL);

                TextView verifyTitle = new TextView(activity);
                verifyTitle.setTextSize(16);
                verifyTitle.setTextColor(0xFFD90000);
                verifyTitle.setText(TextResources.getString(StringKey.tip_nomore));
                noMorePasswordLayout.addView(verifyTitle);

                TextView verifyHint = new TextView(activity);
                verifyHint.setTextSize(12);
                verifyHint.setTextColor(Color.GRAY);
                // Html.fromHtml joins two text resources around a literal that is colored #333333.
                verifyHint.setText(Html.fromHtml(TextResources.getString(StringKey.tip_nomore2)
                        + "<font color='#333333'>" + "pay.example" + "</font>"
                        + TextResources.getString(StringKey.tip_nomore3)));

                // A fixed 45dp height and buttonWidth width give the hint the same footprint as
                // the buttons in the other states.
                LinearLayout.LayoutParams line2LayoutParams = new LinearLayout.LayoutParams(buttonWidth,
                        PayUtils.dpToPx(activity, 45));
                line2LayoutParams.topMargin = smallMargin;
                noMorePasswordLayout.addView(verifyHint, line2LayoutParams);
            }

            stateLayout.removeAllViews();
            stateLayout.addView(noMorePasswordLayout);
        } else if (state == STATE_SET_PASSWORD) {
            // Rebuilt when it was last built for STATE_SET_MOBILE_PASSWORD, since both states
            // share the field.
            if (setPasswordLayout == null || setPasswordLayoutState != state) {
                setPasswordLayoutState = state;
                setPasswordLayout = new LinearLayout(activity);
                setPasswordLayout.setOrientation(LinearLayout.VERTICAL);

                final TextView setPwdButton = new TextView(activity);
                setPwdButton.setOnClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // A disabled view gets no further clicks, so repeated taps do not open
                        // more windows; the button itself is handed to showNewWindow.
                        setPwdButton.setEnabled(false);
                        payCallback.showNewWindow("MOBILE_QCOIN", orderInfo.logName,
                                setPwdButton);
                    }
                });

                buttonThemer.setBackgroundSelector(setPwdButton,
                        -1073741814, -1073741813,
                        -1073741814);
                setPwdButton.setGravity(Gravity.CENTER);
                setPwdButton.setTextColor(Color.WHITE);
                setPwdButton.setTextSize(16);
                setPwdButton.setText(TextResources.getString(StringKey.tip_setpaypwd));

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(buttonWidth,
                        PayUtils.dpToPx(activity, 45));
                llp.topMargin = smallMargin;
                setPasswordLayout.addView(setPwdButton, llp);

                TextView setPwdHint = new TextView(activity);
                setPwdHint.setTextSize(12);
                setPwdHint.setTextColor(Color.GRAY);
                setPwdHint.setText(TextResources.getString(StringKey.tip_nopaypwd));
                setPasswordLayout.addView(setPwdHint);
            }

            stateLayout.removeAllViews();
            stateLayout.addView(setPasswordLayout);
        } else if (state == STATE_SET_MOBILE_PASSWORD) {
            // Same sharing rule as STATE_SET_PASSWORD: rebuilt when the layout was last built for
            // the other state.
            if (setPasswordLayout == null || setPasswordLayoutState != state) {
                setPasswordLayoutState = state;
                setPasswordLayout = new LinearLayout(activity);
                setPasswordLayout.setOrientation(LinearLayout.VERTICAL);

                TextView setPwdButton = new TextView(activity);
                setPwdButton.setOnClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // Reads the current orderInfo field when clicked; false here, while the
                        // mobile forgot link passes true.
                        payCallback.clickSetMobilePwd(orderInfo.qid,
                                orderInfo.qcookie, orderInfo.tcookie, false);
                    }
                });

                buttonThemer.setBackgroundSelector(setPwdButton,
                        -1073741814, -1073741813,
                        -1073741814);
                setPwdButton.setGravity(Gravity.CENTER);
                setPwdButton.setTextColor(Color.WHITE);
                setPwdButton.setTextSize(16);
                setPwdButton.setText(TextResources.getString(StringKey.tip_setmobilepwd));

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(buttonWidth,
                        PayUtils.dpToPx(activity, 45));
                llp.topMargin = smallMargin;
                setPasswordLayout.addView(setPwdButton, llp);

                TextView setPwdHint = new TextView(activity);
                setPwdHint.setTextSize(12);
                setPwdHint.setTextColor(Color.GRAY);
                setPwdHint.setText(TextResources.getString(StringKey.tip_nomobilepwd));
                setPasswordLayout.addView(setPwdHint);
            }

            stateLayout.removeAllViews();
            stateLayout.addView(setPasswordLayout);
        }
    }

    // 显示密码输入键盘
    private void showKeyboard(int orientation) {
        // Created once, with a 1px top padding and the shared listener that handles errors, length
        // changes and completion.
        if (keyboardView == null) {
            keyboardView = new KeyboardView(activity);
            keyboardView.setPadding(0, 1, 0, 0);
            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }

        // A change of orientation code rebuilds the keyboard; the same code only makes the
        // existing one visible again, for example after hideKeyboard.
        if (currentKeyboardType != orientation) {

            // Once set, this flag stays true, so every later configuration change in the mobile
            // password state re-shows the keyboard in the new orientation even if the user had
            // dismissed it.
            needsKeyboardLayout = true;
            // 先重置输入
            currentKeyboardType = orientation;

            // Detaching the keyboard first is needed because addKeyboard adds it again, and adding
            // a view that already has a parent throws; the masked input and password are cleared
            // too.
            resetInput(true);
            // Scrolls back to 0 before the new position is computed; the padding is cleared 500ms
            // later.
            resetPosition();

            // 初始化键盘
            KeyboardInfo keyboardInfo = KeyboardInfo.newStandardInstance(activity,
                    orientation);
            Keyboard keyboard = new Keyboard(activity, keyboardInfo);

            // 改键盘类型
            keyboardView.setKeyboard(keyboard);

            int real_height = 0;

            // The height argument is ignored by addKeyboard; the returned value is the height the
            // Keyboard reports, and it is used below to work out the screen y where the keyboard begins.
            real_height = addKeyboard(PayUtils.dpToPx(activity, 230));
            Logger.d(TAG, "real_top_position is : " + real_height);

            // real_height comes from the Keyboard object, so it is known before the view has been
            // laid out.
            updatePosition(real_height);

        } else {
            // Here the keyboard is only made visible; it is not re-added.
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stays false until showKeyboard builds a keyboard for the first time, so rotation does not
     * open a keyboard that has never been shown.
     */
    private boolean needsKeyboardLayout = false;

    /**
     * 如果运行状态的时候旋转屏幕，就会切换软键盘视图
     *
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Sizes the host root to the full display width and the display height minus the status
        // bar, then rebuilds the header and state area for the new orientation.
        ViewGroup rootViewGroup = payCallback.getRootViewGroup();
        DisplayMetrics localDisplayMetrics = activity.getResources()
                .getDisplayMetrics();
        rootViewGroup.getLayoutParams().width = localDisplayMetrics.widthPixels;
        rootViewGroup.getLayoutParams().height = localDisplayMetrics.heightPixels
                - PayUtils.getStatusBarHeight(activity);

        updateOrder(orderInfo, newConfig);
        // Needed because updateOrder cleared stateLayout; in the mobile state this also schedules
        // the 200ms click, which calls showKeyboard again with the code from getScreenOrientation.
        setState(state);

        if (!needsKeyboardLayout || state != STATE_MOBILE_PASSWORD)
            return;

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Code 1 builds a portrait keyboard and code 2 a landscape one; any other orientation
            // value leaves the keyboard as it was.
            showKeyboard(1);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showKeyboard(2);
        }
    }

    /**
     * Replaces the order read by later header builds and by handlers that read the field at click
     * time; cached state layouts are not rebuilt.
     */
    public void setOrder(OrderModel orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * On click the link disables itself and branches on the bound phone of the captured order:
     * with no phone it opens the reset window with the question data, otherwise it sends the
     * current field's qid and cookies to clickSetMobilePwd with false.
     */
    private void addFindPwdLink(final OrderModel orderInfo) {
        findPwdRow.removeAllViews();

        // 忘记密码链接
        final TextView findPwdLink = new TextView(activity);
        findPwdLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        findPwdLink.setTextColor(0xFF0C67FF);
        findPwdLink.setText(TextResources.getString(StringKey.tip_findpassword));
        findPwdLink.setOnClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View v) {
                findPwdLink.setEnabled(false);

                // This test reads the order captured when the link was built, while the else
                // branch reads the current field.
                if (TextUtils.isEmpty(orderInfo.userBindPhone)) {
                    payCallback.showNewWindow("MOBILE_QCOIN_RESET", orderInfo.logName,
                            orderInfo.userBindPhone, orderInfo.questionKey,
                            orderInfo.questionDesc, findPwdLink);
                } else {
                    payCallback.clickSetMobilePwd(QcoinPayView.this.orderInfo.qid,
                            QcoinPayView.this.orderInfo.qcookie, QcoinPayView.this.orderInfo.tcookie, false);
                }
            }
        });

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        findPwdRow.addView(findPwdLink, rp);

        if (TextUtils.isEmpty(orderInfo.userBindPhone)
                && TextUtils.isEmpty(orderInfo.questionKey)) {
            // INVISIBLE rather than GONE keeps the row's height, so the pay button below stays in
            // the same place whether or not the link shows.
            findPwdLink.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The link is hidden unless qid, qcookie and tcookie are all non-empty; on click it passes the
     * current field's values with true.
     */
    private void addMobileFindLink(final OrderModel orderInfo) {
        mobileFindRow.removeAllViews();

        final TextView mobileFindLink = new TextView(activity);
        mobileFindLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mobileFindLink.setTextColor(0xFF0C67FF);
        mobileFindLink.setText(TextResources.getString(StringKey.tip_findpassword));
        mobileFindLink.setOnClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View v) {
                payCallback.clickSetMobilePwd(QcoinPayView.this.orderInfo.qid,
                        QcoinPayView.this.orderInfo.qcookie, QcoinPayView.this.orderInfo.tcookie, true);
            }
        });

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mobileFindRow.addView(mobileFindLink, rp);

        if (TextUtils.isEmpty(orderInfo.qid)
                || TextUtils.isEmpty(orderInfo.qcookie)
                || TextUtils.isEmpty(orderInfo.tcookie)) {
            mobileFindLink.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inner, not static, because it calls the enclosing panel's hideTip; it keeps the default
     * interception result, so children still receive touches.
     */
    public class TouchInterceptLayout extends RelativeLayout {

        public TouchInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            hideTip();

            boolean isIntercept = super.onInterceptTouchEvent(event);
            Logger.log(TAG, "onInterceptTouchEvent = " + isIntercept);
            return isIntercept;
        }
    }

    /**
     * The host adds this view to its own hierarchy; it is the only way the panel reaches the
     * screen.
     */
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    // 创建帐号信息
    public LinearLayout createAccountInfo(Configuration config) {
        LinearLayout accountInfoLayout = new LinearLayout(activity);

        // 第一行显示用户名
        LinearLayout line1Layout = new LinearLayout(activity);
        line1Layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView userNameKey = new TextView(activity);
        userNameKey.setTextColor(0xFF333333);
        userNameKey.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        userNameKey.setText(TextResources.getString(StringKey.tip_logname));
        line1Layout.addView(userNameKey);

        TextView userName = new TextView(activity);
        userName.setTextColor(0xFF666666);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        userName.setText(orderInfo.logName);
        line1Layout.addView(userName);

        // 第二行显示Q币数量
        LinearLayout line2Layout = new LinearLayout(activity);
        line2Layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView qCoinBalanceKey = new TextView(activity);
        qCoinBalanceKey.setTextColor(0xFF333333);
        qCoinBalanceKey.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        qCoinBalanceKey.setText(TextResources.getString(StringKey.tip_qcoin_amount));
        line2Layout.addView(qCoinBalanceKey);

        TextView qCoinBalanceValue = new TextView(activity);
        qCoinBalanceValue.setTextColor(0xFF666666);
        qCoinBalanceValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The balance is joined to the unit text by string concatenation.
        qCoinBalanceValue.setText(orderInfo.balance
                + TextResources.getString(StringKey.tip_ge));
        line2Layout.addView(qCoinBalanceValue);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            accountInfoLayout.setOrientation(LinearLayout.HORIZONTAL);

            llp.leftMargin = PayUtils.dpToPx(activity, 50);
        } else {
            accountInfoLayout.setOrientation(LinearLayout.VERTICAL);

            llp.topMargin = PayUtils.dpToPx(activity, 15);
        }

        llp.bottomMargin = PayUtils.dpToPx(activity, 15);

        accountInfoLayout.addView(line1Layout);
        accountInfoLayout.addView(line2Layout, llp);
        return accountInfoLayout;
    }

    /**
     * bringToFront is needed because contentLayout can be re-added after the tip, and siblings
     * added later draw over earlier ones.
     */
    public void showTip(int top, int left, String message) {
        tipView.showAt(top, left, message);
        tipView.setVisibility(View.VISIBLE);
        tipView.bringToFront();
    }

    /**
     * INVISIBLE keeps the tip in the layout, so showTip only has to reposition it.
     */
    public void hideTip() {
        tipView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the input's position on screen, so it gives a meaningful result only after that view
     * has been laid out.
     */
    private void updatePosition(int real_height) {
        int tmp[] = new int[2];
        mobilePwdView.getLocationOnScreen(tmp);
        int bottom = tmp[1] + PayUtils.dpToPx(activity, 10);
        int keyboardTop = activity.getResources().getDisplayMetrics().heightPixels - real_height;
        Logger.d(TAG, "mMobilePwdView Bottom : " + bottom);
        // Compares the input box's top plus 10dp against the keyboard top, the display height
        // minus the keyboard height. For example, top 600px plus 10dp (30px at density 3) gives
        // 630; with a keyboard top of 690 nothing moves, with 560 the content scrolls up by 70px.
        if (bottom <= keyboardTop) {
            Logger.d(TAG, "updatePosition bottom <= keyboardtop");
            return;
        }
        // The overlap in pixels is the exact distance to scroll.
        shiftContent(bottom - keyboardTop);
    }

    /**
     * 显示安全输入框时上移scrollview的内容.
     *
     * @param up 上移的距离
     */
    private void shiftContent(int up) {
        // The bottom padding of display height minus status bar gives the scroll view enough
        // content to move up by any overlap; the layout is re-added with centered wrap-content
        // params so they take effect.
        Logger.d(TAG, "updateSelfParam up is : " + up);
        int bottompadding = activity.getResources().getDisplayMetrics().heightPixels
                - PayUtils.getStatusBarHeight(activity);
        mobilePasswordLayout.setPadding(0, 0, 0, bottompadding);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        para.gravity = Gravity.CENTER_HORIZONTAL;
        // Remove before add, because a view can have only one parent; the padding stays until
        // resetPosition clears it.
        stateLayout.removeView(mobilePasswordLayout);
        stateLayout.addView(mobilePasswordLayout, para);
        // The scroll runs after 500ms, once the re-added layout has been measured with its new
        // padding.
        PayUtils.scrollViewDelayed(activity, scrollView, up, 500);
    }

    /**
     * Shared by every keyboard build; it reaches the masked input, mobilePayButton and password
     * through the enclosing panel.
     */
    private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {

        @Override
        public void onError(int code) {
            StringKey key = StringKey.illegal_input_other;
            // Codes 200, 300 and 400 select the repeat, ascending and descending messages; any
            // other code keeps the generic message.
            switch (code) {
                case 200:
                    key = StringKey.illegal_input_repeat;
                    break;
                case 400:
                    key = StringKey.illegal_input_loopdown;
                    // toast输入密码为循环递减的数字
                    break;
                case 300:
                    key = StringKey.illegal_input_loopup;
                    // toast输入密码为循环递增的数字
                    break;
            }
            ToastUtil.showShortToast(
                    activity.getApplicationContext(), TextResources.getString(key));
        }

        @Override
        public void onChanged(int length) {
            // 长度变化, 刷新安全输入框中*号的个数
            mobilePwdView.setLength(length);
        }

        @Override
        public void onCompleted() {
            // 拿到sec用于提交
            password = keyboardView.getSec();
            // 点击支付
            mobilePayButton.performClick();
            // 发送完毕重置位置
            resetPosition();
        }
    };

    /**
     * The height argument is unused; gravity BOTTOM takes effect when the host root is a
     * FrameLayout, and the keyboard, added last, draws over the panel.
     */
    private int addKeyboard(int height) {
        FrameLayout.LayoutParams kLp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        kLp.gravity = Gravity.BOTTOM;

        payCallback.getRootViewGroup().addView(keyboardView, kLp);

        return keyboardView.getKeyboard().getHeight();
    }

    /**
     * Scrolls back to 0 after 500ms, and 500ms later removes the padding added by shiftContent; it
     * needs mobilePasswordLayout to be built and must run on a thread with a Looper, since new
     * Handler() binds to the calling thread.
     */
    public void resetPosition() {
        Logger.d(TAG, "enter clear position.");
        PayUtils.scrollViewDelayed(activity, scrollView, 0, 500);
        // 这里延时是因为必须等到所有的scrollview都到位了才能进行恢复状态
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mobilePasswordLayout.setPadding(0, 0, 0, 0);
            }
        }, 500);
    }

    /**
     * With false the keyboard stays attached; with true it is removed from whatever parent holds
     * it. In both cases the keyboard is reset and the masked input cleared.
     */
    public void resetInput(boolean clearKeyboard) {
        if (mobilePwdView != null) {
            mobilePwdView.clear();
        }

        if (keyboardView != null) {
            ViewParent parent = keyboardView.getParent();
            if (parent != null) {
                if (clearKeyboard) {
                    ViewGroup vp = (ViewGroup) parent;
                    vp.removeView(keyboardView);
                }
            }
            keyboardView.reset();
        }

        password = "";
    }

    /**
     * Public and written by setState; its default 0 equals STATE_PASSWORD.
     */
    public int state;

    /**
     * Must be called before the secure keyboard is shown, since shiftContent and resetPosition
     * scroll this view.
     */
    public void setScrollView(CustomScrollView sv) {
        this.scrollView = sv;
    }

    /**
     * The checks drop a delayed click if the input is not on screen or the panel has left the
     * mobile state by the time it runs.
     */
    private void clickMobilePwd() {
        if (mobilePwdView != null && mobilePwdView.isShown()
                && state == STATE_MOBILE_PASSWORD) {
            mobilePwdView.performClick();
        }
    }

    /**
     * 延迟点击
     */
    public void clickMobilePwdDelayed(final int delay) {
        // The wait happens on a background thread and the click is posted back to the UI thread;
        // if the sleep is interrupted, the stack trace is printed and the click is still posted.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        clickMobilePwd();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Checks only the visibility flag; it is false when the keyboard has never been created.
     */
    public boolean isKeyboardShown() {
        if (keyboardView != null) {
            if (keyboardView.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * GONE keeps the keyboard attached with its input; a later showKeyboard with the same
     * orientation code makes it visible again.
     */
    public void hideKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
    }
}
