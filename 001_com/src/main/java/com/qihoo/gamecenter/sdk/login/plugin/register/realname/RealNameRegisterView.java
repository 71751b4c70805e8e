/*
 * Builds, entirely in code, a real-name verification form inside a scrollable frame: a header, an
 * explanatory text, a name row, an ID-number row and a submit button, and reports results to a
 * RegisterListener. As the user types, each field's TextWatcher cancels that field's pending error
 * and, if the text fails validation, posts a delayed message to MessageHandler. The handler then
 * calls showTip to float a red tip above the failing row, and valid text cancels the message and
 * removes the tip. Submitting re-runs the same checks (both empty, then name, then ID number)
 * before passing the values to the listener. At most one tip exists at a time; it is held in the
 * tipLayout field and shared by all these paths.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.IdCardValidator;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.BackgroundDrawables;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;

import java.lang.ref.WeakReference;

/**
 * The one-argument constructor is the one that builds the form; the AttributeSet constructor only
 * calls super, so it sets no fields and adds no children.
 */
public class RealNameRegisterView extends FrameLayout {

    private Activity activity; //宿主activity
    private CustEditText nameEdit; //输入真实姓名输入框
    private CustEditText idNumberEdit; //输入身份证号码输入框
    /**
     * Field initializers run before the constructor body, so the handler exists before initViews
     * registers the watchers that post to it.
     */
    private Handler handler = new MessageHandler(this);
    private FrameLayout contentLayout;
    private LinearLayout formLayout;  // 中间输入表单，登录按钮布局
    private View tipLayout; // 提示布局
    private DrawableLoader themeManager;
    private View nameRow;   //姓名输入行
    private View idNumberRow;//身份证号输入行
    /**
     * May be null until setOperationListener is called; every use checks for null first.
     */
    private RealNameRegisterMainLayout.RegisterListener operationListener;


    public RealNameRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造
     *
     * @param context
     */
    public RealNameRegisterView(Context context) {
        super(context);
        // The context must be an Activity, otherwise this cast throws ClassCastException; the
        // activity supplies the window for the keyboard mode and the input method service.
        activity = (Activity) context;
        // initSkin must run first because initViews reads themeManager for backgrounds and icons.
        initSkin();
        initViews();
    }

    public void setOperationListener(RealNameRegisterMainLayout.RegisterListener operationListener) {
        this.operationListener = operationListener;
        // As soon as a non-null listener is set, it receives onSubmit with the two hint strings
        // and true, before the user has entered anything.
        if (this.operationListener != null) {
            this.operationListener.onSubmit(StringRes.getString(StringKey.real_name_reg_name_hint),
                    StringRes.getString(StringKey.real_name_reg_id_number_hint), true);
        }
    }

    private void initSkin() {
        themeManager = DrawableLoader.getInstance(activity);
    }

