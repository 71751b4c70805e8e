/*
 * Drives a screen that sends an SMS verification code to a mobile number, checks the code the user
 * types, and then opens the password-setting page or shows a bind result. Each call picks its
 * backend from the "if_uc_code" extra: exactly "Y" uses UserConnection, anything else uses
 * QcoinHttpRequest. A BroadcastReceiver is registered in onCreate and unregistered in onDestroy;
 * it reads incoming SMS and fills any code it finds into the page. Failures, a cancelled load and
 * goBack all write into one shared ErrorModel, which handleExit hands on when leaving the flow.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.Logger;
import com.zentero.framework.http.RequestLifecycleManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.callback.BindMobileSmsCallback;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.customview.AutoDismissDialog;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.utils.PayNavigator;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by a QcoinActivity through ActView, and passed to the page as its BindMobileSmsCallback,
 * so button presses on the page come back here as clickRequestSMSCode and clickVerifySMSCode.
 */
public class BindMobileSmsAct implements ActView, BindMobileSmsCallback {
	private static final String TAG = "BindMobileSmsAct";
	private QcoinActivity mContainer;
	private com.zentero.qcoinpay.payview.mimaconfirm.BindMobileSmsPage mMainPage;
	private String mMobile;
	/**
	 * Starts at -1 and is set only from "captcha_len" in a successful QCoin send response. The UC
	 * send path shows length 6 on the page but leaves this field unchanged, so limitCodeInput and
	 * the SMS filter still get -1 or the earlier value.
	 */
	private int mMessageLength = -1;
	private String mIfUCCode;
	/**
	 * Holds the latest error type, code and message; handleExit passes it to launchErrorState when
	 * password setting is on.
	 */
	private ErrorModel mErrorModel;
	
	/**
	 * When this is exactly "Y", handleExit only finishes the container, and neither the
	 * bind-failure page nor the error state is shown.
	 */
	private String ifCanBack;
	/**
	 * Defaults to true when the extra is absent. After a UC verify, true opens MimaSetAct and
	 * false shows the success dialog. On exit, true launches the error state and false shows the
	 * bind failure.
	 */
	private boolean ifSetPassword;
	private SetMPProcessModel mModel;
	public String bindSmsLabel;
	public boolean isReset = false;
	
	private LoginInfo mInfo;
	private Handler handler = new Handler();
	private AutoDismissDialog toastDialog;
	
	public BindMobileSmsAct(QcoinActivity context){
		mContainer = context;
		mErrorModel = new ErrorModel();
	}
	
