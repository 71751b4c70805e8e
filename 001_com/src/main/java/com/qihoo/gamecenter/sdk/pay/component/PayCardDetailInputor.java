/*
 * Builds and manages the bank-card input form of the payment flow. It starts with a single
 * card-number field; once a BankCard is bound, it shows only the fields that card's required-field
 * list names (holder name, ID number, reserved phone, withdrawal password, expiry, CVV) plus an
 * agreement row. Each edit text is registered by view id in editTextsById, and focus handling,
 * validation and value reading look fields up there. Passwords never come from typed text: a
 * secure keyboard dialog or PPKeyboard delivers an encrypted string kept in the password field,
 * and the visible box only shows a mask. validateFields reports the first visible field that fails
 * its FieldValidator, fillParams copies values into fixed slots of a request array, and results
 * reach the host through PayActionListener codes and BindCardCallback.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.account.IdCardValidator;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayViews;
import com.qihoo.gamecenter.sdk.pay.task.CheckCardNumTask;
import com.qihoo.stat.QHStatDo;
import com.yeepay.safekeyboard.SafekeyboardDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The widget switches between two states kept in state: 0 while only the card-number field is
 * shown, and 1 after bindBankCard has laid out the card's own fields.
 */
public final class PayCardDetailInputor extends APayWidget {

    /**
     * 卡号输入区域
     */
    public static final int creditCardBoxId = PayViewId.PAY_CREDIT_CARD_BOX.ordinal();
    /**
     * 卡号
     */
    public static final int creditCardId = PayViewId.PAY_CREDIT_CARD.ordinal();
    /**
     * 手机号
     */
    public static final int creditPhoneId = PayViewId.PAY_CREDIT_PHONE.ordinal();
    /**
     * 有效期和校验码输入行
     */
    public static final int creditVerifyBoxId = PayViewId.PAY_CREDIT_VERIFY_BOX.ordinal();
    /**
     * 有效期
     */
    public static final int creditDateId = PayViewId.PAY_CREDIT_DATE.ordinal();
    /**
     * 安全码
     */
    public static final int creditVerifyId = PayViewId.PAY_CREDIT_VERIFY.ordinal();
    /**
     * 有效期和校验码示意图行
     */
    public static final int creditImgBoxId = PayViewId.PAY_CREDIT_IMG_BOX.ordinal();
    /**
     * 假密码
     */
    public static final int fakePwdId = PayViewId.PAY_CARD_DETAIL_FAKE_PWD.ordinal();
    /**
     * 身份证号
     */
    public static final int idCardId = PayViewId.PAY_CARD_DETAIL_IDCARD.ordinal();
    /**
     * 持卡人姓名
     */
    public static final int accountNameId = PayViewId.PAY_CARD_DETAIL_NAME.ordinal();

    /**
     * Fixed field order used by focusField, focusFirstInput, validateFields and hasVisibleField;
     * errors are reported in this order, so the card number is checked before the holder name and
     * so on.
     */
    private static final int[] requiredFieldIds = new int[]{creditCardId, accountNameId, idCardId, creditPhoneId, fakePwdId, creditDateId, creditVerifyId};

    /**
     * Maps the field names found in BankCard.getRequiredFields to view ids; findFieldValues uses
     * it to turn the name that follows a required field into that field's next-focus-down id.
     */
    private static HashMap fieldIdByName = new HashMap();

    static {
        fieldIdByName.put("card_no", creditCardId);
        fieldIdByName.put("accname", accountNameId);
        fieldIdByName.put("idno", idCardId);
        fieldIdByName.put("card_phone", creditPhoneId);
        fieldIdByName.put("card_pwd", fakePwdId);
        fieldIdByName.put("card_expire", creditDateId);
        fieldIdByName.put("cvv2", creditVerifyId);
    }

    /**
     * Accepts exactly eleven digits starting with 1 and a second digit from 3 to 9, because
     * matches() must consume the whole string: 13912345678 passes, while 12912345678 fails on its
     * second digit.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9][0-9]\\d{8}");
    /**
     * One FieldValidator per field view id, filled once by initValidators and read by
     * validateFields.
     */
    private final SparseArray validators = new SparseArray();
    /**
     * Compared against 65282 throughout; that mode adds one-pixel borders on all sides and larger
     * field padding, while any other value draws only bottom dividers.
     */
    private int layoutMode = 65281;
    /**
     * 持卡人
     */
    private View accountNameLayout;
    /**
     * 持卡人
     */
    private CustEditText accountNameEditText;
    /**
     * 身份证
     */
    private View idCardLayout;
    /**
     * 身份证
     */
    private CustEditText idCardEditText;
    /**
     * 银行卡
     */
    private View cardNoLayout;
    /**
     * 银行卡
     */
    private CustEditText cardNoEditText;
    /**
     * 银行卡选择状态，0：初始状态，1：已选择某银行卡
     */
    private int state = 0;
    /**
     * Inner padding of every edit text created afterwards. The constructor sets 5dp and
     * onStateChanged raises it to 12dp for mode 65282, so it must be set before fields are built.
     */
    private int fieldPadding;

    private LinearLayout fieldContainer;
    /**
     * Card currently bound, or returned by a successful verification; getFieldValue and fillParams
     * read its id, bank code and reserved phone.
     */
    private BankCard bankCard;
    private CustomCheckBox protocolCheckBox;
    private BindCardCallback bindCardCallback;
    /**
     * Only the latest card-check task is kept; verifyBankCard cancels any previous one before
     * starting another.
     */
    private AsyncTask verifyTask = null;
    /**
     * 用于保存已经打过的密码
     */
    private String password;

    /**
     * Kept so showSafeKeyboard can tell whether a dialog is already open; a new dialog replaces it
     * on each opening.
     */
    private SafekeyboardDialog safeKeyboardDialog;

    private LayoutAnimationController layoutAnimation;

    private PayActionListener keyboardListener;

    /**
     * Created on the first showPwdKeyboard call and reused afterwards.
     */
    private PPKeyboard pwdKeyboard;

    /**
     * Field that the requestFocus override moves focus to; bindBankCard sets it to the first field
     * it adds.
     */
    private int focusFieldId = 0;
    /**
     * Every edit text built by createEditText, keyed by view id. A rebuilt field replaces the
     * older entry because SparseArray.append with an existing key overwrites it, so lookups reach
     * the newest view.
     */
    private SparseArray editTextsById;

    /**
     * Host listener that receives action 65291 when the last field reports done or a password is
     * accepted, 65298 when a card is verified, and 65303 for two card-check error codes.
     */
    private PayActionListener inputListener;

