/*
 * Builds, as a RelativeLayout panel, a phone-number entry screen for SMS-based registration. It
 * holds a title, a tip line, a number field with a clear icon, a submit button, a second-choice
 * link, and a close icon in the corner. Submitting validates the number, checks the network, shows
 * progress and asks AccountChecker to send. A success response forwards the number to the
 * DialogCallback with onAction(8, ...) and sets hasSentSms, so a later submit of the unchanged
 * number forwards again with "go_on" instead of sending again. Any edit clears that flag, errors
 * appear in a tip view that is created when needed and removed by hideTip, and showDialog resets
 * or keeps the field depending on the map it is given.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.account.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.sms.AccountChecker;
import com.qihoo.gamecenter.sdk.login.plugin.sms.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//手机快速注册模式，显示用其他手机号注册界面
public class UseOtherPhoneNumRegDialog extends RelativeLayout implements DialogContract{

    /**
     * Host activity: the Context for every view, the window whose soft-input mode is changed, and
     * the launcher of the register activity.
     */
    private Activity activity;
    /**
     * Its extras are copied into the intent that startRegisterActivity launches.
     */
    private Intent intent;
    /**
     * Inner layout holding the stacked children; showTip adds the tip container to it and hideTip
     * removes it again.
     */
    private RelativeLayout contentLayout;
    /**
     * Container of the error tip; null whenever no tip is on screen, which is the test showTip and
     * hideTip rely on.
     */
    private View tipLayout;
    private CustEditText phoneEdit;				//手机号码编辑框
    private TextView secondChoiceText;			//第二种选择链接文字
    private TextView titleText;
    private TextView tipText;
    private CustButton submitButton;			//提交按钮
    private ImageView closeButton;				//关闭按钮
    /**
     * Receives onAction codes from the close button and submit paths, and onRegisterRequest from
     * the second-choice link.
     */
    private DialogCallback callback;
    /**
     * Passed to the network check and to AccountChecker.
     */
    private String clientId;
    private DrawableLoader resources;
    /**
     * Progress indicator shown while the number is checked, dismissed on the response and in hide.
     */
    private ManualLoginProgress progress;
    
    //已经发送了短信
    private boolean hasSentSms = false;

    /**
     * Stores every argument before initView runs, because building the views already reads
     * resources, activity and the shared click listener.
     */
    public UseOtherPhoneNumRegDialog( Activity activity, String clientId, Intent intent, DialogCallback callback ){
        super( activity );

        this.activity = activity;
        this.clientId = clientId;
        this.intent = intent;
        this.callback = callback;
        resources = DrawableLoader.getInstance( this.activity );

        initView();
    }

    /**
     * Set separately after construction; hide only dismisses it when it is non-null.
     */
    public void setManualLoginProgress(ManualLoginProgress progress){
        this.progress = progress;
    }

    //初始化Dialog
    private void initView(){

        //设置背景样式
        setBackgroundDrawable( resources.getDrawable( -1073741793 ) );
        // Width fixed at 320 dp; height wraps the content.
        setLayoutParams( new LayoutParams( RequestParams.dp( activity, 320 ), LayoutParams.WRAP_CONTENT ) );
        setGravity( Gravity.CENTER );

        buildViews( activity );
    }

    //创建手机注册（用其他手机登录）界面
    private void buildViews( Context context ){

        // The same 16 dp margin is applied on all four sides of the content layout.
        int padding = RequestParams.dp( context, 16 );

        LayoutParams layoutParam = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        layoutParam.leftMargin = padding;
        layoutParam.rightMargin = padding;
        layoutParam.topMargin = padding;
        layoutParam.bottomMargin = padding;
        contentLayout = new RelativeLayout( context );
        contentLayout.setLayoutParams( layoutParam );
        addView( contentLayout );

        // The five children are placed top to bottom by BELOW rules on LayoutId ordinals: title,
        // tip, input row, submit row, second-choice row.
        contentLayout.addView( createTitleView( context ) );
        contentLayout.addView( createTipView( context ) );
        contentLayout.addView( createPhoneInputView( context ) );
        contentLayout.addView( createSubmitView( context ) );
        contentLayout.addView( createSecondChoiceView( context ) );

        // The close icon goes into the outer layout, not contentLayout, so its own 12 dp and 14 dp
        // margins position it independently of the 16 dp content margin.
        addView( createCloseButton( context ) );
    }

    //创建“手机号码”界面的关闭按钮
    private View createCloseButton( Context context ){

        // 20 dp wide by 28 dp high.
        LayoutParams layoutParams = new LayoutParams(
                RequestParams.dp( context, 20 ), RequestParams.dp( context, 28 ) );

        layoutParams.addRule( RelativeLayout.ALIGN_LEFT, -1 );
        layoutParams.leftMargin = RequestParams.dp( context, 12 );
        layoutParams.topMargin = RequestParams.dp( context, 14 );
        closeButton = new ImageView( context );
        closeButton.setLayoutParams( layoutParams );
        int padding = RequestParams.dp( context, 4 );
        // 4 dp padding on each side shrinks the drawn image inside the 20 by 28 dp box.
        closeButton.setPadding( padding, padding, padding, padding );
        closeButton.setScaleType( ScaleType.FIT_XY );
        // Shares clickListener with the submit button; the listener tells them apart by comparing
        // view identity.
        closeButton.setOnClickListener( clickListener );
        resources.loadImageViewState( closeButton, 1073741871,
                1073741872, 1073741872 );
        return closeButton;
    }

    //创建“手机号码”界面的标题部分
    private View createTitleView( Context context ){

        LinearLayout titleLayout = new LinearLayout( context );
        LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        layoutParams.topMargin = RequestParams.dp( context, 6 );
        layoutParams.bottomMargin = RequestParams.dp( context, 15 );
        titleLayout.setLayoutParams( layoutParams );
        // The id is the ordinal of the LayoutId constant; the tip row's BELOW rule refers to it.
        titleLayout.setId(LayoutId.USE_OTHER_PHONE_REG_TITLE_ID.ordinal() );
        titleLayout.setOrientation( LinearLayout.VERTICAL );

        TextView regTitle = null;

        regTitle = new TextView( context );
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        linearParams.gravity = Gravity.CENTER_HORIZONTAL;
        regTitle.setLayoutParams( linearParams );
        regTitle.setGravity( Gravity.CENTER );
        regTitle.setTextColor( 0xff333333 );
        regTitle.setTextSize( TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal );
        regTitle.getPaint().setFakeBoldText( true );
        regTitle.setText( StringRes.get( StringRes.StringKey.reg360account_dlg_title ) );
        // Kept so updateTitle can replace the title text later.
        titleText = regTitle;
        titleLayout.addView( regTitle );

        ImageView imgView = new ImageView( context );
        // -1 is MATCH_PARENT, so this image spans the full width at a fixed height of 2 pixels,
        // not dp.
        LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams( -1, 2 );
        imgViewParams.topMargin = RequestParams.dp( context, 15 );
        imgView.setLayoutParams( imgViewParams );
        imgView.setScaleType( ScaleType.FIT_XY );
        resources.loadImageView( imgView, 1073741873 );
        titleLayout.addView( imgView );

        return titleLayout;
    }

    private LinearLayout createTipView( Context context ) {
    	// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
    	RelativeLayout.LayoutParams tipParam = new RelativeLayout.LayoutParams( -1, -2 );
        tipParam.addRule( RelativeLayout.BELOW, LayoutId.USE_OTHER_PHONE_REG_TITLE_ID.ordinal() );
        LinearLayout tipLayout = new LinearLayout( context );
        tipLayout.setLayoutParams( tipParam );

        // The input row's BELOW rule refers to this id.
        tipLayout.setId( LayoutId.USE_OTHER_PHONE_FIRST_CHOICE_ID.ordinal() );
        tipLayout.setOrientation( LinearLayout.HORIZONTAL );
        tipLayout.setGravity( Gravity.CENTER_VERTICAL );

        TextView tipTextLeft = new TextView( context );
        tipTextLeft.setGravity( Gravity.CENTER_VERTICAL );
        tipTextLeft.setText( StringRes.get( StringRes.StringKey.use_other_phone_tip2 ) );
        tipTextLeft.setTextColor( Color.BLACK );
        tipTextLeft.setTextSize( TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal );
        // Kept so updateTitle can swap the tip between its two texts.
        tipText = tipTextLeft;

        tipLayout.addView( tipTextLeft );

        return tipLayout;
    }
    
    //创建“手机号码”界面的手机输入框部分
    private LinearLayout createPhoneInputView( Context context ){

        //手机输入框
        RelativeLayout.LayoutParams editParam = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, RequestParams.dp( context, 47 ) );
        // Placed under the tip row with a 14 dp gap; showTip's negative margin is measured against
        // this gap.
        editParam.addRule( RelativeLayout.BELOW, LayoutId.USE_OTHER_PHONE_FIRST_CHOICE_ID.ordinal() );
        editParam.topMargin = RequestParams.dp( context, 14 );
        LinearLayout inputLayout = new LinearLayout( context );
        inputLayout.setLayoutParams( editParam );
        inputLayout.setId( LayoutId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal() );

        //edit
        LinearLayout.LayoutParams linear1LP = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT );
        // Width 0 with weight 1 gives the edit field whatever width the prefix label and the clear
        // icon leave over.
        linear1LP.weight = 1.0f;
        //手机前缀
        LinearLayout.LayoutParams linear2LP = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );

        inputLayout.setOrientation( LinearLayout.HORIZONTAL );
        inputLayout.setBackgroundDrawable( BackgroundDrawables.get( activity ) );
        inputLayout.setPadding( RequestParams.dp( context, 5 ), 0, 0, 0 );
        inputLayout.setGravity( Gravity.CENTER_VERTICAL );

        TextView preView = new TextView( context );
        preView.setTextColor( Color.BLACK );
        preView.setText( StringRes.get( StringRes.StringKey.use_other_phone_edit_txt ) );
        preView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal );
        inputLayout.addView( preView, linear2LP );

        phoneEdit = new CustEditText( context );
        phoneEdit.setTextColor( Color.BLACK );
        phoneEdit.setSingleLine( true );
        phoneEdit.setHintTextColor( Color.LTGRAY );
        phoneEdit.setHint( StringRes.get( StringRes.StringKey.use_other_phone_edit_hint ) );
        phoneEdit.setTextSize( TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal );
        phoneEdit.setBackgroundColor( Color.TRANSPARENT );
        phoneEdit.setInputType( InputType.TYPE_CLASS_NUMBER );
        phoneEdit.setPadding( RequestParams.dp( activity, 4 ), 0, 0, 0 );
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        
        // Caps input at 11 characters, the exact length checkPhoneNumber demands; longer pasted
        // text is cut to its first 11 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
		phoneEdit.setFilters(filters);
		
        phoneEdit.initEditorAction();
        phoneEdit.applyEditorAction();
        phoneEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and unspecified actions are both handled, and true is returned for them so
                // no default action runs. A key event submits only on ACTION_UP, so one key press
                // submits once, while IME actions arrive with a null event. An empty field never
                // submits.
                if( actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED ) {
                    if(null == event || event.getAction() == KeyEvent.ACTION_UP) {
                        if(!TextUtils.isEmpty(phoneEdit.getText().toString())){
                            submitPhone();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        phoneEdit.initFocusListener();
        phoneEdit.applyFocusListener();
        phoneEdit.setOnFocusChangeListener( new OnFocusChangeListener() {

            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                // Only gaining focus acts: the window's soft-input mode is set to visible and the
                // keyboard is requested; losing focus does nothing.
                if( hasFocus ) {
                    // 打开输入法
                    activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
                    InputMethodManager imm = ( InputMethodManager )context.getSystemService( Context.INPUT_METHOD_SERVICE );
                    if( imm != null )
                        imm.showSoftInput( phoneEdit, InputMethodManager.SHOW_IMPLICIT );
                }
            }
        } );
        inputLayout.addView( phoneEdit, linear1LP );

        int padding = RequestParams.dp( context, 8 );
        // Starts hidden; the text watcher shows it while the field is non-empty.
        final ImageView clearView = new ImageView( context );
        resources.loadImageView( clearView, 1073741836 );
        clearView.setVisibility( View.GONE );
        clearView.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View v ) {
                // setText("") fires the watcher, which hides this icon and clears hasSentSms;
                // hideTip removes any error tip.
                phoneEdit.setText( "" );
                hideTip();
            }
        } );
        // A 34 dp square icon with 8 dp padding inside.
        inputLayout.addView( clearView, new LinearLayout.LayoutParams( RequestParams.dp( context, 34 ), RequestParams.dp( context, 34 ) ) );
        clearView.setPadding( padding, padding, padding, padding );
        phoneEdit.initTextWatcher();
        phoneEdit.applyTextWatcher();

        phoneEdit.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                // Clear-icon visibility follows the field: visible when it has text, gone when
                // empty.
                if( !TextUtils.isEmpty( s ) )
                    clearView.setVisibility( View.VISIBLE );
                else
                    clearView.setVisibility( View.GONE );
                // Every change, including setText from showDialog, invalidates the sent state, so
                // the next submit sends a fresh request.
                hasSentSms = false;
            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void afterTextChanged( Editable s ) {
                // Typing removes a shown tip; emptying the field does not, though the clear icon
                // calls hideTip itself.
                if( !TextUtils.isEmpty( s ) ) {
                    hideTip();
                }
            }
        } );

        return inputLayout;
    }

    //创建“手机号码”界面中的“确定”按钮
    private LinearLayout createSubmitView( Context context ){

        // Sits under the input row with a 16 dp gap.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2 );
        layoutParams.addRule( RelativeLayout.BELOW, LayoutId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal() );
        layoutParams.topMargin = RequestParams.dp( context, 16 );
        LinearLayout buttonLayout = new LinearLayout( context );
        buttonLayout.setLayoutParams( layoutParams );
        buttonLayout.setOrientation( LinearLayout.HORIZONTAL );
        buttonLayout.setGravity( Gravity.CENTER );
        buttonLayout.setId( LayoutId.USE_OTHER_PHONE_CHECK_PHONE.ordinal() );

        submitButton = new CustButton( context );
        submitButton.setLayoutParams( new LinearLayout.LayoutParams( -1, RequestParams.dp( activity, 47 ) ) );
        submitButton.setGravity( Gravity.CENTER );
        // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
        submitButton.setTextColor( -1 );
        submitButton.setText( StringRes.get( StringRes.StringKey.use_ohter_phone_btn ) );
        submitButton.initClickListener();
        submitButton.applyClickListener();
        submitButton.setOnClickListener( clickListener );
        submitButton.setTextSize( TypedValue.COMPLEX_UNIT_DIP, TextSizes.large );

        //设置按钮背景样式
        resources.loadViewBackgroundState( submitButton, -1073741787,
                -1073741786, -1073741786 );
        buttonLayout.addView( submitButton );

        return buttonLayout;
    }

    //构建“手机号码”界面中的第二种选择提示
    private LinearLayout createSecondChoiceView( Context context ){
        RelativeLayout.LayoutParams secondChoiceParams = new RelativeLayout.LayoutParams( -1, -2 );
        // Sits under the submit row with a 16 dp gap.
        secondChoiceParams.addRule( RelativeLayout.BELOW, LayoutId.USE_OTHER_PHONE_CHECK_PHONE.ordinal() );
        secondChoiceParams.topMargin = RequestParams.dp( context, 16 );
        LinearLayout lowerLayout = new LinearLayout( context );
        lowerLayout.setLayoutParams( secondChoiceParams );
        lowerLayout.setId( LayoutId.USE_OTHER_PHONE_SECOND_CHOICE_ID.ordinal() );
        lowerLayout.setGravity( Gravity.CENTER_VERTICAL );

        secondChoiceText = new TextView( context );
        secondChoiceText.setTextColor( Color.BLACK );
        secondChoiceText.setTextSize( TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal );

        SpannableString spanString = new SpannableString(
                StringRes.get( StringRes.StringKey.use_other_phone_second_choice ) );
        // PhoneLinkSpan makes part of the second-choice string clickable; the offsets are handed
        // to RequestParams.setClickSpan as they stand.
        RequestParams.setClickSpan( secondChoiceText, spanString,
                new PhoneLinkSpan( Color.BLACK, 1, 0 ), 5, 10, 4, 10 );

        lowerLayout.addView( secondChoiceText );
        lowerLayout.setPadding( 0, 0, 0, RequestParams.dp( context, 10 ) );
        return lowerLayout;
    }

    //第二种选择链接的点击和样式
    private class PhoneLinkSpan extends ClickSpan {
        /**
         * The default is overwritten by the constructor.
         */
        private int color = Color.BLACK;

        public PhoneLinkSpan( int color, int startOffset, int endOffset ) {
            super( startOffset, endOffset );
            this.color = color;
        }

        @Override
        public void onClick( View widget ) {
            // Reacts only when the click comes from secondChoiceText.
            if( secondChoiceText == widget ) {
                startRegisterActivity();
            }
        }

        @Override
        public void updateDrawState( TextPaint ds ) {
            // The link is drawn in the given color with no underline and a transparent background,
            // so it is not highlighted like a default link.
            ds.setColor( color );
            ds.setUnderlineText( false );
            ds.bgColor = Color.TRANSPARENT;
        }
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick( View v ) {
            // Identity comparison separates the two views sharing this listener; the close path
            // calls onAction(2, null) only when a callback exists.
            if( submitButton == v ) {
                submitPhone();

            } else if( closeButton == v ) {
                if (null != callback) {
                    callback.onAction(2, null);
                }
            }
        }
    };

    @Override
    public void show(){
        // Only changes visibility; showDialog adds the state reset on top of this.
        setVisibility( View.VISIBLE );
    }

    public void showDialog(Map callbackData) {
    	show();
    	
    	// The presence of "from_back_press", whatever its value, leaves the title, tip, field text
    	// and hasSentSms exactly as they were.
    	boolean shouldKeepPhoneNum = false;
    	if (null != callbackData && callbackData.containsKey("from_back_press")) {
    		shouldKeepPhoneNum = true;
    	}
    	
    	if (!shouldKeepPhoneNum) {
    		updateTitle(callbackData);
    		
    		boolean isPhoneFilled = false;
    		// For example, a map holding dlgtype "nosim" and an 11-digit phone_number gets the
    		// no-SIM title and the number prefilled. A missing or empty number empties the field
    		// instead.
    		if (null != callbackData && callbackData.containsKey("phone_number")) {
    			String phoneNumber = (String) callbackData.get("phone_number");
    			if (!TextUtils.isEmpty(phoneNumber)) {
    				phoneEdit.setText(phoneNumber);
    				isPhoneFilled = true;
    			}
    		}
    		
    		if (!isPhoneFilled) {
    			phoneEdit.setText("");
    		}
    		
    		// The watcher already clears the flag on setText; it is reset explicitly here as well.
    		hasSentSms = false;
    	}    	
		
    	// Requesting focus triggers the focus listener, which raises the keyboard when the field
    	// was not already focused.
    	phoneEdit.requestFocus();
        // Statistics event recorded on every showDialog call, whichever branch was taken.
        QHStatDo.event("360sdk_login_reg_ui_show", null);
    }
    
    private void updateTitle(Map callbackData) {
		// A null map, or a dlgtype other than the two recognised ones, falls through to the
		// default title and use_other_phone_tip2.
		String dlgType = null == callbackData ? null : (String) callbackData.get("dlgtype");
		// Calling equals on the literal keeps a null dlgType from throwing.
		if ("nosim".equals(dlgType)) {
			titleText.setText(StringRes.get(StringRes.StringKey.nosimcard_dlg_title));
			tipText.setText(StringRes.get(StringRes.StringKey.use_other_phone_tip));
		} else if ("nophonenum".equals(dlgType)) {
			titleText.setText(StringRes.get(StringRes.StringKey.phonenumgetfailed_dlg_title));
			tipText.setText(StringRes.get(StringRes.StringKey.use_other_phone_tip));
		} else {
			titleText.setText(StringRes.get(StringRes.StringKey.reg360account_dlg_title));
			tipText.setText(StringRes.get(StringRes.StringKey.use_other_phone_tip2));
		}
	}

    @Override
    public void hide(){
        // Progress is dismissed and the tip removed, so the next show starts with no stale spinner
        // or error.
        setVisibility( View.GONE );
        if (progress != null) {
            progress.dismiss();
        }

        hideTip();
    }
    
    public void startRegisterActivity() {
		// Notifies the callback first. It then relaunches the host's own activity class with the
		// original extras plus function_code 259, callback_id 0 and is_in_sdk_call true, under
		// request code 102, so the result returns to the host's onActivityResult.
		callback.onRegisterRequest();  
		
		Intent manualIntent = new Intent( activity, activity.getClass() );
		manualIntent.putExtras( intent.getExtras() );
		manualIntent.putExtra( "function_code", 259 );
		manualIntent.putExtra( "callback_id", 0 );
		manualIntent.putExtra( "is_in_sdk_call", true );
		activity.startActivityForResult( manualIntent, 102 );
	}

    private void submitPhone(){
    	// Once an SMS was sent for the current text, submitting again just forwards the field text
    	// with go_on "true". It skips the network check, the validation and the request; any edit
    	// would have cleared the flag.
    	if (hasSentSms) {
    		Map fwdMap = new HashMap();
            fwdMap.put("phone_number", phoneEdit.getText().toString());
            fwdMap.put("go_on", "true");
            callback.onAction( 8, fwdMap);
            
            return;
    	}
    	
    	//检查网络是否可用
        if( !RequestParams.checkNetwork( activity, StringRes.get( StringRes.StringKey.network_not_connected ), clientId ) )
            return;

        // Taken after the network check; the network message and clientId are passed to
        // RequestParams.checkNetwork, whose false result ends the submit.
        String phone = phoneEdit.getText().toString();
        
        //如果手机号码不合法则提示用户
        if (!checkPhoneNumber(phone))
        	return;

        // The keyboard is hidden before the progress indicator appears.
        RequestParams.hideSoftInput( activity );
        
        progress.show("正在验证...");
        // AlwaysSend mode is passed to AccountChecker; the response text is expected to be JSON
        // with an integer errno.
        new AccountChecker(activity, clientId).send(phone, AccountChecker.SendMode.AlwaysSend, new ResponseCallback() {
			
			@Override
			public void onResponse(String responseText) {
				// Dismissed before parsing, so the indicator goes away on success, server error
				// and parse failure alike.
				progress.dismiss();
				
				try {
					JSONObject resContent = new JSONObject(responseText);
					int errno = resContent.getInt("errno");
					// errno 0 forwards the field text as read at response time, not the submitted
					// phone variable, then sets hasSentSms.
					if (0 == errno) {
						Map fwdMap = new HashMap();
			            fwdMap.put("phone_number", phoneEdit.getText().toString());
			            callback.onAction( 8, fwdMap);
			            hasSentSms = true;
					} else {
						// A non-zero errno shows the server's errmsg in the tip and records the
						// end of registration for statistics.
						String errmsg = resContent.getString("errmsg");
						showTip(errmsg);
						InputValidator.statOnRegisterEnd(responseText, "down_line_sms");
					}
				} catch (Exception e) {
					Logger.error("UseOtherPhoneNumRegDialog", "sms code fetched error!", e);
					ToastUtil.show(activity, StringRes.get(StringRes.StringKey.io_exception), Toast.LENGTH_SHORT, Gravity.BOTTOM);
				}
			}
		});
    }
    
    //检查手机号码是否合法,不合法则提示用户
    private boolean checkPhoneNumber(String mobile) {
    	// Three checks run in order and the first failure shows its tip: empty, length not exactly
    	// 11, then RequestParams.isValidPhone. For example, "1234" passes the first and stops at
    	// the length message.
    	if ( TextUtils.isEmpty(mobile) ) {
            showTip("手机号不能为空");
            return false;
        }
        if ( 11 != mobile.length() ) {
            showTip("手机号长度不合法");
            return false;
        }
        if ( !RequestParams.isValidPhone(mobile) ) {
        	showTip(StringRes.get(StringRes.StringKey.serverret_phonenum_invilad));
        	return false;
        }
        return true;
    }

    private void showTip(String tip) {
        // An existing tip is reused: its text view is found by the fixed id 10001 and only the
        // text changes.
        if(tipLayout != null){
            TextView textView = (TextView) tipLayout.findViewById(10001);
            textView.setText(tip);
        }else{
            // ABOVE subtracts the input row's 14 dp top margin plus this bottom margin, so -14 dp
            // cancels the gap and the tip's bottom edge meets the input row's top edge.
            RelativeLayout layout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule( RelativeLayout.ABOVE, LayoutId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal() );
            layoutParams.bottomMargin = RequestParams.dp(activity,-14);
            contentLayout.addView(layout, layoutParams);

            final TextView tipView = new TextView(activity);
            // The fixed id lets later showTip calls find this view again.
            tipView.setId(10001);
            tipView.setText(tip);
            tipView.setTextColor( 0xffe46052);
            resources.loadViewBackground( tipView, -1073741772 );
            // Padding of 4 raw pixels, not dp, on left and right.
            tipView.setPadding(4, 0, 4, 0);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
            layout.addView(tipView,new RelativeLayout.LayoutParams(-2, -2));

            // Added invisible and made visible by a posted runnable, on a later turn of the UI
            // message queue rather than in the pass that adds it.
            tipView.setVisibility(View.INVISIBLE);
            tipView.post(new Runnable() {
                @Override
                public void run() {
                    tipView.setVisibility(VISIBLE);
                }
            });

            // Stored so following showTip calls update the text instead of stacking another tip.
            tipLayout = layout;
        }
    }

    private void hideTip(){
        if(tipLayout != null){
            // Removing the view and nulling the field lets the next showTip build a fresh tip.
            contentLayout.removeView(tipLayout);
            tipLayout = null;
        }
    }
}