	/**
	 * Posted 3000 ms after the success dialog appears. It opens the bind-success page and finishes
	 * activities from the model's start tag. onDestroy and onFinish remove it, so it does not fire
	 * after the screen has gone.
	 */
	private Runnable dismissRunable = new Runnable() {
		
		@Override
		public void run() {
			PayNavigator.showBindSuccess(mContainer, mModel.getCaller());
			QcoinActivity.finishFromStartTag(mModel.getStartTag(), mModel.getKeepStart());
			handler.removeCallbacks(this);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = mContainer.getIntent().getExtras();
		mMobile = bundle.getString("phone_num");
		ifCanBack = bundle.getString("backto_bindmb");
		mIfUCCode = bundle.getString("if_uc_code");
		ifSetPassword = bundle.getBoolean("if_set_password", true);
		bindSmsLabel = bundle.getString("bind_mobile_sms_label");
		// The model is used on the next line, so callers must always supply
		// "set_mp_process_model".
		mModel = bundle.getParcelable("set_mp_process_model");
		isReset = mModel.isReset();
		
		// The receiver is registered before the page exists, so auto-fill depends on mMainPage
		// being set by the time an SMS arrives.
		myRegitsterBroadcast();
		
		String mobile = null;
		// Masks the middle digits, e.g. "12345678901" gives "123" + "****" + "8901" =
		// "123****8901". Numbers shorter than 11 characters, or null, leave the masked value null.
		if(mMobile != null && mMobile.length() >= 11){
			mobile = mMobile.substring(0, 3) + "****" + mMobile.substring(7);
		}
		mMainPage = new com.zentero.qcoinpay.payview.mimaconfirm.BindMobileSmsPage(mContainer, this, mMobile, mobile);
		mContainer.setContentView(mMainPage.getRootLayout());
		mMainPage.onShown();

		mInfo = new LoginInfo();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(dismissRunable);
		if(toastDialog != null){
			toastDialog.dismiss();
		}
		myUnRegisterBroadcast();
		if(mMainPage != null){
			this.mMainPage.dismissDialog();
		}
	}
	@Override
	public void onFinish() {
		handler.removeCallbacks(dismissRunable);
		if(toastDialog != null){
			toastDialog.dismiss();
		}
		if(mMainPage != null){
			this.mMainPage.dismissDialog();
		}
		if (mMainPage != null ) {
			if(mMainPage.isProgressShowing()){
				mMainPage.dismissProgress();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press and ignores auto-repeat. It cancels a running request
		// first, then closes an overlay, and only then exits. Returning true consumes the key in
		// every branch.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mMainPage != null && mMainPage.isProgressShowing()) {
				mMainPage.dismissProgress();
				// Drops pending requests tied to the container and records a cancel (code 1300).
				// It does not navigate, so the user stays on the page.
				RequestLifecycleManager.release(mContainer);
				mErrorModel.errorType = BlankAct.ErrorType.PC;
				mErrorModel.pcErrorCode = Integer.toString(1300);
				mErrorModel.errorMsg = TextResources.getString(StringKey.user_cancel_loading);
			} else if (mMainPage != null && mMainPage.isOverlayShown()) {
				mMainPage.hideOverlay();
			} else {
				goBack();
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigurationChanged(newConfig);
	}

	@Override
	public void clickRequestSMSCode(String mobile) {
		if("Y".equals(mIfUCCode)){
			requestSMSCodeFromUC(mobile);
		}else{
			requestSMSCodeFromQCoin(mobile);
		}
		
	}
	
	@Override
	public void clickVerifySMSCode(String code) {
		// An empty code shows a toast and sends nothing.
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showShortToast(mContainer, TextResources.getString(StringKey.empty_set_identify));
		} else {
			if("Y".equals(mIfUCCode)){
				verifySMSCodeFromUC(code);
			}else{
				verifySMSCodeFromQCoin(code);
			}
		}
	}

	/**
	 * 从QCoin服务器获取短信验证码
	 */
	private void requestSMSCodeFromQCoin(String mobile){
		Logger.d(TAG, "enter requestSMSCodeFromQCoin");
		handleStartRequestSMSCode();
		
		// Remembers the number the code was sent to, so the later verify sends that same number.
		// If no code was requested, the number from the intent is used.
		mMobile = mobile;
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("type", "setyaphonepwd");
		new QcoinHttpRequest(mContainer).sendRequest("https://pay.example/YaMobi/sendCaptcha", params, new QcoinBaseResponseHandler() {
			@Override
			public void onSuccessed(JSONObject dataObj) {
				// If "captcha_len" is missing, the page gets 0 and mMessageLength keeps its
				// previous value.
				int length = 0;
				try {
					length = dataObj.getInt("captcha_len");
					mMessageLength = length;
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				mMainPage.setCaptchaLength(length);
				Logger.e(TAG, "短信申请成功");
				handleRequestSMSCodeSuccess();
			}

			@Override
			public void onNetWorkError(int errorCode, String errorMsg) {
				handleRequestSMSCodeError();
				ToastUtil.showShortToast(mContainer, errorMsg);
			}

			@Override
			public void onFailed(String errorCode, String tips, String errorMsg) {
				String msg = TextResources.getString(StringKey.request_sms_failed);
				if (!TextUtils.isEmpty(errorMsg)) {
					msg = errorMsg;
				}
				handleRequestSMSCodeError();
				mErrorModel.errorType = BlankAct.ErrorType.PC;
				mErrorModel.errorMsg = msg;
				mErrorModel.pcErrorCode = errorCode;
				// Error code "1008" passes mode "3" to handleResult and every other code passes
				// "2". The verify handler below uses the same mapping.
				if("1008".equals(errorCode)){
					mMainPage.handleResult(tips, "3", msg);
				}else{
					mMainPage.handleResult(tips, "2", msg);
				}
			}
		});
	}
	
	/**
	 * 对短信验证码进行验证
	 */
	private void verifySMSCodeFromQCoin(String code) {
		Logger.d(TAG, "enter verifySMSCodeFromQCoin");
		mMainPage.showDefaultProgress();
		PayUtils.hideSoftKeyboard(mContainer);
		RequestParams params = new RequestParams();
		params.put("mobile", this.mMobile);
		params.put("type", "setyaphonepwd");
		params.put("captcha_code", code);
		new QcoinHttpRequest(mContainer).sendRequest("https://pay.example/YaMobi/verifyCaptcha", params,
				new QcoinBaseResponseHandler() {
					@Override
					public void onSuccessed(JSONObject dataObj) {
						mMainPage.dismissProgress();
						// A missing "token" leaves it null, and MimaSetAct is still opened with a
						// null token.
						String token = null;
						try {
							token = dataObj.getString("token");
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						gotoSetMobilePwd(token);
					}

					@Override
					public void onNetWorkError(int errorCode, String errorMsg) {
						Logger.d(TAG, "enter onNetWorkError");
						mMainPage.dismissProgress();
						ToastUtil.showShortToast(mContainer, errorMsg);
					}

					@Override
					public void onFailed(String errorCode, String tips, String errorMsg) {
						Logger.d(TAG, "enter onFailed");
						mMainPage.dismissProgress();
						String msg = TextResources.getString(StringKey.error_set_identify);
						if (!TextUtils.isEmpty(errorMsg)) {
							msg = errorMsg;
						}
						mErrorModel.errorType = BlankAct.ErrorType.PC;
						mErrorModel.errorMsg = msg;
						mErrorModel.pcErrorCode = errorCode;
						if("1008".equals(errorCode)){
							mMainPage.handleResult(tips, "3", msg);
						}else{
							mMainPage.handleResult(tips, "2", msg);
						}
					}
				});
	}

	/**
	 * 从UC服务器获取短信验证码
	 */
	private void requestSMSCodeFromUC(String mobile){
		handleStartRequestSMSCode();
		mMobile = mobile;
		UserConnection connection = new UserConnection(mContainer);
		connection.sendSmsCode(mobile, new UserConnection.ResultCallBack() {
			
			@Override
			public void onSucess() {
				mMainPage.setCaptchaLength(6);
				handleRequestSMSCodeSuccess();
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
				handleRequestSMSCodeError();
				ToastUtil.showShortToast(mContainer, errorMessage);
			}
		});
		
	}
	
	/**
	 * 对UC短信验证码进行验证
	 */
	private void verifySMSCodeFromUC(String code){
		Logger.d(TAG, "enter verifySMSCodeFromUC");
		mMainPage.showDefaultProgress();
		PayUtils.hideSoftKeyboard(mContainer);
		
		UserConnection connection = new UserConnection(mContainer);
		// Loads the global PayConfig credentials into mInfo before binding. On success they are
		// copied back, so whatever bindPhone left in mInfo becomes the global value.
		mInfo.qid = PayConfig.qid;
		mInfo.tCookie = PayConfig.tcookie;
		mInfo.qCookie = PayConfig.qcookie;

		connection.bindPhone(mMobile, mInfo, code, new UserConnection.ResultCallBack() {
			
			@Override
			public void onSucess() {
				PayConfig.qid = mInfo.qid;
				PayConfig.qcookie = mInfo.qCookie;
				PayConfig.tcookie = mInfo.tCookie;
				mMainPage.dismissProgress();
				if(ifSetPassword){
					gotoSetMobilePwdUC();
				}else{
					handleSetSucc();
				}
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
				// An empty server message falls back to the generic wrong-code text. The error is
				// shown only as a toast, and mErrorModel is not touched.
				String msg = errorMessage;
				if(TextUtils.isEmpty(msg)){
					msg = TextResources.getString(StringKey.error_set_identify);
				}
				ToastUtil.showShortToast(mContainer, msg);
				mMainPage.dismissProgress();
			}
		});
	}
	
	private void handleSetSucc(){
		Drawable icon = ResourceLoader.getInstance(mContainer).getDrawable(1073741836);
		// The dialog's own duration is 10000 ms, but dismissRunable moves on after 3000 ms.
		// onDestroy and onFinish dismiss the dialog if it still exists.
		toastDialog = new AutoDismissDialog.ToastBuilder(mContainer).setMessage(TextResources.getString(StringKey.bind_mobile_success)).setIcon(icon).setDuration(10000L).create();
		toastDialog.show();
		handler.postDelayed(dismissRunable, 3000);
	}
	
	private void gotoSetMobilePwd(String token) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("verify_code_token", token);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
		intent.putExtra("set_mp_process_model", mModel);
		mContainer.startActivity(intent);
	}
	
	/**
	 * Same as gotoSetMobilePwd but without a "verify_code_token" extra, because the UC verify
	 * yields no token.
	 */
	private void gotoSetMobilePwdUC() {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
		intent.putExtra("set_mp_process_model", mModel);
		mContainer.startActivity(intent);
	}
 
	private void handleStartRequestSMSCode(){
		mMainPage.onRequestSmsStart();
	}
	
	private void handleRequestSMSCodeSuccess(){
		ToastUtil.showShortToast(mContainer, TextResources.getString(StringKey.request_sms_success));
		mMainPage.onRequestSmsSuccess(); 
		mMainPage.limitCodeInput(mMessageLength);
	}
	
	private void handleRequestSMSCodeError(){
		mMainPage.onRequestSmsError();
	}
	
	private void handleSMSCodeAutoInput(String code){
		ToastUtil.showShortToast(mContainer, TextResources.getString(StringKey.sms_auto_input));
		mMainPage.fillSmsCode(code);
	}
	/********************自动填充短信验证码**************************************/
	private MessageReceivedManager mMessageReceivedManager;
	/**
	 * Guards against registering twice or unregistering a receiver that was never registered. It
	 * becomes true only after registerReceiver succeeds.
	 */
	private boolean isSMSReceiverReg = false;
	
	public static final String RECEIVE_MESSAGE= "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Creates the receiver lazily and registers it once for SMS_RECEIVED broadcasts. Failures are
	 * only logged, which leaves the flag false.
	 */
	public void myRegitsterBroadcast() {
	        Logger.e(TAG,"enter myRegitsterBroadcast()");
	        if(mMessageReceivedManager==null){
	        		try {
					mMessageReceivedManager = new MessageReceivedManager();
				}
				catch (Exception e) {
					Logger.e(TAG,"new MessageReceivedManager failed.");
				}
	        }
	        if (mMessageReceivedManager != null&&!isSMSReceiverReg) {
	            try {
	            		mContainer.registerReceiver(mMessageReceivedManager,
	                        new IntentFilter(RECEIVE_MESSAGE));
	            		isSMSReceiverReg = true;
	                Logger.e(TAG,"register MessageReceivedManager success.");
	            }
	            catch (Exception e) {
	                Logger.e(TAG,"register MessageReceivedManager failed.");
	            }
	        }

	    }

	public void myUnRegisterBroadcast() {
	        Logger.e(TAG,"enter myUnRegisterBroadcast()");
	        if (mMessageReceivedManager != null&&isSMSReceiverReg) {
	            try {
	            		mContainer.unregisterReceiver(mMessageReceivedManager);
	                // The receiver is dropped after unregistering, so a later registration creates
	                // a new instance.
	                mMessageReceivedManager=null;
	                isSMSReceiverReg = false;
	                Logger.e(TAG, "unregister MessageReceivedManager success.");
	            }
	            catch (Exception e) {
	                Logger.e(TAG, "unregister MessageReceivedManager failed.");
	            }
	        }
	    }
	/**
	 * An inner, non-static class, so it can read mMessageLength and call handleSMSCodeAutoInput on
	 * this screen.
	 */
	public class MessageReceivedManager extends BroadcastReceiver {
        private String logTag;

        public MessageReceivedManager() {
            logTag = "MyReceivedManagerPWP";
        }

        @Override
		public void onReceive(Context context, Intent intent) {
			try {
				Logger.e("TAG","MessageReceivedManager onReceive");
				if (intent.getAction().equals(RECEIVE_MESSAGE)) {
					Bundle bundle = intent.getExtras();
					// Each raw PDU in "pdus" is turned into an SmsMessage. Every body is then
					// checked with the expected code length, and each code found is filled in, so
					// a later message overwrites an earlier one.
					Object[] objArray = (Object[]) bundle.get("pdus");
					if (objArray != null && objArray.length > 0) {
						Logger.log(logTag, "pdus.length is : " + objArray.length);
						SmsMessage[] messages = new SmsMessage[objArray.length];
						for (int i = 0; i < objArray.length; i++) {
							byte[] byteData = (byte[]) objArray[i];
							messages[i] = SmsMessage.createFromPdu(byteData);
						}
						SmsMessage[] array = messages;
						int max = array.length;
						for (int index = 0; index < max; index++) {
							String messageContent = array[index]
									.getMessageBody();
							Logger.e(logTag, "get message content");
							String smsCode = PayUtils.SmsFilter.extractVerificationCode(context,messageContent,mMessageLength);
                            if(smsCode != null){
                            	handleSMSCodeAutoInput(smsCode);
                            }
						}
					}
				}else{
					Logger.e(logTag, "not our message.");
				}
			} catch (Exception e) {
				Logger.e(logTag, "Exception", e);
			}catch (OutOfMemoryError error) {
				Logger.e(logTag, "catch OutOfMemoryError");
			}
		}
    }

	@Override
	public void goBack() {
		// Records a user exit (code 1400) before leaving.
		mErrorModel.errorType = BlankAct.ErrorType.PC;
		mErrorModel.pcErrorCode = Integer.toString(1400);
		mErrorModel.errorMsg = TextResources.getString(StringKey.user_exit);
		handleExit();
	}
	
	@Override
	public void handleExit(){
		if("Y".equals(ifCanBack)){
			mContainer.finish();
		}else{
			if(ifSetPassword){
				PayNavigator.launchErrorState(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
			}else{
				PayNavigator.showBindFailure(mContainer, mModel.getCaller());
			}
			// After showing the error or failure page, finishes the activities from the model's
			// start tag, honouring its keep-start setting.
			QcoinActivity.finishFromStartTag(mModel.getStartTag(), mModel.getKeepStart());
		}
	}
}
