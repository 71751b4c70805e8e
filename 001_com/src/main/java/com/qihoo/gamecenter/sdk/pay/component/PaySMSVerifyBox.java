/*
 * Builds an SMS verification-code widget: a tips line, a numeric input with a clear icon, and a
 * send button that counts down once per second. onStateChanged creates all child views and must
 * run before any other method that touches them. A VerifyDataGetter supplies the token and
 * parameters that form the cache key. Countdown seconds and the last tips text are stored by that
 * key in SmsVerifyTask.SmsCodeTimer, so a rebuilt widget with the same key resumes its countdown.
 * Tapping send either launches an SmsVerifyTask or, while a countdown is running, replays the
 * cached tips. The task callback then starts the countdown or restores the button through
 * animateSendButton, and reports events to verifyListener as action codes.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.task.SmsVerifyTask;

public class PaySMSVerifyBox extends APayWidget
{

	/**
	 * Ids come from enum ordinals, so RelativeLayout rules can refer to sibling views before those
	 * views are added.
	 */
	private static final int tipsId =  PayViewId.PAY_SMS_VERIFY_TIPS.ordinal();
	private static final int inputId =  PayViewId.PAY_SMS_VERIFY_INPUTOR.ordinal();
	private static final int clearId = PayViewId.PAY_SMS_VERIFY_CLEAR.ordinal();
	private static final int senderId = PayViewId.PAY_SMS_VERIFY_SENDER.ordinal();
	
	private Intent intent;
	private String param0;
	private String param1;
	private String param2;
	
	private String cacheKey;
	private String payType = "BANK_QUICKPAY";
	
	private ImageView clearIcon;
	private EditText inputEdit;

	/**
	 * Expected code length, default 6. It drives the input's length filter, the editor-action
	 * check and isInputComplete.
	 */
	private int smsLength = 6; 
	private TextView tipsView;
	private TextView sendButton;
	private PayActionListener verifyListener;
	/**
	 * The pending one-second tick. It is removed before a new countdown starts and on detach, so
	 * that only one tick chain runs at a time.
	 */
	private Runnable countdownRunnable;
	private VerifyDataGetter verifyDataGetter;
	/**
	 * The in-flight request. It is cancelled when a new request starts or when the view detaches.
	 */
	private AsyncTask requestTask;

    public void setVerifyDataGetter(VerifyDataGetter getter) {
        // A null argument is ignored, so verifyDataGetter is never null.
        if (getter != null) {
            this.verifyDataGetter = getter;
        }
    }
	
	
	public PaySMSVerifyBox(Context paramContext)
	{
		super(paramContext);
        // The default getter returns null for every value, so getCacheKey encodes the string
        // "nullnull", because StringBuilder appends a null String as "null".
        verifyDataGetter = new VerifyDataGetter() {
            @Override
            public String getToken() {
                return null;
            }

            @Override
            public String getMessage() {
                return null;
            }

            @Override
            public String getPrimaryParam() {
                return null;
            }

            @Override
            public String getSecondaryParam() {
                return null;
            }
        };
	}

	@Override
	public void onStateChanged(int state)
	{
		// Rebuilds every child view. State -65281 puts the input row at the top with the tips
		// below it; any other state puts the tips first.
		this.removeAllViews();
        int padding = DisplayUtil.dipToPx(getContext(), 8);
        
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipsParams.bottomMargin = DisplayUtil.dipToPx(getContext(), 10);
        if(state == -65281){
            tipsParams.addRule(RelativeLayout.BELOW, inputId);
        }else{
            tipsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tipsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        tipsView = new TextView(getContext());
        tipsView.setId(tipsId);
        tipsView.setLayoutParams(tipsParams);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 13.3f));
        tipsView.setTextColor(0xff666666);
        addView(tipsView);
        
        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dipToPx(getContext(), 36));
        inputParams.rightMargin = DisplayUtil.dipToPx(getContext(), 10);
        inputParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The input stretches from the parent's left edge to the send button.
        inputParams.addRule(RelativeLayout.LEFT_OF, senderId);
        if(state == -65281){
            inputParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
            inputParams.addRule(RelativeLayout.BELOW, tipsId);
        }
        inputEdit = new EditText(getContext());
        inputEdit.setId(inputId);
        inputEdit.setLayoutParams(inputParams);
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 13.3f));
        inputEdit.setTextColor(0xff000000);
        inputEdit.setHintTextColor(0xffcccccc);
        inputEdit.setHint("请输入短信校验码");
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(smsLength)});
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        resources.setStateBackground(inputEdit, -1073741737, -1073741737, -1073741738);
        inputEdit.setPadding(padding, padding, padding, padding);
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE||actionId==EditorInfo.IME_ACTION_UNSPECIFIED){
                    String smsCode = getInputText();
                    // The code must have exactly smsLength characters. Otherwise the handler
                    // returns false and the editor keeps its default handling.
                    if(TextUtils.isEmpty(smsCode)||smsCode.length()!=smsLength)
                        return false;
                    // A null event (soft keyboard) or a key-up notifies the listener. A hardware
                    // key-down is consumed silently, so one Enter press reports only once.
                    if(event == null || event.getAction() == KeyEvent.ACTION_UP){
                        if(verifyListener != null){
                             verifyListener.onAction(65291, v);
                        }
                    }
                    return true;
                }
				return false;
			}
		});
        // Every text change is reported to the listener and shows or hides the clear icon.
        inputEdit.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				if (verifyListener != null) {
					verifyListener.onAction(65287, inputEdit);
				}
                if (TextUtils.isEmpty(s.toString())) {
                    clearIcon.setVisibility(GONE);
                } else {
                    clearIcon.setVisibility(VISIBLE);
                }
			}
        });
        addView(inputEdit);

        RelativeLayout.LayoutParams sendButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dipToPx(getContext(), 36));
        sendButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if(state == -65281){
            sendButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
            sendButtonParams.addRule(RelativeLayout.BELOW, tipsId);
        }
        sendButton = new TextView(getContext());
		// Rows are matched in order: pressed and enabled gives blue, not pressed and enabled gives
		// dark grey, and disabled gives light grey.
		int[] colors = new int[]{0xff5580c8, 0xff686868, 0xffc7c7c7};
		int[][] states = new int[3][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { -android.R.attr.state_pressed, android.R.attr.state_enabled  };
		states[2] = new int[] { -android.R.attr.state_enabled };
		ColorStateList lists = new ColorStateList(states, colors);
        sendButton.setId(senderId);
        sendButton.setLayoutParams(sendButtonParams);
        sendButton.setTextColor(lists);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 13.3f));
        sendButton.setText("获取短信");
        resources.setStateBackground(sendButton, -1073741787, -1073741787, -1073741788);
        sendButton.setPadding(padding, 0, padding, 0);
        sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                requestSmsCode(getContext());
			}
		});
        addView(sendButton);

        RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(getContext(), 18), DisplayUtil.dipToPx(getContext(), 18));
        clearParams.rightMargin = DisplayUtil.dipToPx(getContext(), 8);
        clearParams.topMargin = DisplayUtil.dipToPx(getContext(), 8);
        clearParams.leftMargin = DisplayUtil.dipToPx(getContext(), 8);
        clearParams.addRule(RelativeLayout.LEFT_OF, senderId);
        // Aligning to the input's right edge places the clear icon inside the input box.
        clearParams.addRule(RelativeLayout.ALIGN_RIGHT, inputId);
        if(state == -65281){
            clearParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
            clearParams.addRule(RelativeLayout.BELOW, tipsId);
        }
        clearIcon = new ImageView(getContext());
        clearIcon.setId(clearId);
        clearIcon.setVisibility(GONE);
        clearIcon.setLayoutParams(clearParams);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEdit.setText("");
            }
        });
        resources.setStateBackground((View) clearIcon, 1073741924, 1073741925, 0);
        addView(clearIcon);
	}

    // 优先使用token作为缓存键，否则由两个参数拼接后编码得到
    private String getCacheKey(){
		// The key is recomputed and stored on every call, so it follows the getter's current
		// values. For example, an empty token with params "A" and "B" gives encode("AB").
		cacheKey = verifyDataGetter.getToken();
		if(TextUtils.isEmpty(cacheKey)){
			cacheKey = PasswordEncoder.encode(new StringBuilder().append(verifyDataGetter.getPrimaryParam()).append(verifyDataGetter.getSecondaryParam()).toString());
		}
	    return cacheKey;
    }
    
	/**
	 * Sets the stored countdown for the key to zero, stops the tick and restores the label; the
	 * enabled state is not changed.
	 */
	public void resetSendButton()
	{
		SmsVerifyTask.SmsCodeTimer.setCountdown(getCacheKey(), 0L, new String[0]);
		if(countdownRunnable != null)
		{
			removeCallbacks(countdownRunnable);
		}
		sendButton.setText("获取短信");
	}

	/**
	 * Clears the countdown and tick at once. The label change, the 250ms shrink-from-1.8x fade-in,
	 * the enabled state and the listener callback all run later through post on the UI thread.
	 */
	public void animateSendButton(final boolean enableSend)
    {
		if(countdownRunnable != null)
		{
			removeCallbacks(countdownRunnable);
		}
		SmsVerifyTask.SmsCodeTimer.setCountdown(getCacheKey(), 0L, new String[0]);
        sendButton.post(new Runnable() {
			@Override
			public void run() {
                sendButton.setText("获取短信");

                AnimationSet anim = new AnimationSet(true);
                anim.addAnimation(new ScaleAnimation(1.8f,1,1.8f,1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
                anim.addAnimation(new AlphaAnimation(0, 1));
                anim.setInterpolator(new DecelerateInterpolator(2));
                anim.setDuration(250);
                sendButton.startAnimation(anim);

                sendButton.setEnabled(enableSend);
				if(verifyListener != null){
					verifyListener.onAction(65296, sendButton);
                }
			}
		});
    }

	public void requestSmsCode(Context context) {
		// With no time left, a new request is sent. Otherwise the cached tips are replayed, the
		// listener receives a synthetic result with error code 0, as if a send had just succeeded,
		// and the countdown resumes.
		if(SmsVerifyTask.SmsCodeTimer.getRemainingSeconds(getCacheKey()) <= 0)
		{
			sendButton.setEnabled(false);
			startSmsRequest(context,verifyDataGetter.getMessage());
		}
		else
		{
			String message = SmsVerifyTask.SmsCodeTimer.getCachedTips(getCacheKey());
			setVerifyTips(message);
			if(verifyListener != null)
			{
				SmsVerifyTask.SmsCodeTimer responseTimer = new SmsVerifyTask.SmsCodeTimer();
				responseTimer.setErrorCode(0);
				responseTimer.setErrorMessage(message);
				verifyListener.onActionWithData(65297, null, responseTimer);
			}
			refreshVerifyState();
		}
	}

	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the in-flight request and stops the countdown tick.
        if(requestTask != null) {
            requestTask.cancel(true);
        }
        if (countdownRunnable != null) {
            removeCallbacks(countdownRunnable);
        }
    }

    private void startSmsRequest(Context context,String message) {
        // Cancelling any previous task and tick first ensures at most one request and one
        // countdown at a time.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        if(countdownRunnable != null) {
            removeCallbacks(countdownRunnable);
        }
        sendButton.setEnabled(false);
        sendButton.setText("正在请求...");

        executeSmsRequest(context,message);
    }

    private void executeSmsRequest(Context context,String message) {
        // The task receives the token and the secondary param; its callback comes from
        // createSmsCallback.
        requestTask = new SmsVerifyTask(context,intent,createSmsCallback()).execute(new String[]{ verifyDataGetter.getToken(), verifyDataGetter.getSecondaryParam() });
    }

    private ResultCallback<SmsVerifyTask.SmsCodeTimer> createSmsCallback() {
        return new ResultCallback<SmsVerifyTask.SmsCodeTimer>( ) {
            @Override
            public void onComplete(int status, String message, SmsVerifyTask.SmsCodeTimer result) {
                // A non-zero status shows a red network error and re-enables sending; a null
                // result is treated the same way with a different message.
                if (status != 0) {
                    setVerifyTips("网络不通，请稍后重试", 0xffff5d4a);
                    animateSendButton(true);
                    return;
                }
                if(result == null){
                    setVerifyTips("校验码发送失败，请稍后重试", 0xffff5d4a);
                    animateSendButton(true);
                    return;
                }

                int errcode = result.getErrorCode();
                String errmsg = result.getErrorMessage();
                PayLogger.log(tag, "SMSVerify Response:{\"errcode\":", errcode, ",\"errmsg:\":", errmsg, "}");

                // Code 0 starts the countdown without the resend hint and reports the result. Code
                // 20 shows the tips, disables the button and reports the result. Any other code
                // shows red tips, with a default message if none was sent, and re-enables the
                // button unless the code is 23.
                if (errcode == 0) {
                    setVerifyTips(errmsg);
                    updateVerifyState(false,false);
                    if(verifyListener != null){
                        verifyListener.onActionWithData(65297, null,result);
                    }
                } else if(errcode == 20){
                    setVerifyTips(errmsg);
                    animateSendButton(false);
                    if(verifyListener != null){
                        verifyListener.onActionWithData(65297, null,result);
                    }
                } else{
                    if (TextUtils.isEmpty(errmsg)) {
                        errmsg = "校验码发送失败，请稍后重试";
                    }
                    setVerifyTips(errmsg, 0xffff5d4a);
                    animateSendButton(errcode != 23);
                }
            }
		};
    }

	
	/**
	 * Each tick reads the remaining seconds from the shared store instead of decrementing a local
	 * value. For example, 59 renders "59秒后" over "重新获取" and schedules the next tick in 1000ms. At
	 * 0 the button is re-enabled, and the resend hint is shown if enableTips is true.
	 */
	private void startCountdown(final boolean enableTips) {
		post(new Runnable() {
			@Override
			public void run() {
				long countdown = SmsVerifyTask.SmsCodeTimer.getRemainingSeconds(getCacheKey());
				if(countdown <=0 ){
					animateSendButton(true);
					if(enableTips){
						showResendHint();
					}
				}else{
					sendButton.setText(Html.fromHtml(countdown+ "秒后<br/>重新获取"));
					countdownRunnable = new Runnable() {
						@Override
						public void run() {
							startCountdown(enableTips);
						}
					};
					postDelayed(countdownRunnable, 1000);
				}
			}
		});
	}
	
	/**
	 * Shows the resend hint when the countdown ends and shows the cached tips in red while it
	 * runs.
	 */
	public void refreshVerifyState()
    {
		updateVerifyState(true, true);
    }

	public void refreshVerifyState(boolean resend){
		updateVerifyState(true,resend);
	}

	/**
	 * Always disables send and enables the input. If time remains, the cached tips may be re-shown
	 * in red and the tick restarts; otherwise the button is restored and enabled.
	 */
	private void updateVerifyState(boolean enableTips,boolean resend){
		
		boolean needResend = SmsVerifyTask.SmsCodeTimer.getRemainingSeconds(getCacheKey()) <= 0;
        sendButton.setEnabled(false);
        inputEdit.setEnabled(true);

        if (!needResend) {
            if(resend){
				setVerifyTips(SmsVerifyTask.SmsCodeTimer.getCachedTips(getCacheKey()), 0xffff5d4a);
			}
			if(countdownRunnable != null) {
				removeCallbacks(countdownRunnable);
			}
            startCountdown(enableTips);
        }else{
			animateSendButton(true);
		}
	}
	
	private void showResendHint(){
		tipsView.setTextColor( 0xff666666);
        tipsView.setText("·点击右侧按钮，可以重新获取短信校验码");
	}
	
	public String getInputText() {
        return inputEdit.getText().toString();
    }

	public boolean isInputComplete(){
		// Passes at a length of smsLength or more, whereas the editor action requires exactly
		// smsLength.
		return !TextUtils.isEmpty(getInputText()) && getInputText().length()>= smsLength;
	}
	
	/**
	 * Negative values are ignored and 0 restores the default of 6. For example, 4 limits the input
	 * to four digits. The filter is reapplied, so onStateChanged must already have run.
	 */
	public void setSMSVerifyLength( int length){
		if(length < 0){
			return;
		}
		if(length == 0){
			smsLength = 6;
		}else{
			smsLength = length;
		}
		inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(smsLength)});
	}

	public void setVerify(String verify){
		inputEdit.setText(verify);
	}

    public void setPayType(String payType) {
        this.payType = payType;
    }

	/**
	 * The intent is passed to each SmsVerifyTask; the args are read by index through
	 * DisplayUtil.getArg.
	 */
	public void setParams(Intent intent, String... args) {
		this.intent = intent;
		this.param0 = DisplayUtil.getArg(0, args);
		this.param1 = DisplayUtil.getArg(1, args);
		this.param2 = DisplayUtil.getArg(2, args);
	}

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also zeroes the stored countdown for the key through resetSendButton, so the
        // next tap sends at once.
        sendButton.setEnabled(enabled);
        inputEdit.setEnabled(enabled);
		if(!enabled)
		{
			if(countdownRunnable != null)
			{
				removeCallbacks(countdownRunnable);
			}
			resetSendButton();
			sendButton.setText("获取短信");
		}
    }

    public void setVerifyTips(String tips) {
		setVerifyTips(tips,0xff666666);
    }

	public void setVerifyTips(String tips,int color) {
		// Non-empty tips get a "·" prefix if they lack one and are cached under the key for later
		// replay, e.g. "已发送" becomes "·已发送". Empty tips show the default text and are not cached.
		if (!TextUtils.isEmpty(tips)) {
			tips = tips.startsWith("·") ? tips : new String("·" + tips);
			SmsVerifyTask.SmsCodeTimer.setCachedTips(getCacheKey(),tips);
		} else {
			tips = "·为了您的支付安全，请输入短信校验码";
		}
		tipsView.setText(tips);
		tipsView.setTextColor(color);
	}
	
	public void focusInput(){
		inputEdit.requestFocus();
	}

    public void setVerifyListener(PayActionListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    /**
     * The token is the first choice for the cache key and the first request argument; the
     * secondary param is the second argument; getMessage is read when a request starts.
     */
    public interface VerifyDataGetter {
        public String getToken();
        public String getMessage();
        public String getPrimaryParam();
        public String getSecondaryParam();
    }
}
