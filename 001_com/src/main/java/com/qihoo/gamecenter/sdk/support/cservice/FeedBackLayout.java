/*
 * Builds a feedback form page entirely in code: a multi-line problem description, a contact field
 * beside a contact-type spinner, and a submit button, all inside a scroll view. Drafts stored
 * through FeedbackHelper refill the form. initFormViews and the constructor read the saved type
 * index and contact, and onSelected puts the saved description back when the page is shown. The
 * submit button stays disabled until the description holds non-blank text. onClick then checks the
 * description's length, prefixes the contact with the chosen type name, hands both and the path
 * stored by loadImage to the FeedbackClickListener, and saves the description as a draft.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.TabPage;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class FeedBackLayout extends FrameLayout implements View.OnClickListener, TabPage {

    /**
     * Receives a submitted form. contact is empty when none was entered, otherwise it already
     * carries its type-name prefix. screenShotPath is whatever loadImage last stored, possibly
     * null.
     */
    public interface FeedbackClickListener {
        public void onFeedbackSubmit(String contact, String description, String screenShotPath);
    }

    private SkinManager styler;
    private Activity mContext;
    private CustButton submitBtn;
    private LinearLayout rootLayout;
    private EditText problemEdit;
    /**
     * Parallel to contactHints: a spinner position indexes both arrays, so they must keep the same
     * length and order. onItemSelected gives the last entry its own input type.
     */
    private String[] typeNames = new String[] { "QQ", "手机", "固话", "飞信", "邮箱", };
    private String[] contactHints = new String[] { "请输入QQ号", "请输入手机号，必须为11位数字", "请输入固定电话",
            "请输入飞信号或手机号", "请输入邮箱", };

    private String imagePath;
    private ImageView imageView;
    private CustEditText contactEdit;
    private Spinner typeSpinner;
    /**
     * Contact text that onItemSelected puts back only when the spinner lands on selectedTypeIndex.
     */
    private String savedContact;
    /**
     * -1 means no saved type, and onSelected then leaves the spinner alone. onClick overwrites it
     * with the current selection whenever a non-empty contact is submitted.
     */
    private int selectedTypeIndex = -1;

    private FeedbackClickListener feedbackListener;

    public void setOnFeedbackClickListener(FeedbackClickListener listener) {
        feedbackListener = listener;
    }

    public FeedBackLayout(Activity context) {
        super(context);
        mContext = context;
        styler = SkinManager.getInstance(mContext);
        // initRootView builds every widget before the drafts are read below, so while the form is
        // being built these two fields still hold -1 and null.
        initRootView();
        // restore the last used contact type and contact value
        String typeIndex = FeedbackHelper.loadDraft(mContext, -258);
        if (!TextUtils.isEmpty(typeIndex)) {
            // Integer.valueOf throws NumberFormatException if the stored draft is not a decimal
            // integer.
            selectedTypeIndex = Integer.valueOf(typeIndex);
            savedContact = FeedbackHelper.loadDraft(mContext, -259);
        }
    }

    private void initRootView() {
        rootLayout = new LinearLayout(mContext);
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        addView(rootLayout);
        initFormViews();
    }

    private void initFormViews() {
        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        scrollView.setLayoutParams(rootLayoutParams);
        rootLayout.addView(scrollView);

        LinearLayout formLayout = new LinearLayout(mContext);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        formLayout.setLayoutParams(layoutParams);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setPadding(DisplayUtil.dipToPx(mContext, 25), 0, DisplayUtil.dipToPx(mContext, 25), 0);
        scrollView.addView(formLayout);

        LinearLayout.LayoutParams label$LayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        label$LayoutParams.topMargin = DisplayUtil.dipToPx(mContext, 4);

        int padding = DisplayUtil.dipToPx(mContext, 8);

        TextView problemTitle = new TextView(mContext);
        problemTitle.setLayoutParams(label$LayoutParams);
        problemTitle.setText("您的问题描述:");
        problemTitle.setTextColor(Color.BLACK);
        problemTitle.setTextSize(1, DisplayUtil.getAppropriateTextSizeDp(mContext, 13.3f));
        formLayout.addView(problemTitle);

        LinearLayout.LayoutParams problemLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        problemLp.topMargin = DisplayUtil.dipToPx(mContext, 4);

        problemEdit = new EditText(mContext);
        problemEdit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        problemEdit.setBackgroundColor(Color.TRANSPARENT);
        problemEdit.setHintTextColor(Color.LTGRAY);
        problemEdit.setLines(6);
        String hint = "游戏中遇到什么困难，我们来帮您解决~";
        problemEdit.setHint(hint);
        problemEdit.setLineSpacing(3.4f, 1.0f);
        problemEdit.setTextSize(1, DisplayUtil.getAppropriateTextSizeDp(mContext, 13.3f));
        problemEdit.setPadding(padding, padding, padding, padding);
        problemEdit.setGravity(Gravity.TOP | Gravity.LEFT);
        // The 1000-character cap here is also the length isValidDescription rejects, so a full box
        // cannot be submitted.
        problemEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
        styler.loadBackground(problemEdit, -1073741794);
        // Replaces the 8dp padding set above with 5dp horizontal and 6dp vertical, after the skin
        // background has been loaded.
        problemEdit.setPadding(DisplayUtil.dipToPx(mContext, 5), DisplayUtil.dipToPx(mContext, 6),
                DisplayUtil.dipToPx(mContext, 5), DisplayUtil.dipToPx(mContext, 6));
        formLayout.addView(problemEdit);

        problemEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Whitespace-only text is cleared, which re-enters this watcher with an empty string.
            // The button follows the trimmed text, so "  a " enables it while "   " disables it.
            public void afterTextChanged(Editable s) {
                String text = problemEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    text = text.trim();
                    if (TextUtils.isEmpty(text)) {
                        problemEdit.setText("");
                    }
                }
                submitBtn.setEnabled(!TextUtils.isEmpty(text));
            }
        });

        LinearLayout.LayoutParams contactHeaderLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout contactHeaderLayout = new LinearLayout(mContext);
        contactHeaderLayout.setLayoutParams(contactHeaderLayoutLp);

        LinearLayout.LayoutParams contactTitleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contactTitleLp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        TextView contactTitle = new TextView(mContext);
        contactTitle.setTextColor(Color.BLACK);
        contactTitle.setText("您的联系方式:");
        contactTitle.setTextSize(1, DisplayUtil.getAppropriateTextSizeDp(mContext, 13.3f));
        contactHeaderLayout.addView(contactTitle, contactTitleLp);
        formLayout.addView(contactHeaderLayout, contactTitleLp);

        // A fixed 36dp row holds contactEdit on the left and the 96dp spinner on the right over a
        // skin background.
        LinearLayout.LayoutParams containerBorderLayoutLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                DisplayUtil.dipToPx(mContext, 36.0f));
        containerBorderLayoutLp.topMargin = DisplayUtil.dipToPx(mContext, 4);
        LinearLayout containerBorderLayout = new LinearLayout(mContext);
        containerBorderLayout.setLayoutParams(containerBorderLayoutLp);
        containerBorderLayout.setOrientation(LinearLayout.HORIZONTAL);
        containerBorderLayout.setBackgroundDrawable(styler.getDrawable(-1073741782));

        int margin = DisplayUtil.dipToPx(mContext, 0.3f);
        // The 0.3dp top and right padding keeps the children just inside the background's top and
        // right edges.
        containerBorderLayout.setPadding(0, margin, margin, 0);
        formLayout.addView(containerBorderLayout);

        typeSpinner = new Spinner(mContext);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The field is refilled with savedContact only for the saved type, and any other
                // type starts empty. Either setText also fires the contact watcher below.
                contactEdit.setHint(contactHints[position]);
                if (position == selectedTypeIndex) {
                    contactEdit.setText(savedContact);
                } else {
                    contactEdit.setText("");
                }
                // The last type gets input type 145 and every other type gets 146, the same value
                // contactEdit starts with below.
                if (position != typeNames.length - 1) {
                    contactEdit.setInputType(146);
                } else {
                    contactEdit.setInputType(145);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
        styler.setStateBackground(typeSpinner, -1073741802, -1073741801, 0);
        // Serves typeNames to the spinner as single-line black TextViews with 8dp padding.
        typeSpinner.setAdapter(new BaseAdapter() {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = null;
                if (convertView != null && null instanceof TextView) {
                    text = (TextView) convertView;
                } else {
                    int padding = DisplayUtil.dipToPx(mContext, 8);
                    text = new TextView(mContext);
                    text.setTextColor(Color.BLACK);
                    text.setSingleLine();
                    text.setPadding(padding, padding, padding, padding);
                    text.setTextSize(1, DisplayUtil.getAppropriateTextSizeDp(mContext, 12f));
                }
                String typeName = typeNames[position];
                text.setText(typeName);
                return text;
            }

            public long getItemId(int position) {
                // The id is the position plus the name's hash, so position 0 gives 0 +
                // "QQ".hashCode().
                return position + typeNames[position].hashCode();
            }

            public Object getItem(int position) {
                return typeNames[position];
            }

            public int getCount() {
                return typeNames.length;
            }
        });

        // Zero width with weight 1 lets the edit take all of the row not used by the 96dp spinner
        // added after it.
        LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        contactEdit = new CustEditText(mContext);
        contactEdit.setLayoutParams(containerLp);
        contactEdit.setBackgroundColor(Color.TRANSPARENT);
        contactEdit.setHintTextColor(Color.LTGRAY);
        contactEdit.setGravity(Gravity.CENTER_VERTICAL);
        contactEdit.setSingleLine();
        contactEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        contactEdit.setHint(contactHints[0]);
        contactEdit.setInputType(146);
        contactEdit.setTextSize(1, DisplayUtil.getAppropriateTextSizeDp(mContext, 12f));
        contactEdit.applyDefaultStyle();
        contactEdit.applyDefaultBehavior();

        contactEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Non-blank text, or text cleared to empty, sets savedContact to "", so after an edit,
            // switching back to the saved type no longer restores the old contact. Whitespace-only
            // text is reset to empty, and the early return leaves the clearing to the nested call
            // that this setText triggers.
            public void afterTextChanged(Editable s) {
                String text = contactEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    text = text.trim();
                    if (TextUtils.isEmpty(text)) {
                        contactEdit.setText("");
                        return;
                    }
                }
                savedContact = "";
            }
        });

        containerBorderLayout.addView(contactEdit);
        containerBorderLayout.addView(typeSpinner, new LinearLayout.LayoutParams(DisplayUtil.dipToPx(mContext, 96), LayoutParams.FILL_PARENT));

        // Applies the saved type index and contact to the widgets. The constructor reads the same
        // keys again once this method returns, to fill selectedTypeIndex and savedContact.
        String typeIndex = FeedbackHelper.loadDraft(mContext, -258);
        if (!TextUtils.isEmpty(typeIndex)) {
            int index = Integer.valueOf(typeIndex);
            typeSpinner.setSelection(index);
            contactEdit.setText(FeedbackHelper.loadDraft(mContext, -259));
        }

        LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                DisplayUtil.dipToPx(mContext, 47));
        submitParams.setMargins(0, DisplayUtil.dipToPx(mContext, 13), 0, DisplayUtil.dipToPx(mContext, 10));
        submitBtn = new CustButton(mContext);
        submitBtn.setLayoutParams(submitParams);
        submitBtn.setTextColor(Color.WHITE);
        submitBtn.setText("提交");
        submitBtn.setTextSize(1, DisplayUtil.getAppropriateTextSizeDp(mContext, 14.7f));
        styler.setStateBackground(submitBtn, -1073741780, -1073741779, -1073741781);
        formLayout.addView(submitBtn);
        // Stays disabled until the description watcher sees non-blank text.
        submitBtn.setEnabled(false);
        submitBtn.applyDefaultStyle();
        submitBtn.applyDefaultBehavior();
        submitBtn.setOnClickListener(this);
    }

    /**
     * The path is stored even when it is empty or cannot be decoded, so onClick still passes it
     * on. Decoding exceptions are logged rather than thrown, and the bitmap is shown only when
     * imageView is set.
     */
    public void loadImage(String path) {
        imagePath = path;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            try {
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                SupportLogger.error(FeedBackLayout.class.getSimpleName(), e.toString());
            }
        }
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Length is measured on the untrimmed text, and 3 to 999 characters pass. "ab" gets the
     * too-short toast, while exactly 1000 characters, the most the input filter allows, gets the
     * too-long toast.
     */
    private boolean isValidDescription(String string) {
        if (!TextUtils.isEmpty(string) && string.length() > 2) {
            if (string.length() >= 1000) {
                ToastUtil.showToast(mContext, "问题描述最多不超过 1000字符", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                return false;
            }
            return true;
        } else {
            ToastUtil.showToast(mContext, "描述太简单了，再多说两句吧！", Toast.LENGTH_SHORT, Gravity.BOTTOM);
            return false;
        }
    }

    @Override
    public void onDeselected() {
    }

    @Override
    public void onSelected() {
        if (problemEdit != null) {
            String proDes = FeedbackHelper.loadDraft(mContext, -257);
            String problemValue = problemEdit.getText().toString();
            // The saved description goes back only into an empty box, so text typed since then is
            // never overwritten.
            if (!TextUtils.isEmpty(proDes) && TextUtils.isEmpty(problemValue)) {
                problemEdit.setText(proDes);
            }

            // selectedTypeIndex is -1 when nothing was saved, and the spinner selection is then
            // left as it is.
            if (selectedTypeIndex >= 0) {
                typeSpinner.setSelection(selectedTypeIndex);
            }

            // Focus moves to the description after a 200ms delay, with the current focus cleared
            // first. Nothing happens if the context is not an Activity.
            postDelayed(new Runnable() {
                public void run() {
                    Context ctx = getContext();
                    if (ctx instanceof Activity) {
                        View view = ((Activity) ctx).getCurrentFocus();
                        if (view != null) {
                            view.clearFocus();
                        }
                        problemEdit.requestFocus();
                    }
                }
            }, 200);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public void onClick(View v) {
        if (v == submitBtn) {
            String problem = problemEdit.getText().toString();
            if (!isValidDescription(problem)) {
                return;
            }
            String contact = contactEdit.getText().toString();
            // An empty contact is sent as it is. Otherwise the current type and text are
            // remembered in the fields and the type name is added with a full-width colon, so
            // index 0 with "12345" becomes "QQ：12345".
            if (!TextUtils.isEmpty(contact)) {
                selectedTypeIndex = typeSpinner.getSelectedItemPosition();
                savedContact = contact;
                contact = typeNames[selectedTypeIndex] + "：" + contact;
            }
            if (feedbackListener != null) {
                // The description is trimmed for the listener but saved untrimmed. The draft is
                // written only when a listener is set, and the type and contact are not saved
                // here.
                feedbackListener.onFeedbackSubmit(contact, problem.trim(), imagePath);
                FeedbackHelper.saveDraft(mContext, -257, problem);
            }
        }
    }
}