    /**
     * 初始化布局
     */
    private void initViews() {

        // 背景
        themeManager.loadViewBackground(this, -1073741793);

        // 滚动布局
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFadingEdgeLength(0);  //无渐变边界
        scrollView.setVerticalScrollBarEnabled(false); //无垂直滚动条
        // The hierarchy is this frame, then a ScrollView, then contentLayout; contentLayout is a
        // FrameLayout so that showTip can later stack a tip layer over formLayout, which fills it.
        addView(scrollView);

        // 内容布局
        contentLayout = new FrameLayout(activity);
        scrollView.addView(contentLayout);

        // 表单区域布局参数
        LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(
                DisplayUtil.dipToPx(activity, 320),
                LayoutParams.WRAP_CONTENT);
        formParams.setMargins(0, DisplayUtil.dipToPx(activity, 5),
                0, DisplayUtil.dipToPx(activity, 5));

        // 内容
        formLayout = new LinearLayout(activity);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setPadding(DisplayUtil.dipToPx(activity, 15),
                DisplayUtil.dipToPx(activity, 0),
                DisplayUtil.dipToPx(activity, 15),
                DisplayUtil.dipToPx(activity, 15));
        contentLayout.addView(formLayout, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // 输入行布局参数
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DisplayUtil.dipToPx(activity, 47));
        // One rowParams object is shared by both input rows, so changing it changes both rows'
        // 47dp height and 5dp vertical margins.
        rowParams.setMargins(0, DisplayUtil.dipToPx(activity, 5), 0,
                DisplayUtil.dipToPx(activity, 5));

        // 1.logo图标
        formLayout.addView(createLogoRow());
        // 2.实名认证相关提示
        formLayout.addView(createTipView());

        LinearLayout row = null;
        LinearLayout.LayoutParams rowLabelParams = null;
        LinearLayout.LayoutParams rowEditParams = null;
        TextView label = null;

        // 3.输入姓名栏
        row = new LinearLayout(activity); //姓名输入行布局
        // Width 0 with weight 1 lets the edit box take whatever width remains after the label and
        // the 20dp clear icon.
        rowEditParams = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        //权重,
        rowEditParams.weight = 1;

        rowLabelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameRow = row;
        row.setOrientation(LinearLayout.HORIZONTAL);

        row.setBackgroundDrawable(BackgroundDrawables.getBackground(activity));
        row.setPadding(DisplayUtil.dipToPx(activity, 5),
                DisplayUtil.dipToPx(activity, 4),
                DisplayUtil.dipToPx(activity, 8),
                DisplayUtil.dipToPx(activity, 2));
        row.setGravity(Gravity.CENTER_VERTICAL);
        formLayout.addView(row, rowParams);
        //"姓名："标签
        label = new TextView(activity); //姓名标签
        label.setTextColor(Color.BLACK);
        label.setText(StringRes.getString(StringKey.real_name_reg_name_tip));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        row.addView(label, rowLabelParams);

        //姓名输入框
        nameEdit = new CustEditText(activity);
        nameEdit.setTextColor(Color.BLACK);
        nameEdit.setSingleLine(true);
        nameEdit.setHintTextColor(Color.LTGRAY);
        nameEdit.setHint(StringRes.getString(StringKey.real_name_reg_name_hint));
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        nameEdit.setBackgroundColor(Color.TRANSPARENT);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setPadding(DisplayUtil.dipToPx(activity, 10), 0, 0, 0);
        nameEdit.setupTextStyle();
        nameEdit.setupCursorStyle();
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focusChange) {
                if (focusChange) {
                    // On gaining focus the window is asked to show the keyboard and the input
                    // method is asked to show it for nameEdit; losing focus does nothing here.
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
        row.addView(nameEdit, rowEditParams);

        // 输入框右侧清空图标
        final ImageView clearNameButton = new ImageView(activity);
        themeManager.loadImageView(clearNameButton, 1073741836);
        // Starts hidden because the field starts empty; the watcher shows it once text appears.
        clearNameButton.setVisibility(View.GONE);

        clearNameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                nameEdit.setText("");
            }
        });
        row.addView(clearNameButton, new LinearLayout.LayoutParams(
                DisplayUtil.dipToPx(activity, 20),
                DisplayUtil.dipToPx(activity, 20)));

        // The 4-character cap matches the upper bound that isNameInvalid enforces.
        InputFilter[] filters = {new InputFilter.LengthFilter(4)}; // 4个中文
        nameEdit.setFilters(filters);
        nameEdit.setupAppearance();
        nameEdit.setupBehavior();

        nameEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        TraceLogger.debug("RealNameRegisterView", "onTextChanged,current string is " + s);
                        // Removing the pending message first means each keystroke restarts the 500
                        // ms delay, so a tip appears only after typing pauses on invalid text.
                        handler.removeMessages(WHAT_NAME_ERROR); //取消尚未显示的错误提示
                        // An empty field hides the icon and any tip and schedules nothing, so
                        // clearing the name never shows an error.
                        if (TextUtils.isEmpty(s)) {
                            clearNameButton.setVisibility(View.GONE);
                            hideTip();
                            return;
                        } else {
                            clearNameButton.setVisibility(View.VISIBLE);
                        }
                        // Example: a single character has length 1, below the minimum of 2, so a
                        // WHAT_NAME_ERROR message is queued to fire in 500 ms unless another edit
                        // cancels it.
                        if (isNameInvalid(String.valueOf(s))) {
                            Message msg = handler.obtainMessage(WHAT_NAME_ERROR);
                            //提示延迟显示
                            handler.sendMessageDelayed(msg, 500L);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after onTextChanged for the same edit; when the text is valid it
                        // drops the message and whatever tip is shown, including a tip placed on
                        // the ID-number row.
                        if (!isNameInvalid(String.valueOf(s))) {
                            // 字串正确,则取消显示错误
                            handler.removeMessages(WHAT_NAME_ERROR);
                            hideTip();
                        }
                    }
                }

        );

        // 4.输入身份证号，内部细节跟上面一样
        // 内容
        row = new LinearLayout(activity);
        idNumberRow = row;
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundDrawable(BackgroundDrawables.getBackground(activity));
        row.setPadding(DisplayUtil.dipToPx(activity, 5),
                DisplayUtil.dipToPx(activity, 4),
                DisplayUtil.dipToPx(activity, 8),
                DisplayUtil.dipToPx(activity, 2));
        row.setGravity(Gravity.CENTER_VERTICAL);
        formLayout.addView(row, rowParams);

        // 标签
        label = new TextView(activity);
        label.setTextColor(Color.BLACK);
        label.setText(StringRes.getString(StringKey.real_name_reg_id_number_tip));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        row.addView(label, rowLabelParams);
        // 输入框
        idNumberEdit = new CustEditText(activity);
        idNumberEdit.setTextColor(Color.BLACK);
        idNumberEdit.setSingleLine(true);
        idNumberEdit.setHintTextColor(Color.LTGRAY);
        idNumberEdit.setHint(StringRes.getString(StringKey.real_name_reg_id_number_hint));
        idNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        idNumberEdit.setBackgroundColor(Color.TRANSPARENT);
        //可以输入数字
        idNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        idNumberEdit.setPadding(DisplayUtil.dipToPx(activity, 10), 0, 0, 0);
        row.addView(idNumberEdit, rowEditParams);

        // 清空按钮
        final ImageView clearIdButton = new ImageView(activity);
        themeManager.loadImageView(clearIdButton, 1073741836);
        clearIdButton.setBackgroundColor(Color.WHITE);
        clearIdButton.setVisibility(View.GONE);


        clearIdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                idNumberEdit.setText("");
            }
        });
        row.addView(clearIdButton, new LinearLayout.LayoutParams(
                DisplayUtil.dipToPx(activity, 20),
                DisplayUtil.dipToPx(activity, 20)));

        // Input is capped at 18 characters; whether a given string is accepted is left to
        // IdCardValidator.
        InputFilter[] idFilters = {new InputFilter.LengthFilter(18)}; // 18个数字
        idNumberEdit.setFilters(idFilters);
        idNumberEdit.setupAppearance();
        idNumberEdit.setupBehavior();

        idNumberEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        TraceLogger.debug("RealNameRegisterView", "onTextChanged,current id number is " + s);
                        // Unlike the name field, there is no early return on empty text.
                        if (TextUtils.isEmpty(s)) {
                            clearIdButton.setVisibility(View.GONE);
                        } else {
                            clearIdButton.setVisibility(View.VISIBLE);
                        }
                        // isIdNumberInvalid treats an empty string as invalid, so clearing this
                        // field still queues the ID error tip after 500 ms.
                        handler.removeMessages(WHAT_ID_NUMBER_ERROR);
                        if (isIdNumberInvalid(String.valueOf(s))) {
                            //显示错误信息
                            Message msg = handler.obtainMessage(WHAT_ID_NUMBER_ERROR);
                            handler.sendMessageDelayed(msg, 500L);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Valid text cancels the pending ID error and removes the current tip,
                        // whichever row it belongs to.
                        if (!isIdNumberInvalid(String.valueOf(s))) {
                            handler.removeMessages(WHAT_ID_NUMBER_ERROR);
                            hideTip();
                        }
                    }
                }
        );
        // 5.输入身份证号下面的提交按钮
        row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // This row has no children and wrap-content height, so it takes no height; only its 5dp
        // top and bottom margins from formParams add a gap above the button.
        formLayout.addView(row, formParams);

        // 视觉按钮
        rowEditParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtil.dipToPx(activity, 47)); //按钮

        // 按钮
        CustButton submitButton = new CustButton(activity);
        submitButton.setText(StringRes.getString(StringKey.real_name_reg_btn));
        submitButton.setupAppearance();
        submitButton.setupBehavior();

        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });
        submitButton.setTextColor(Color.WHITE);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        themeManager.loadViewBackgroundState(submitButton,
                -1073741787,
                -1073741786,
                -1073741786);
        submitButton.setPadding(DisplayUtil.dipToPx(activity, 7),
                DisplayUtil.dipToPx(activity, 13),
                DisplayUtil.dipToPx(activity, 7),
                DisplayUtil.dipToPx(activity, 13));

        // The button is added straight to formLayout with the 47dp match-parent params, not inside
        // the empty row above it.
        formLayout.addView(submitButton, rowEditParams); // 添加提交按钮

        // 光标焦点放在用户名输入框
        focusNameField();
    }

    /**
     * 创建产品logo视图
     *
     * @return
     */
    private LinearLayout createLogoRow() {

        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtil.dipToPx(activity, 14);
        params.bottomMargin = DisplayUtil.dipToPx(activity, 4);
        row.setLayoutParams(params);
        // 图标区域
        ImageView icon = new ImageView(activity);
        // The icon is an 18dp square, and the drawable is set as its background, so it is
        // stretched to that square.
        int s = DisplayUtil.dipToPx(activity, 18);
        icon.setLayoutParams(new FrameLayout.LayoutParams(s, s));
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setBackgroundDrawable(themeManager.getDrawable(1073741867));
        row.addView(icon);

        // 文字区域
        TextView tipLogoView = new TextView(activity);
        tipLogoView.setGravity(Gravity.CENTER);
        tipLogoView.setTextColor(0xFF333333);
        tipLogoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipLogoView.setText(StringRes.getString(StringKey.real_name_reg_logo_tip));
        row.addView(tipLogoView);

        return row;

    }

    /**
     * 创建实名认证提示信息
     *
     * @return
     */
    private View createTipView() {
        // Unlike the error tip, this text is an ordinary child of formLayout and is never removed.
        TextView textView = new TextView(activity);
        textView.setPadding(0, 0, 0, DisplayUtil.dipToPx(activity, 5));
        textView.setText(StringRes.getString(StringKey.real_name_reg_tip));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    /**
     * 提交事件监听器
     */
    private void onSubmit() {

        // Both fields are read as typed, without trimming, so leading or trailing spaces reach the
        // validators.
        String idNumber = idNumberEdit.getText().toString();
        String name = nameEdit.getText().toString();

        // With both fields empty, a listener whose switch is on gets a name error shown; with the
        // switch off the hint strings are forwarded with false. Without a listener nothing
        // happens.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(idNumber)) {
            if (operationListener != null) {
                if (operationListener.isSwitchOn()) {
                    nameEdit.requestFocus();
                    showTip(StringRes.getString(StringKey.real_name_reg_name_input_right_name), nameRow);
                } else {
                    operationListener.onSubmit(StringRes.getString(StringKey.real_name_reg_name_hint),
                            StringRes.getString(StringKey.real_name_reg_id_number_hint), false);
                }
            }
            return;
        }
        // 用户名不合法的情形
        if (isNameInvalid(name)) {
            // The name is checked before the ID number, so only the first failing field gets focus
            // and a tip; for example a valid name with an empty ID number reaches the ID check and
            // shows the ID tip.
            nameEdit.requestFocus();

            showTip(StringRes.getString(StringKey.real_name_reg_name_input_right_name), nameRow);
            return;
        }
        // 身份证号不合法的情形
        if (isIdNumberInvalid(idNumber)) {
            idNumberEdit.requestFocus();
            showTip(StringRes.getString(StringKey.real_name_reg_id_number_input_right_number), idNumberRow);
            return;
        }
        // 用户名，身份证合法
        if (operationListener != null) {
            // Reached only when both checks pass; the values go to the listener as typed, with
            // false.
            operationListener.onSubmit(name, idNumber, false);
        }
    }

    /**
     * 错误提示
     *
     * @param tip
     */
    private void showTip(String tip, final View row) {
        // 已显示时，先移除旧提示
        if (tipLayout != null) {
            // Only one tip is kept: the previous one is removed from contentLayout before the new
            // one is added.
            hideTip();
        }
        // 提示信息内部布局
        final FrameLayout tipLayout = new FrameLayout(activity);
        contentLayout.addView(tipLayout, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The row's top is read now and is relative to formLayout; since formLayout has no top
        // padding and fills contentLayout from its origin, it is also the offset within the tip
        // layer.
        final int top = row.getTop();
        /*
         * 内容
		 */
        final TextView tip2 = new TextView(activity);
        tip2.setText(tip);
        tip2.setTextColor(Color.parseColor("#e46052"));
        themeManager.loadViewBackground(tip2, -1073741772);
        tip2.setPadding(DisplayUtil.dipToPx(activity, 10),
                DisplayUtil.dipToPx(activity, 3),
                DisplayUtil.dipToPx(activity, 10),
                DisplayUtil.dipToPx(activity, 3));
        tip2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipLayout.addView(tip2, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // Kept invisible until its height is known, so it is never drawn for a frame at the top of
        // the layer.
        tip2.setVisibility(View.INVISIBLE);

        // The field is set only after any old tip was removed, so hideTip always refers to the
        // newest tip.
        this.tipLayout = tipLayout;

        // 设置提示信息布局参数
        tip2.post(new Runnable() {
            @Override
            public void run() {
                // Posting waits for a layout pass so getHeight is real. The top padding is the row
                // top minus the tip height, which puts the tip's bottom edge on the row's top
                // edge; for example a row at 200 px and a 40 px tip give a padding of 160 px.
                tipLayout.setPadding(DisplayUtil.dipToPx(activity, 30), top
                        - tip2.getHeight(), DisplayUtil.dipToPx(activity, 30), 0);
                tip2.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 隐藏提示
     */
    private void hideTip() {
        // Does nothing when no tip is shown, so the watchers may call it on every valid edit.
        if (tipLayout != null) {
            contentLayout.removeView(tipLayout);
            // Clearing the field lets the next showTip or hideTip see that no tip is present.
            tipLayout = null;
        }
    }

    /**
     * 选中用户名一栏
     */
    public void focusNameField() {
        nameEdit.requestFocus();
    }

    public View getIdNumberRow() {
        return idNumberRow;
    }

    public View getNameRow() {
        return nameRow;
    }

    /**
     * Valid names are 2 to 4 characters, each passing isChineseOnly. A 2-character name is
     * accepted, while a 5-character name or one containing a Latin letter is not. An empty name
     * fails before the length checks run.
     */
    private boolean isNameInvalid(String name) {
        return TextUtils.isEmpty(name) || (name.length() > 4) || (name.length() < 2) || !isChineseOnly(name);
    }

    /**
     * Empty input fails before IdCardValidator is called; any other string is judged entirely by
     * IdCardValidator.isValid.
     */
    private boolean isIdNumberInvalid(String idNumber) {
        // 1.合法性判断
        // 2.真假性判断
        return TextUtils.isEmpty(idNumber) || !IdCardValidator.isValid(idNumber);
    }


    /**
     * 判断是否是汉字，要求每个字符不小于 0x4e00
     *
     * @param str
     * @return
     */
    public static boolean isChineseOnly(String str) {
        // Null, empty and whitespace-only strings return false.
        if (null == str || "".equals(str.trim()))
            return false;
        // Each char is compared with 0x4e00, so "ab" fails at 'a' (0x61), and spaces and digits
        // fail too. Any char at or above 0x4e00 passes, including the surrogate halves of
        // characters outside the BMP.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // 上限 0x29fa5 超出 char 取值范围，实际只检查下限
            if (c < 0x4e00 || c > 0x29fa5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Message codes for the delayed errors; each watcher removes only its own code, so a pending
     * name error and a pending ID error can coexist.
     */
    private static final int WHAT_NAME_ERROR = 104;
    private static final int WHAT_ID_NUMBER_ERROR = 105;

    /**
     * Holds the view through a WeakReference so that delayed messages still in the queue do not
     * keep the view and its activity reachable; a message that arrives after the view is collected
     * is dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference viewRef;

        public MessageHandler(RealNameRegisterView registerView) {
            viewRef = new WeakReference(registerView);
        }

        @Override
        public void handleMessage(Message msg) {
            // The row is fetched from the view at delivery, so the tip is placed using the layout
            // as it is when the 500 ms delay ends.
            final RealNameRegisterView view = (RealNameRegisterView) viewRef.get();
            if (view == null) {
                return;
            }
            if (msg.what == WHAT_NAME_ERROR) {
                view.showTip(StringRes.getString(StringKey.real_name_reg_name_input_right_name), view.getNameRow());
            } else if (msg.what == WHAT_ID_NUMBER_ERROR) {
                view.showTip(StringRes.getString(StringKey.real_name_reg_id_number_input_right_number), view.getIdNumberRow());
            }
        }
    }


}
