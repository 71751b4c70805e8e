/*
 * Drives a page where the user enters the current payment password on a TokenKeyboardView. The
 * keyboard view requests a token using the qid and cookies read from the intent, and a successful
 * reply opens MimaSetAct with that token and a SetMPProcessModel built in onCreate. Replies land
 * in one shared handler that closes the progress in every branch. Network errors go to the error
 * state and close the flow; server failures are shown on the page, and code "1008" also exits. The
 * back key closes the keyboard first, then an overlay, and only then exits.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.framework.Logger;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.callback.MimaSetCallback;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.payview.mimaconfirm.MimaConfirmPage;
import com.zentero.qcoinpay.utils.PayNavigator;
import com.zentero.qcoinpay.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MimaConfirmAct implements ActView, MimaSetCallback {
	private static final String TAG = "MimaConfirmAct";
	private MimaConfirmPage mMainPage;
	private ErrorModel mErrorModel;
	private int mStartTag;
	private QcoinActivity mContainer;
	
	private String qid;
	private String qcookie;
	private String tcookie;
	private String mIfReset;
	private String caller;
	private SetMPProcessModel model;
	private String keepstart;
	
	public MimaConfirmAct(QcoinActivity context) {
		mContainer = context;
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		qid = mContainer.getIntent().getStringExtra("qid");
		qcookie = mContainer.getIntent().getStringExtra("qcookie");
		tcookie = mContainer.getIntent().getStringExtra("tcookie");
		// The model always marks a reset ("Y"), uses a fixed caller and "N" for keep-start, and
		// takes the start tag from the container.
		mStartTag = mContainer.getTagStartMode();
		mIfReset = "Y";
		caller = "man_is_caller";
		keepstart = "N";
		
		model = new SetMPProcessModel(mIfReset, caller, mStartTag, keepstart);
		
		mMainPage = new MimaConfirmPage(mContainer, this, this);
		mContainer.setContentView(mMainPage.getRootLayout());
	}
	
	/**
	 * Shows the progress before the keyboard view sends its request; mVerifyMobilePwdHandler
	 * dismisses it on every outcome.
	 */
	public void getToken(TokenKeyboardView tokenKeyboardView) {
		mMainPage.showDefaultProgress();
		tokenKeyboardView.getToken(mContainer, mVerifyMobilePwdHandler,
				"modifyyaphonepwd", qid, qcookie, tcookie);
	}

	private QcoinBaseResponseHandler mVerifyMobilePwdHandler = new QcoinBaseResponseHandler() {
		@Override
		public void onSuccessed(JSONObject dataObj) { 
			mMainPage.dismissProgress();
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
			mMainPage.dismissProgress();
			Logger.d(TAG, "onNetWorkError errorCode " + errorCode + " errorMsg " + errorMsg);
			// An empty network message is replaced by the default failure text, and the numeric
			// code is stored as a string.
			if (TextUtils.isEmpty(errorMsg)) {
				errorMsg = TextResources.getString(StringKey.request_setpwd_fail);
			}
			mErrorModel.errorType = BlankAct.ErrorType.PC;
			mErrorModel.pcErrorCode = Integer.toString(errorCode);
			mErrorModel.errorMsg = errorMsg;
			// Passes false, so no toast appears; the error state is launched and the activities
			// are finished.
			handleError(false);
		}

		@Override
		public void onFailed(String errorCode, String tips, String errorMsg) {
			mMainPage.dismissProgress();
			String msg = TextResources.getString(StringKey.input_legal_pwd);
			if (!TextUtils.isEmpty(errorMsg)) {
				msg = errorMsg;
			}
			mErrorModel.errorType = BlankAct.ErrorType.PC;
			mErrorModel.errorMsg = msg;
			mErrorModel.pcErrorCode = errorCode;
			// "1008" shows mode "3" and leaves the flow. Every other code, including "2545" and
			// "2544", shows mode "2" and keeps the page open for another try.
			if("1008".equals(errorCode)){
				mMainPage.handleResult(tips, "3", msg);
				handleExit();
			}else if("2545".equals(errorCode)){
				mMainPage.handleResult(tips, "2", msg);
			}else if("2544".equals(errorCode)){
				mMainPage.handleResult(tips, "2", msg);
			}else {
				mMainPage.handleResult(tips, "2", msg);
			}
		}
	};

	private void gotoSetMobilePwd(String token) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		intent.putExtra("verify_code_token", token);
		intent.putExtra("pagetype", MimaSetAct.class.getName());
		intent.putExtra("set_mp_process_model", model);
		mContainer.startActivity(intent);
	}
	@Override
	public void onResume() {
		// Clears any entered input when the page returns. After 200 ms it taps the password field
		// so the keyboard opens again.
		mMainPage.clearKeyboard(false);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mMainPage.clickPwdField();
			}
		}, 200);
	}

	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onDestroy() {
		if (mMainPage != null) {
			mMainPage.dismissDialog();
		}
	}

	@Override
	public void onFinish() {
		if (mMainPage != null) {
			mMainPage.dismissDialog();
		}
		if (mMainPage != null && mMainPage.isProgressShowing()) {
			mMainPage.dismissProgress();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mMainPage != null && mMainPage.isKeyboardVisible()) {
				mMainPage.hideKeyboard();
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
	public void gotoConfirmMobilePwd(String token) {
		Intent intent = new Intent(mContainer, QcoinActivity.class);
		mContainer.startActivity(intent);
	}

	@Override
	public void goBack() {
		mErrorModel.errorType = BlankAct.ErrorType.PC;
		mErrorModel.pcErrorCode = Integer.toString(1400);
		mErrorModel.errorMsg = TextResources.getString(StringKey.user_exit);
		handleExit();
	}
	
	@Override
	public void handleExit() {
		// Only finishes activities from the container's start tag. Unlike handleError, it launches
		// no error state, so the ErrorModel filled by goBack is not passed on from here.
		QcoinActivity.finishFromStartTag(mContainer.getTagStartMode());
	}
	
	private void handleError(boolean toastflag) {
		if (toastflag && !TextUtils.isEmpty(mErrorModel.errorMsg)) {
			ToastUtil.showShortToast(mContainer, mErrorModel.errorMsg);
		}
		handleErrorBroadcast();
		RootActivity.finishFromStartTag(mContainer.getTagStartMode());
	}

	private void handleErrorBroadcast() {
		// mIfReset is always "Y", so the reset flag passed here is always true.
		PayNavigator.launchErrorState(mContainer, mErrorModel, "Y".equals(mIfReset),caller);
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootLayout();
	}
}