    // 最后一个输入框按下“完成”时通知监听者
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        // Fires only for action id 6, which focusField assigns to the single active last field,
        // and only on key-up or when the IME sends no key event, so one press reports once. It
        // returns false otherwise so default handling continues.
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if ((event == null || event.getAction() == KeyEvent.ACTION_UP) && PayCardDetailInputor.this.inputListener != null) {
                if (actionId == 6) {
                    PayCardDetailInputor.this.inputListener.onAction(65291, view);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Null until createCardNoView has built the field.
     */
    public EditText getCardNoEditText() {
        return cardNoEditText;
    }

    /**
     * Clears every child and installs a fresh vertical fieldContainer; resetView and bindBankCard
     * dereference fieldContainer, so this has to run before either of them.
     */
    @Override
    public void onStateChanged(int layoutMode) {
        removeAllViews();
        this.layoutMode = layoutMode;
        // Only mode 65282 changes padding here; other modes keep whatever value fieldPadding
        // already holds.
        if (layoutMode == 65282) {
            this.fieldPadding = DisplayUtil.dip2px(getContext(), 12.0F);
        }
        this.fieldContainer = new LinearLayout(getContext());
        this.fieldContainer.setOrientation(LinearLayout.VERTICAL);
        addView(this.fieldContainer, new RelativeLayout.LayoutParams(-1, -2));
    }

    /**
     * Returns the form to state 0 with only the card-number field, dropping any bound card.
     */
    public void resetView() {
        this.fieldContainer.removeAllViews();
        // Reapplying the fade-in controller before adding children makes the new row animate in on
        // the next layout.
        this.fieldContainer.setLayoutAnimation(this.layoutAnimation);
        this.fieldContainer.addView(createCardNoView(), createLayoutParams(-1, DisplayUtil.dip2px(getContext(), 45.0F), false));

        bankCard = null;

        // focusEditText moves focus after a 200 ms delay, while focusField runs at once and gives
        // the card field the done option and the editor listener.
        focusEditText(creditCardId);
        focusField(creditCardId);
        // Set after focusField, so this value replaces the IME option focusField just applied to
        // the card field.
        cardNoEditText.setImeOptions(268435462);

        state = 0;
    }

    /**
     * 选中银行卡后显示需要填写的字段
     */
    public void bindBankCard(BankCard card) {
        // A null card leaves the current form untouched.
        if (card == null) {
            return;
        }

        // 重新选择银行卡
        String preAccountId = bankCard == null ? "" : bankCard.getCardId();
        // Reselecting the card already bound in state 1 keeps the typed holder name, ID and phone,
        // and clears only the CVV, the password box and the stored encrypted password.
        if (state == 1 && !TextUtils.isEmpty(preAccountId) && preAccountId.equals(card.getCardId())) {
            PayLogger.debug(this.tag, "@PayCardEditor: ", bankCard.toString());
            // 保留手机号，清空校验码和密码
            setValue(creditVerifyId, "");
            setValue(fakePwdId, "");
            this.password = null;
            return;
        }

        bankCard = card;
        PayLogger.debug(this.tag, "@PayCardEditor: ", bankCard.toString());

        // The old rows are removed before the error check, so a card carrying an error message
        // leaves an empty container, bankCard null and state unchanged.
        this.fieldContainer.removeAllViews();
        if (!TextUtils.isEmpty(card.getErrorMessage())) {
            bankCard = null;
            return;
        }
        this.fieldContainer.setLayoutAnimation(this.layoutAnimation);

        // fieldId2Focus ends as the first field added, and fieldId2FocusDown as the last of name,
        // ID, phone and password; expiry and CVV never change it. For a card requiring only
        // accname and card_phone, focus starts on the name and the done action goes to the phone
        // field.
        int fieldId2Focus = 0;
        int fieldId2FocusDown = 0;
        int fieldHeight = DisplayUtil.dip2px(getContext(), 45.0F);
        // temp[0] is 1 when the name is required, and temp[1] is the view id of the field listed
        // after it, used as the name field's next-focus-down target.
        int[] temp = findFieldValues(card.getRequiredFields(), "accname");
        if (temp[0] == 1) {
            this.fieldContainer.addView(createAccountNameView(temp[1]), createLayoutParams(-1, fieldHeight, false));
            fieldId2Focus = accountNameId;
            fieldId2FocusDown = accountNameId;
        }

        temp = findFieldValues(card.getRequiredFields(), "idno");
        if (temp[0] == 1) {
            this.fieldContainer.addView(createIdCardView(temp[1]), createLayoutParams(-1, fieldHeight, false));
            if (fieldId2Focus == 0) {
                fieldId2Focus = idCardId;
            }
            fieldId2FocusDown = idCardId;
        }

        int[] phoneInfo = findFieldValues(card.getRequiredFields(), "card_phone");
        int[] passwordInfo = findFieldValues(card.getRequiredFields(), "card_pwd");

        int[] expiryInfo = findFieldValues(card.getRequiredFields(), "card_expire");
        int[] cvvInfo = findFieldValues(card.getRequiredFields(), "cvv2");
        // Passed to createPhonePwdRow so that, in bordered mode, the phone row drops its bottom
        // border when the expiry/CVV row follows with its own top border.
        boolean showExpiryOrCVV = (expiryInfo[0] == 1) || (cvvInfo[0] == 1);

        // Phone and password share one row, added only when at least one of them is required; the
        // row always contains both fields and hides the one not needed.
        if (phoneInfo[0] == 1) {
            if (fieldId2Focus == 0) {
                fieldId2Focus = creditPhoneId;
            }

            if (passwordInfo[0] == 1) {
                this.fieldContainer.addView(createPhonePwdRow(passwordInfo[1], true, true, showExpiryOrCVV), createLayoutParams(-1, fieldHeight, false));
                fieldId2FocusDown = fakePwdId;
            } else {
                this.fieldContainer.addView(createPhonePwdRow(passwordInfo[1], true, false, showExpiryOrCVV), createLayoutParams(-1, fieldHeight, false));
                fieldId2FocusDown = creditPhoneId;
            }
        } else if (passwordInfo[0] == 1) {
            this.fieldContainer.addView(createPhonePwdRow(passwordInfo[1], false, true, showExpiryOrCVV), createLayoutParams(-1, fieldHeight, false));
            if (fieldId2Focus == 0) {
                fieldId2Focus = fakePwdId;
            }

            fieldId2FocusDown = fakePwdId;
        }

        if ((expiryInfo[0] == 1) || (cvvInfo[0] == 1)) {
            // Wrap-content height, since this block also holds the sample images below the inputs.
            this.fieldContainer.addView(createExpiryCvvRow(expiryInfo[0] == 1, cvvInfo[0] == 1), createLayoutParams(-1, -2, false));
        }

        // Saved so a later requestFocus on the widget returns to this field.
        this.focusFieldId = fieldId2Focus;
        focusEditText(fieldId2Focus);
        focusField(fieldId2FocusDown);

        this.state = 1;

        // The agreement row is rebuilt on every bind and added last, so protocolCheckBox points to
        // a new checkbox that starts checked and sits below every field.
        this.fieldContainer.addView(createProtocolRow());
    }

    /**
     * True only when a card is bound and its pay channel equals the quick-pay constant; only then
     * do password taps open the secure keyboard dialog.
     */
    private boolean isYeepayQuickPay() {
        if (bankCard == null) {
            return false;
        } else {
            return "YEEPAY_QUICKPAY".equals(bankCard.getPayChannel());
        }
    }

    /**
     * 0 before a card is bound, 1 after bindBankCard has laid out its fields.
     */
    public int getState() {
        return state;
    }

    /**
     * Width and height are raw layout values, so -1 and -2 mean match-parent and wrap-content;
     * trottomMargin adds a 10dp gap below.
     */
    private LinearLayout.LayoutParams createLayoutParams(int width, int height, boolean trottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

        if (trottomMargin) {
            params.bottomMargin = DisplayUtil.dip2px(getContext(), 10.0F);
        }

        return params;
    }

    /**
     * With null, builds and styles a new field, registers it in editTextsById and applies a length
     * limit. With an existing field, only detaches it from its current parent so the caller can
     * add it again, leaving its settings and text as they were.
     */
    private CustEditText createEditText(CustEditText editText, int viewId, String hintText, int maxLength, boolean isCardNo) {
        if (editText == null) {
            editText = new CustEditText(getContext());
            editText.setTextSize(1, DisplayUtil.scaleTextSize(getContext(), 15.0F));
            editText.setTextColor(-10066330);
            editText.setId(viewId);
            editText.setHint(hintText);
            editText.setSingleLine();
            editText.setHintTextColor(-3355444);
            editText.setBackgroundColor(0);
            editText.setPadding(this.fieldPadding, this.fieldPadding, this.fieldPadding, this.fieldPadding);
            this.editTextsById.append(viewId, editText);

            // Returning true consumes long presses, so the edit text's default long-press handling
            // does not run.
            editText.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // A maxLength of 0 sets no limit, as for the holder name and password; the card number
            // gets its filter from PayViews instead of a plain length filter.
            if (maxLength > 0) {
                if (isCardNo) {
                    PayViews.setCardNumberFilter(editText, maxLength);
                } else {
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
            }
        } else {
            ViewParent parent = editText.getParent();
            if ((parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(editText);
            }
        }
        return editText;
    }

    /**
     * The layout is built once and reused. Later calls detach it from its old container first,
     * because adding a view that still has a parent throws IllegalStateException.
     */
    private View createCardNoView() {
        if (this.cardNoLayout == null) {
            this.cardNoEditText = createEditText(this.cardNoEditText, creditCardId, "银行卡号", 19, true);

            // Mode 65282 pads all four sides by one pixel so the wrapper's background reads as a
            // full border; other modes draw none here.
            if (this.layoutMode == 65282) {
                this.cardNoLayout = wrapInLayout(this.cardNoEditText, 1, 1, 1, 1, null);
            } else {
                this.cardNoLayout = wrapInLayout(this.cardNoEditText, 0, 0, 0, 0, null);
            }
        } else {
            ViewParent parent = this.cardNoLayout.getParent();
            if ((parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(this.cardNoLayout);
            }
        }
        return this.cardNoLayout;
    }

    /**
     * Places the field inside a LinearLayout whose background color differs from the field's, so
     * the padding shows as border lines; a null params makes the field fill the wrapper, and a
     * null view returns null.
     */
    private LinearLayout wrapInLayout(CustEditText view, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, LinearLayout.LayoutParams params) {
        if (view == null) {
            return null;
        }

        view.setBackgroundColor(-1);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        layout.setBackgroundColor(-3355444);

        if (params == null) {
            params = new LinearLayout.LayoutParams(-1, -1);
        }

        view.setLayoutParams(params);
        layout.addView(view);

        return layout;
    }

    /**
     * Makes fieldId the only field with the done option and the editor listener. All fields in
     * requiredFieldIds are reset first, so after a rebind the previous last field no longer
     * reports completion; an unregistered id changes nothing.
     */
    private void focusField(int fieldId) {
        CustEditText editText = (CustEditText) this.editTextsById.get(fieldId);
        if (editText == null) {
            return;
        }

        int fieldCount = requiredFieldIds.length;
        for (int i = 0; i < fieldCount; i++) {
            EditText currEditText = (EditText) this.editTextsById.get(requiredFieldIds[i]);
            if (currEditText != null) {
                currEditText.setImeOptions(0);
                currEditText.setOnEditorActionListener(null);
            }
        }

        editText.setImeOptions(6);
        editText.enableSoftInput();
        editText.showCursor();
        editText.setOnEditorActionListener(this.editorActionListener);
    }

    /**
     * Reuses the cached layout as createCardNoView does, but always clears the text and sets the
     * next-focus-down id taken from the card's field list.
     */
    private View createAccountNameView(int downFocusId) {
        if (this.accountNameLayout == null) {
            this.accountNameEditText = createEditText(this.accountNameEditText, accountNameId, "请输入持卡人姓名", 0, false);

            if (this.layoutMode == 65282) {
                this.accountNameLayout = wrapInLayout(this.accountNameEditText, 1, 1, 1, 0, null);
            } else {
                this.accountNameLayout = wrapInLayout(this.accountNameEditText, 0, 0, 0, 1, null);
            }
        } else {
            ViewParent parent = this.accountNameLayout.getParent();
            if ((parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(this.accountNameLayout);
            }
        }
        setValue(accountNameId, "");
        this.accountNameEditText.setNextFocusDownId(downFocusId);

        return this.accountNameLayout;
    }

    private View createIdCardView(int downFocusId) {
        if (this.idCardLayout == null) {
            // Limits the ID number to 18 characters and, through the key listener, to digits and X
            // or x; getFieldValue later upper-cases it.
            this.idCardEditText = createEditText(this.idCardEditText, idCardId, "请输入持卡人身份证", 18, false);
            this.idCardEditText.setKeyListener(new NumberKeyListener() {
                public int getInputType() {
                    return 145;
                }

                protected char[] getAcceptedChars() {
                    char[] numberOrLetter = new char[]{
                            '0', '1', '2', '3', '4',
                            '5', '6', '7', '8', '9',
                            'X', 'x'};
                    return numberOrLetter;
                }
            });

            // Mode 65282 gives side and top borders only, leaving the line below to the next row,
            // while other modes draw a one-pixel bottom divider.
            if (this.layoutMode == 65282) {
                this.idCardLayout = wrapInLayout(this.idCardEditText, 1, 1, 1, 0, null);
            } else {
                this.idCardLayout = wrapInLayout(this.idCardEditText, 0, 0, 0, 1, null);
            }
        } else {
            ViewParent parent = this.idCardLayout.getParent();
            if ((parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(this.idCardLayout);
            }
        }
        setValue(idCardId, "");
        this.idCardEditText.setNextFocusDownId(downFocusId);

        return this.idCardLayout;
    }

    /**
     * Unlike the name and ID views, this row is rebuilt from new edit texts on every call,
     * replacing the old phone and password entries in editTextsById. downFocusId is where focus
     * goes after the row, showPhone and showPwd set visibility, and shortDivider drops the bottom
     * border in bordered mode.
     */
    private View createPhonePwdRow(int downFocusId, boolean showPhone, boolean showPwd, boolean shortDivider) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(-3355444);
        if (this.layoutMode == 65282) {
            row.setPadding(1, 1, 1, shortDivider ? 0 : 1);
        } else {
            row.setPadding(0, 0, 0, 1);
        }

        int fieldHeight = DisplayUtil.dip2px(getContext(), 45.0F);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, fieldHeight);
        params.weight = 1.0F;
        // A one-pixel right margin on the phone half lets the row background show through as a
        // vertical divider when the password half is also shown.
        if (showPwd) {
            params.rightMargin = 1;
        }
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setLayoutParams(params);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setBackgroundColor(-1);
        params = new LinearLayout.LayoutParams(0, -1);
        params.weight = 1.0F;
        // Number-only field limited to eleven characters, the length PHONE_PATTERN requires.
        EditText editText = createEditText(null, creditPhoneId, "银行预留手机号", 11, false);
        editText.setBackgroundColor(-1);
        editText.setLayoutParams(params);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        contentLayout.addView(editText);
        // 导入图标
        ImageView iconView = new ImageView(getContext());
        int padding = DisplayUtil.dip2px(getContext(), 16.0F);
        int leftPadding = DisplayUtil.dip2px(getContext(), 15.0F);
        params = new LinearLayout.LayoutParams(padding, padding);
        params.leftMargin = leftPadding;
        params.rightMargin = leftPadding;
        iconView.setLayoutParams(params);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.resources.setStateDrawable(iconView, 1073741908, 1073741909, 1073741909);
        // 导入图标点击动作
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PayCardDetailInputor.this.bindCardCallback != null) {
                    PayCardDetailInputor.this.bindCardCallback.onPhoneHelpClick();
                }
            }
        });
        contentLayout.addView(iconView);
        row.addView(contentLayout);

        // -----------------
        params = new LinearLayout.LayoutParams(0, DisplayUtil.dip2px(getContext(), 45.0F));
        params.weight = 1.0F;
        editText = createEditText(null, fakePwdId, "取款密码", 0, false);
        editText.setBackgroundColor(-1);
        editText.setLayoutParams(params);
        row.addView(editText);

        // The password box takes no typed input: no input type, no soft keyboard and no cursor.
        // Its text comes only from setValue, such as the six-character mask written by
        // passwordCallback.
        CustEditText pwdEditText = (CustEditText) editText;
        pwdEditText.setInputType(InputType.TYPE_NULL);
        pwdEditText.disableSoftInput();
        pwdEditText.hideCursor();
        // Gaining focus opens the secure keyboard for the quick-pay channel; losing focus pushes
        // focus to the downFocusId view so the form keeps moving forward.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isYeepayQuickPay()) {
                        showSafeKeyboard();
                    }
                } else {
                    View focusView = PayCardDetailInputor.this.findViewById(downFocusId);
                    if (focusView != null) {
                        focusView.requestFocus(130);
                    }
                }
            }
        });
        // Clicks also open the dialog, because tapping an already focused field triggers no focus
        // change.
        editText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isYeepayQuickPay()) {
                    showSafeKeyboard();
                }
            }
        });

        // Both fields start empty on every rebuild; setValue also clears the password field's tag.
        setValue(creditPhoneId, "");
        setValue(fakePwdId, "");
        // Next-focus chain: phone, then password, then downFocusId when both show; otherwise the
        // single visible field points at downFocusId.
        if (showPhone) {
            if (showPwd) {
                row.findViewById(creditPhoneId).setNextFocusDownId(fakePwdId);
                row.findViewById(fakePwdId).setNextFocusDownId(downFocusId);
            } else {
                row.findViewById(creditPhoneId).setNextFocusDownId(downFocusId);
            }
        } else if (showPwd) {
            row.findViewById(fakePwdId).setNextFocusDownId(downFocusId);
        }

        row.findViewById(creditPhoneId).setVisibility(showPhone ? VISIBLE : GONE);
        row.findViewById(fakePwdId).setVisibility(showPwd ? VISIBLE : GONE);

        return row;
    }

    /**
     * Opens the PPKeyboard password pad and remembers listener for its dismissal. The pad is
     * created once with its callbacks, and later calls dismiss the open instance before showing it
     * again. getContext must be an Activity, because the constructor call casts it.
     */
    public final void showPwdKeyboard(PayActionListener listener) {
        PayLogger.debug(this.tag, "@PayCardDetailInputor: show paypalm keyboard");
        this.keyboardListener = listener;

        // 密码键盘处理
        if (this.pwdKeyboard == null) {
            this.pwdKeyboard = new PPKeyboard((Activity) getContext());
            this.pwdKeyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {

                public void onPwdChange(int pwdLength, int maxLength) {
                }

                // dismissType 1 stores the returned grid string as the password and reports false;
                // every other dismissal keeps the old password and reports true. Either way
                // keyboardListener gets action 65301 with that flag.
                public void onDismiss(String gridXML, int gridCount, int dismissType) {
                    boolean needShowyaoyao = true;
                    switch (dismissType) {
                        case 1:
                            password = String.valueOf(gridXML);
                            needShowyaoyao = false;
                            break;
                        default:
                            break;
                    }
                    if (PayCardDetailInputor.this.keyboardListener != null) {
                        PayCardDetailInputor.this.keyboardListener.onAction(65301, null, needShowyaoyao);
                    }
                }

                // Hides the system soft keyboard while the pad is on screen.
                public void onShow() {
                    hideKeyboard();
                }
            });
        } else {
            this.pwdKeyboard.pwdKeyboardDismiss();
        }
        // A failure to show is only logged, so the caller gets no signal and keyboardListener is
        // not called.
        try {
            this.pwdKeyboard.pwdKeyboardShow();
        } catch (PwdKeyboardException e) {
            PayLogger.error(this.tag, e.toString());
        }
    }

    /**
     * Uses this widget's window token, so the soft keyboard closes for whichever field in that
     * window holds it.
     */
    private final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    /**
     * Does nothing while a dialog is already showing, so repeated focus and click events do not
     * stack dialogs; otherwise a new dialog is built with the shared passwordCallback.
     */
    private void showSafeKeyboard() {
        if ((this.safeKeyboardDialog != null) && (this.safeKeyboardDialog.isShowing())) {
            return;
        }
        // Outside touches do not close the dialog, so it ends only through the password or cancel
        // callbacks.
        this.safeKeyboardDialog = new SafekeyboardDialog(getContext(), true, false);
        this.safeKeyboardDialog.setCanceledOnTouchOutside(false);
        this.safeKeyboardDialog.setPasswordCallback(this.passwordCallback);
        this.safeKeyboardDialog.show();
        hideKeyboard();
    }

    private SafekeyboardDialog.OnPasswordCallback passwordCallback = new SafekeyboardDialog.OnPasswordCallback() {
        // Accepts a result only when exactly six characters were entered and the encrypted string
        // is not empty. The box then shows six asterisks, password keeps the encrypted text for
        // getFieldValue, and inputListener gets 65291 with this widget; any other length clears
        // both the box and password.
        public void onPasswordEncryptFinish(String xmlPassword, int passwordLength) {
            if ((passwordLength == 6) && (!TextUtils.isEmpty(xmlPassword))) {
                PayCardDetailInputor.this.setValue(fakePwdId, "******");
                PayCardDetailInputor.this.password = String.valueOf(xmlPassword);

                if (PayCardDetailInputor.this.inputListener != null) {
                    PayCardDetailInputor.this.inputListener.onAction(65291, PayCardDetailInputor.this);
                }
            } else {
                PayCardDetailInputor.this.setValue(fakePwdId, "");
                PayCardDetailInputor.this.password = null;
            }
        }

        // Cancelling also wipes any password accepted earlier.
        public void onCancel() {
            PayCardDetailInputor.this.setValue(fakePwdId, "");
            PayCardDetailInputor.this.password = null;
        }
    };

    /**
     * Returns a vertical container holding the expiry/CVV input row, with a 10dp gap below it, and
     * a row of sample images. Both fields and both images are always built and hidden per flag,
     * and the fields are new views that replace earlier entries in editTextsById.
     */
    private View createExpiryCvvRow(boolean showExpiry, boolean showCvv) {
        LinearLayout context = new LinearLayout(getContext());
        context.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(getContext());
        row.setId(creditVerifyBoxId);
        row.setOrientation(LinearLayout.HORIZONTAL);
        context.addView(row, createLayoutParams(-1, -2, true));
        row.setBackgroundColor(0xffcccccc);

        if (this.layoutMode == 65282) {
            row.setPadding(1, 1, 1, 1);
        } else {
            row.setPadding(0, 0, 0, 1);
        }
        int fieldHeight = DisplayUtil.dip2px(getContext(), 45.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, fieldHeight);
        params.weight = 1.0F;
        if (showCvv) {
            params.rightMargin = 1;
        }

        // Four-digit MMYY expiry, parsed by checkExpireDate; focus moves to the CVV field next.
        EditText editText = createEditText(null, creditDateId, "卡有效期(0218)", 4, false);
        editText.setLayoutParams(params);
        editText.setBackgroundColor(-1);
        editText.setNextFocusDownId(creditVerifyId);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        row.addView(editText);

        editText.setVisibility(showExpiry ? VISIBLE : GONE);

        params = new LinearLayout.LayoutParams(0, DisplayUtil.dip2px(getContext(), 45.0F));
        params.weight = 1.0F;

        // Three-digit CVV; its next-focus id points at the row container.
        editText = createEditText(null, creditVerifyId, "卡校验码(124)", 3, false);
        editText.setLayoutParams(params);
        editText.setBackgroundColor(-1);
        editText.setNextFocusDownId(creditVerifyBoxId);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        row.addView(editText);

        editText.setVisibility(showCvv ? VISIBLE : GONE);

        LinearLayout images = new LinearLayout(getContext());
        images.setId(creditImgBoxId);
        images.setOrientation(LinearLayout.HORIZONTAL);
        context.addView(images, createLayoutParams(-1, -2, false));

        params = new LinearLayout.LayoutParams(-2, -2);
        params.weight = 1.0F;
        // When the CVV image shows, a 10dp gap separates it from the expiry image.
        if (showCvv) {
            params.rightMargin = DisplayUtil.dip2px(getContext(), 10.0F);
        }

        ImageView expiryImage = new ImageView(getContext());
        expiryImage.setLayoutParams(params);
        expiryImage.setScaleType(ImageView.ScaleType.FIT_START);
        expiryImage.setImageDrawable(this.resources.getDrawable(1073741891));
        images.addView(expiryImage);

        if (this.layoutMode == 65282) {
            expiryImage.setPadding(DisplayUtil.dip2px(getContext(), 12.0F), 0, 0, 0);
        }
        expiryImage.setVisibility(showExpiry ? VISIBLE : GONE);

        params = new LinearLayout.LayoutParams(-2, -2);
        params.weight = 1.0F;

        ImageView cvvImage = new ImageView(getContext());
        cvvImage.setLayoutParams(params);
        cvvImage.setScaleType(ImageView.ScaleType.FIT_START);
        cvvImage.setImageDrawable(this.resources.getDrawable(1073741895));
        images.addView(cvvImage);

        if (this.layoutMode == 65282) {
            cvvImage.setPadding(DisplayUtil.dip2px(getContext(), 12.0F), 0, 0, 0);
        }
        cvvImage.setVisibility(showCvv ? VISIBLE : GONE);

        setValue(creditDateId, "");
        setValue(creditVerifyId, "");
        return context;
    }

    /**
     * Does nothing when no field is registered under id or that field is not on screen at call
     * time. Otherwise, 200 ms later, it clears the activity's current focus and focuses the field;
     * with a non-Activity context, focus is left unchanged.
     */
    public final void focusEditText(final int id) {
        final EditText editText = (EditText) this.editTextsById.get(id);
        if ((editText == null) || (!editText.isShown())) {
            return;
        }

        postDelayed(new Runnable() {
            public void run() {
                Context context = PayCardDetailInputor.this.getContext();
                final Activity activity;
                if ((context instanceof Activity)) {
                    activity = (Activity) context;

                    View currFocus = activity.getCurrentFocus();
                    if (currFocus != null) {
                        currFocus.clearFocus();
                    }

                    editText.requestFocus();
                }
            }
        }, 200L);
    }

    /**
     * 焦点移到第一个已添加的输入框（按卡号、持卡人、身份证、手机、密码、有效期、CVV2的顺序）
     */
    public final void focusFirstInput() {
        for (int id : requiredFieldIds) {
            if (this.editTextsById.get(id) != null) {
                focusEditText(id);
                return;
            }
        }
    }

    /**
     * Lets the normal request run, then redirects focus to focusFieldId through the delayed
     * focusEditText; the return value is the original request's result.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean result = super.requestFocus(direction, previouslyFocusedRect);

        focusEditText(this.focusFieldId);

        return result;
    }

    /**
     * initValidators only fills validators, so it can run before editTextsById exists. Fields get
     * 5dp padding unless onStateChanged raises it, and the 150 ms alpha 0-to-1 controller is
     * shared by resetView and bindBankCard.
     */
    public PayCardDetailInputor(Context context) {
        super(context);
        initValidators();

        this.editTextsById = new SparseArray();

        this.fieldPadding = DisplayUtil.dip2px(getContext(), 5.0F);
        AnimationSet set = new AnimationSet(true);
        set.setDuration(150L);
        set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
        this.layoutAnimation = new LayoutAnimationController(set);
    }

    /**
     * Registers one validator per field id in requiredFieldIds; each returns an error message to
     * show, or null when the value passes. The early return keeps repeated calls from registering
     * twice.
     */
    private final void initValidators() {
        if (this.validators.size() > 0) {
            return;
        }

        // 开启规范的银行卡验证规则
        this.validators.append(creditCardId, new FieldValidator() {
            public String validate(String value) {
                // Blank or whitespace-only values give the empty-number message; otherwise display
                // spaces are removed before the length and Luhn check.
                if (!(TextUtils.isEmpty(value)) && !(TextUtils.isEmpty(value.trim()))) {
                    if (!(isValidCardNumber(value.replaceAll(" ", "")))) {
                        return "请输入正确的银行卡号";
                    } else {
                        return null;
                    }
                } else {
                    return "银行卡号不能为空";
                }
            }
        });

        // Checks in order: empty, any character outside the common CJK range, then length 2 to 15,
        // so "ab" fails the Chinese rule before its length is looked at.
        this.validators.append(accountNameId, new FieldValidator() {
            public String validate(String value) {
                if (TextUtils.isEmpty(value)) {
                    return "持卡人姓名不能为空";
                }
                if (!(isChineseName(value))) {
                    return "持卡人姓名只能为全中文";
                }
                if (value.length() < 2 || value.length() > 15) {
                    return "持卡人姓名只支持2~15个汉字";
                }
                return null;
            }
        });
        this.validators.append(idCardId, new FieldValidator() {
            public String validate(String value) {
                // Whitespace-only input counts as empty; spaces are stripped before
                // IdCardValidator sees the number.
                if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
                    return "身份证号码不能为空";
                }

                if (!(IdCardValidator.isValidIdCard(value.replaceAll(" ", "")))) {
                    return "请输入正确的身份证号码";
                }

                return null;
            }
        });

        this.validators.append(creditPhoneId, new FieldValidator() {
            public String validate(String value) {
                if (TextUtils.isEmpty(value)) {
                    return "银行预留手机号不能为空";
                }
                // The value is trimmed before matching, so surrounding spaces do not fail an
                // otherwise valid number.
                if (!(PHONE_PATTERN.matcher(value.trim()).matches())) {
                    return "请输入正确的手机号";
                }
                return null;
            }
        });
        this.validators.append(fakePwdId, new FieldValidator() {
            public String validate(String value) {
                // The value checked here is the stored encrypted password from getFieldValue, not
                // the masked text, so it stays empty until a keyboard has delivered one.
                if (TextUtils.isEmpty(value)) {
                    return "取款密码不能为空";
                }
                return null;
            }
        });
        this.validators.append(creditDateId, new FieldValidator() {
            public String validate(String value) {
                if (TextUtils.isEmpty(value)) {
                    return "信用卡有效日期不能为空";
                }

                // A null result from checkExpireDate means the date passed.
                return checkExpireDate(value);
            }
        });
        this.validators.append(creditVerifyId, new FieldValidator() {
            public String validate(String value) {
                if (TextUtils.isEmpty(value)) {
                    return "校验码不能为空";
                }
                // Same convention: null from checkCvv means valid.
                return checkCvv(value);
            }
        });
    }

    /*
     * 卡号长度为15~19位，并须通过Luhn校验
     */
    private static boolean isValidCardNumber(String cardNumber) {

        // Any non-digit, a space included, makes the loop below fail, so callers strip spaces
        // first.
        if (TextUtils.isEmpty(cardNumber)) {
            return false;
        }
        String cardStr = cardNumber.trim();
        // 15-19位均为合法长度
        if (cardStr.length() < 15 || cardStr.length() > 19) {
            return false;
        }

        // Luhn校验：从右往左每隔一位乘2（结果大于9时减9），各位之和能被10整除
        char[] cardChar = cardStr.toCharArray();
        int sum = 0;
        // 基于卡号的反向遍历
        for (int i = cardChar.length - 1; i >= 0; i--) {
            if (cardChar[i] >= '0' && cardChar[i] <= '9') {
                // Digits are weighted from the right: position 0 keeps its value, position 1 is
                // doubled, and so on. For 4111111111111111, the eight unweighted 1s give 8, the
                // seven doubled 1s give 14, and the leading 4 at odd position 15 becomes 8,
                // totalling 30, which passes; a doubled 7 gives 14 and counts as 5.
                int cardIndex = (cardChar[i] - '0') * (1 + (cardChar.length - 1 - i) % 2);
                sum += (cardIndex >= 10) ? cardIndex - 9 : cardIndex;
            } else {
                return false;
            }
        }
        return sum % 10 == 0;
    }

    /**
     * Expects four MMYY digits; Integer.valueOf throws on other characters. Returns null while the
     * card is still valid, otherwise one of several messages.
     */
    private static String checkExpireDate(String expiryDateStr) {
        String errorMessage = "请输入正确的日期";
        if (TextUtils.isEmpty(expiryDateStr)) {
            return errorMessage;
        }

        String tempExpiryDateStr = expiryDateStr.trim();
        if (tempExpiryDateStr.length() != 4) {
            errorMessage = "长度不合法";
            return errorMessage;
        }

        // Date.getYear counts years since 1900 and getMonth starts at 0, so the two-digit expiry
        // year gets 100 added to match: input 0525 gives month 5 and year 125.
        Date date = new Date(System.currentTimeMillis());
        int currentYear = date.getYear(); // 当前年份减去1900
        int currentMonth = date.getMonth(); // 当前月份，从0开始
        int expiryMonth = Integer.valueOf(tempExpiryDateStr.substring(0, 2));
        int expiryYear = Integer.valueOf(tempExpiryDateStr.substring(2, tempExpiryDateStr.length())) + 100;
        if (expiryMonth <= 0 || expiryMonth > 12) {
            errorMessage = "月份不合法";
            return errorMessage;
        } else if (expiryYear < currentYear) {
            errorMessage = "到期年份不合法";
            return errorMessage;
        } else if (expiryYear == currentYear && expiryMonth <= currentMonth + 1) {
            errorMessage = "到期时间不合法";
            return errorMessage;
        } else {
            errorMessage = null;
            return errorMessage;
        }
    }

    /**
     * Returns null only for exactly three characters; any other length, including empty, gives the
     * invalid-code message.
     */
    private static String checkCvv(String cvv) {
        String errorMessage = null;
        if ((TextUtils.isEmpty(cvv)) || (cvv.length() < 3) || (cvv.length() > 3)) {
            errorMessage = "校验码不合法";
        }
        return errorMessage;
    }


    /********
     * 校验所有可见的输入框<br/>
     * 返回第一个校验失败的输入框及错误信息，全部通过时返回null
     ********/
    public Pair validateFields() {
        // Also returns null when the widget or every field is hidden, the same result as a fully
        // valid form.
        if (!(hasVisibleField())) {
            return null;
        }
        String errMessage;
        int fieldCount = requiredFieldIds.length;
        for (int i = 0; i < fieldCount; i++) {
            // Hidden fields and fields never built are skipped. Values come from getFieldValue, so
            // the stored encrypted password is validated rather than its on-screen mask.
            EditText editText = (EditText) this.editTextsById.get(requiredFieldIds[i]);
            if ((editText == null) || (!(editText.isShown()))) {
                continue;
            }

            if (!(TextUtils.isEmpty(errMessage = ((FieldValidator) this.validators.get(requiredFieldIds[i])).validate(getFieldValue(requiredFieldIds[i]))))) {
                return new Pair(editText, errMessage);
            }
        }

        return null;
    }

    /**
     * Only in state 0: builds a new BankCard from the typed number with spaces removed and its
     * last four digits as the tail. Returns null in state 1 or when the field is blank; the
     * substring needs at least four characters.
     */
    public BankCard buildBankCard() {
        if (this.state == 0) {
            String txtCardNo = getFieldValue(creditCardId);
            if (TextUtils.isEmpty(txtCardNo) || TextUtils.isEmpty(txtCardNo.trim())) {
                return null;
            }

            txtCardNo = txtCardNo.replaceAll(" ", "");

            BankCard bankCard = new BankCard();
            bankCard.setCardNumber(txtCardNo);
            bankCard.setCardTail(txtCardNo.substring(txtCardNo.length() - 4));

            return bankCard;
        }

        return null;
    }

    /**
     * The card bound by bindBankCard or set by a successful verifyBankCard, or null.
     */
    public BankCard getBankCard() {
        return bankCard;
    }

    /********
     * 向服务端验证银行卡号，结果通过提示和监听者回调返回
     ********/
    public void verifyBankCard(BankCard bankCard, String productCode, String memberId) {
        // Cancelling the previous task first keeps a late result from an older request from
        // overwriting this one.
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
        // The loading dialog is hidden at the end of onComplete on every result path.
        LoadingDialog.INSTANCE.showCancelable(getContext(), "正在验证银行卡号...", false);

        this.verifyTask = new CheckCardNumTask(getContext(), new ResultCallback() {
            public void onComplete(int httpRespCode, String message, Object httpResp) {
                // A non-zero httpRespCode shows the server message; a null response shows a
                // generic failure text.
                if (httpRespCode != 0) {
                    ToastUtil.show(PayCardDetailInputor.this.getContext(), message);
                } else if (httpResp == null) {
                    ToastUtil.show(PayCardDetailInputor.this.getContext(), "银行卡验证失败，请稍候再试~");
                } else {
                    CheckCardNumTask.CheckCardResult result = (CheckCardNumTask.CheckCardResult) httpResp;
                    // On success the typed number is cleared, bankCard becomes the card info the
                    // server returned, and inputListener gets 65298 with true; state is not
                    // changed here.
                    if (result.isSuccess()) {
                        PayCardDetailInputor.this.setValue(creditCardId, "");
                        PayCardDetailInputor.this.bankCard = result.getCardInfo();
                        if (PayCardDetailInputor.this.inputListener != null) {
                            PayCardDetailInputor.this.inputListener.onAction(65298, PayCardDetailInputor.this, true);
                        }
                    } else {
                        int retCode = result.getErrorCode();
                        PayLogger.debug(PayCardDetailInputor.this.tag, "httpResp.getErrCode():", Integer.valueOf(retCode));
                        // These two error codes also send 65303 before the toast; every failure
                        // shows the server message, or the generic text when it is empty.
                        if ((retCode == 4010201) || (retCode == 4010202)) {
                            if (PayCardDetailInputor.this.inputListener != null) {
                                PayCardDetailInputor.this.inputListener.onAction(65303, PayCardDetailInputor.this);
                            }
                        }

                        String errMessage = result.getErrorMsg();
                        ToastUtil.show(PayCardDetailInputor.this.getContext(), TextUtils.isEmpty(errMessage) ? "银行卡验证失败，请稍候再试~" : errMessage);
                    }
                }

                LoadingDialog.INSTANCE.hide();
            }
        });

        // Arguments go in the order product code, member id, card id; the card id comes from the
        // bankCard parameter, not the field of the same name.
        this.verifyTask.execute(new String[]{productCode, memberId, bankCard.getCardId()});
    }


    /**
     * Builds the agreement row: a tappable area holding the checkbox, the agreement link text, and
     * a help icon. The checkbox itself is not clickable, so every toggle goes through
     * checkLayout's listener.
     */
    private View createProtocolRow() {
        LinearLayout row = null;
        // One 30dp height shared by the row, the checkbox area, the link text and the help icon
        // keeps them aligned.
        int rowHeight = DisplayUtil.dip2px(getContext(), 30.0F);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-2, rowHeight);
        lineParams.topMargin = DisplayUtil.dip2px(getContext(), 10.0F);
        row = new LinearLayout(getContext());
        row.setLayoutParams(lineParams);
        row.setOrientation(65282);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (this.layoutMode == 65282) {
            row.setPadding(DisplayUtil.dip2px(getContext(), 12.0F), 0, 0, 0);
        }
        LinearLayout checkLayout = new LinearLayout(getContext());
        checkLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, rowHeight));
        checkLayout.setGravity(Gravity.CENTER_VERTICAL);
        checkLayout.setPadding(0, 0, 0, DisplayUtil.dip2px(getContext(), 10.0F));
        checkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PayCardDetailInputor.this.protocolCheckBox != null) {
                    boolean isChecked = PayCardDetailInputor.this.protocolCheckBox.isChecked();
                    // The stat event is sent only when the box gets unchecked; checking it again
                    // sends nothing.
                    if (isChecked) {
                        QHStatDo.event("360sdk_bind_card_protocal_cancel", null);
                    }
                    PayCardDetailInputor.this.protocolCheckBox.setChecked(!PayCardDetailInputor.this.protocolCheckBox.isChecked(), false);
                }
            }
        });

        row.addView(checkLayout);
        LinearLayout.LayoutParams CheckBoxParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getContext(), 16.0F), DisplayUtil.dip2px(getContext(), 16.0F));
        this.protocolCheckBox = new CustomCheckBox(getContext());
        this.protocolCheckBox.setLayoutParams(CheckBoxParams);
        // Starts checked, so getProtocolAgreement returns an empty string unless the box is
        // unchecked.
        this.protocolCheckBox.setChecked(true, true);
        this.protocolCheckBox.setClickable(false);
        checkLayout.addView(this.protocolCheckBox);
        TextView tv_tips_read = new TextView(getContext());
        tv_tips_read.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        tv_tips_read.setText("");
        tv_tips_read.setTextSize(1, 13.3F);
        tv_tips_read.setTextColor(-11776948);
        tv_tips_read.setIncludeFontPadding(false);
        checkLayout.addView(tv_tips_read);
        TextView protocolPartTextView = new TextView(getContext());
        protocolPartTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, rowHeight));
        protocolPartTextView.setText("同意服务协议");
        protocolPartTextView.setTextSize(1, 13.3F);
        // Two text colors, one for the normal state and one while pressed, give press feedback on
        // the link.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}}, new int[]{0xff666666, 0xff333333});
        protocolPartTextView.setTextColor(colorStateList);
        protocolPartTextView.setIncludeFontPadding(false);
        protocolPartTextView.setGravity(Gravity.CENTER_VERTICAL);
        protocolPartTextView.setPadding(0, 0, 0, DisplayUtil.dip2px(getContext(), 10.0F));
        // Taps only forward to the host's onAgreementClick and do not change the checkbox.
        protocolPartTextView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (PayCardDetailInputor.this.bindCardCallback != null) {
                    PayCardDetailInputor.this.bindCardCallback.onAgreementClick();
                }
            }
        });
        row.addView(protocolPartTextView);

        ImageView helpImageView = new ImageView(getContext());
        helpImageView.setPadding(DisplayUtil.dip2px(getContext(), 2.0F), DisplayUtil.dip2px(getContext(), 4.0F), DisplayUtil.dip2px(getContext(), 16.0F), DisplayUtil.dip2px(getContext(), 14.0F));
        this.resources.setStateDrawable(helpImageView, 1073741908, 1073741909, 1073741909);
        helpImageView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(getContext(), 30.0F), rowHeight));
        // Help icon taps forward to onHelpClick, when a callback is set.
        helpImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (PayCardDetailInputor.this.bindCardCallback != null) {
                    PayCardDetailInputor.this.bindCardCallback.onHelpClick();
                }
            }
        });

        row.addView(helpImageView);
        return row;
    }

    /**
     * An empty string means agreed, or no agreement row built yet; "N" means the box was
     * unchecked. fillParams writes this into slot 12.
     */
    public String getProtocolAgreement() {
        if (this.protocolCheckBox == null) {
            return "";
        }
        boolean agreement = this.protocolCheckBox.isChecked();
        return agreement ? "" : "N";
    }

    /**
     * The callback receives agreement, help and phone-help taps; without it those taps do nothing.
     */
    public void setOnBindBankCardPotocalClickListener(BindCardCallback listener) {
        this.bindCardCallback = listener;
    }

    /**
     * Rechecks the box; nothing happens when no agreement row exists.
     */
    public void resetProtocolCheck() {
        if (this.protocolCheckBox != null) {
            this.protocolCheckBox.setChecked(true, false);
        }
    }

    /**
     * True only when every character, spaces included, falls between 0x4E00 and 0x9FA5; null and
     * blank names are false.
     */
    public static boolean isChineseName(String realName) {
        if (null == realName || "".equals(realName.trim())) {
            return false;
        }
        for (int i = 0; i < realName.length(); i++) {
            char c = realName.charAt(i);
            if (c < 0x4E00 || c > 0x9FA5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Host handlers for taps on the agreement text, the help icon and the phone help icon.
     */
    public interface BindCardCallback {
        void onAgreementClick();

        void onHelpClick();

        void onPhoneHelpClick();
    }

    /**
     * Returns an error message for the user, or null or empty when the value passes.
     */
    private interface FieldValidator {
        String validate(String str);
    }

    /**
     * Reads fields as a list where each required name is followed by the name of the field after
     * it, and returns {found, nextViewId}. For {"accname","idno","card_phone"}, looking up idno
     * gives {1, creditPhoneId}; a missing name gives {0, 0}, and a name in last position gives {1,
     * 0}.
     */
    public int[] findFieldValues(String[] fields, String fieldName) {
        int[] result = new int[]{0, 0};
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].equals(fieldName)) {
                    result[0] = 1;
                    // After a match the follower entry is skipped by the loop; when a name appears
                    // more than once, the last occurrence sets the result.
                    if (++i < fields.length) {
                        result[1] = ((Integer) fieldIdByName.get(fields[i])).intValue();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Replaces any earlier listener; null stops all notifications.
     */
    public void setInputListener(PayActionListener listener) {
        this.inputListener = listener;
    }

    /**
     * Unregistered ids are ignored; writing the password field also clears its tag.
     */
    public void setValue(int fieldId, String value) {
        EditText view = (EditText) this.editTextsById.get(fieldId);

        if (view != null) {
            view.setText(value);
            if (fakePwdId == fieldId) {
                view.setTag(null);
            }
        }
    }

    /**
     * For the card-number field, returns the bound card's id whenever a card is set, and for the
     * password field the stored encrypted password, possibly null. Other fields give "" when
     * missing or hidden; otherwise their text with all spaces removed, and the ID number
     * upper-cased so a trailing x is sent as X.
     */
    public String getFieldValue(int id) {
        CustEditText customEditText;
        String value;

        if ((id == creditCardId) && (bankCard != null)) {
            return bankCard.getCardId();
        }

        if (id == fakePwdId) {
            return this.password;
        }
        if (((customEditText = (CustEditText) this.editTextsById.get(id)) == null) || (!(customEditText.isShown()))) {
            return "";
        }

        CharSequence charsequence = customEditText.getText();
        value = charsequence.toString();
        if (value != null) {
            value = value.replaceAll(" ", "");
        }

        if (id == idCardId) {
            value = value.toUpperCase();
        }

        return value;
    }

    /**
     * Needs an array of at least 17 slots and throws IllegalArgumentException otherwise; only
     * slots 1–4, 6–10 and 12 are written, and the rest keep the caller's values. Slot 8 receives
     * the encrypted password and slot 9 the bound card's reserved phone, null without a card.
     */
    public void fillParams(String[] params) {
        if ((params == null) || (params.length < 17)) {
            throw new IllegalArgumentException("@Generate Params: Length of params is illegal!");
        }
        params[1] = getFieldValue(creditCardId);
        params[2] = getFieldValue(creditDateId);
        params[3] = getFieldValue(creditVerifyId);
        params[4] = getFieldValue(creditPhoneId);
        params[6] = getFieldValue(idCardId);
        params[7] = getFieldValue(accountNameId);
        params[8] = getFieldValue(fakePwdId);
        params[9] = getReservedPhone();
        params[10] = bankCard == null ? "" : bankCard.getBankCode();
        params[12] = getProtocolAgreement();
    }

    /**
     * Null when no card is bound.
     */
    private String getReservedPhone() {
        String phone = null;
        if (bankCard != null) {
            phone = bankCard.getReservedPhone();
        }

        return phone;
    }

    /**
     * False whenever the widget itself is not shown; otherwise true as soon as any field in
     * requiredFieldIds is registered and on screen.
     */
    public final boolean hasVisibleField() {
        if (!(isShown())) {
            return false;
        }

        int fieldCount = requiredFieldIds.length;
        for (int i = 0; i < fieldCount; i++) {
            View v = (EditText) this.editTextsById.get(requiredFieldIds[i]);
            if ((v != null) && (v.isShown())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the text of every registered field, detached or hidden ones included, and clears the
     * password field's tag.
     */
    public final void clearFields() {
        if (this.editTextsById == null) {
            return;
        }

        for (int i = 0; i < this.editTextsById.size(); i++) {
            ((CustEditText) this.editTextsById.valueAt(i)).setText("");
            if (fakePwdId == this.editTextsById.keyAt(i)) {
                ((CustEditText) this.editTextsById.valueAt(i)).setTag(null);
            }
        }
    }
}
