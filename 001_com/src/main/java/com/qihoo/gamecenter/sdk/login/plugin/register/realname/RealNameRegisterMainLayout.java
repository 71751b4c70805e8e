/*
 * Hosts a real-name registration flow inside an Activity: a hidden RealNameRegisterView and, while
 * a request runs, a ProgressView overlay stacked on top. The view's submit callback shows progress
 * and starts an AsyncTask that posts an encrypted form. Back on the UI thread, the JSON reply is
 * parsed and either reveals the form, shows a toast, or finishes the activity with the caller's
 * intent. The submit flag picks one of two modes: a switch check, which only decides whether to
 * show the form, or an actual registration. switchOn, checkRegisterSwitch and cancelable are
 * shared by the callback, the task and back handling.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.http.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.rsa.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RealNameRegisterMainLayout extends FrameLayout {
	/**
	 * The context is cast, so it must be an Activity; it is used for system services, for
	 * finishing and for setting the result.
	 */
	private Activity activity;
	
	private RealNameRegisterView registerView;
	private ProgressView progressView;
	private Intent intent;
	
	/**
	 * False while a request that must not be interrupted is running; back presses are then
	 * swallowed.
	 */
	private boolean cancelable = true;
	/**
	 * Mirrors the server's "switch" field from the last reply and is false until a reply sets it.
	 */
	private boolean switchOn = false;
	private boolean checkRegisterSwitch = false;
	
	public RealNameRegisterMainLayout(Context context, Intent intent) {
        super(context);
        activity = (Activity) context;
        this.intent = intent;
        initRegisterView();
    }
	
	private void initRegisterView() {
		registerView = new RealNameRegisterView(activity);
		registerView.setOperationListener(resultListener);
		
        // Stays hidden until parseResult decides the form should appear.
        registerView.setVisibility(View.GONE);
		addView(registerView);
	}
	
	/**
	 * Each call adds a new overlay and replaces the progressView reference, so each call is paired
	 * with one hideProgress. The dark option draws a translucent grey, alpha 80 of 255, behind the
	 * tip.
	 */
	public void showProgress(String tipText, boolean cancelable, boolean blackgroundBlack) {
		this.cancelable = cancelable;
		
		progressView = new ProgressView(activity);
		if (blackgroundBlack)
			progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(tipText);
		progressView.show();
		addView(progressView);
	}
	
	/**
	 * Returns true when the press was consumed. A non-cancelable request absorbs the press, and a
	 * cancelable overlay is removed. With no overlay and the switch off, the activity finishes
	 * with its result; with the switch on, false lets the host handle back itself.
	 */
	public boolean handleBack() {
		if (hideProgress(true)) {
			return true;
		}
		
		if (!switchOn) {
            finishWithResult();
            return true;
		}
		return false;
	}
	
	public boolean hideProgress(boolean force) {
		// A forced hide during a non-cancelable request reports success without hiding anything,
		// which keeps back from interrupting it.
		if (force && !cancelable) {
			return true;
		}
		
		if (progressView != null) {
			progressView.hide();
            removeView(progressView);
            progressView = null;
            return true;
		}
		return false;
	}
	
	private RegisterListener resultListener = new RegisterListener() {
		@Override
		public void onSubmit(String userName, String identity, boolean isCheckRegisternSwitcher) {
			
			checkRegisterSwitch = isCheckRegisternSwitcher;
			
	        // getCurrentFocus can return null, so hiding the keyboard is wrapped and any failure
	        // is ignored.
	        try {
			    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    } catch (Exception e) {
		    }
	        boolean isWifi = RequestParams.isWifi(activity);
	        TraceLogger.debug("RealNameRegisterMainLayout", "real name register is wifi? " + isWifi);
	        // Off Wi-Fi a progress overlay is shown in both modes, while on Wi-Fi the switch check
	        // runs without one. Every overlay here is non-cancelable.
	        if (!isWifi) {
	        	if (isCheckRegisternSwitcher)
	        	    showProgress("    正在请求实名注册...    ", false, false);
	        	else
	        		showProgress("    正在实名注册...    ", false, true);
	        } else {
	        	if (!isCheckRegisternSwitcher)
	        		showProgress("    正在实名注册...    ", false, true);
	        }

	        doRealNameRegister(userName, identity);
		}

		@Override
		public boolean isSwitchOn() {
			return switchOn;
		}
	};
	
	private void doRealNameRegister(final String userName, final String identity) {
		
		new AsyncTask<Void, Void, String> (){

			private String key;
			
			@Override
	        protected void onPostExecute(String result) {
				handleResponse(result);
	        }

			@Override
			protected String doInBackground(Void... params) {
				return requestRegister(params);
			}
			
			// Order matters: the result is handled first, then the overlay is removed with force
			// false so it goes even though cancelable is false, and only then is back re-enabled.
			private void handleResponse(String result) {
				TraceLogger.debug("RealNameRegisterMainLayout", "real name register result is " + result);
				
				handleResult(result);
				
				hideProgress(false);
				cancelable = true;
			}
			
			protected String requestRegister(Void... arg0) {
		        StringBuilder builder =  new StringBuilder();
		        
		        // The switch check sends the fixed qid "1000"; registration uses the id from the
		        // intent extra.
		        String qid = "1000";
		        if (!checkRegisterSwitch) {
		        	qid = intent.getStringExtra("qihoo_user_id");
		        }
		        
		        TraceLogger.debug("RealNameRegisterMainLayout", "get qid = " + intent.getStringExtra("qihoo_user_id"));
				
		        builder.append("qid=" + qid);
		        // Only the name is URL-encoded; the identity is appended as typed.
		        builder.append("&name=" + URLEncoder.encode(userName));
		        builder.append("&id=" + identity);
		        
		        // The form is encrypted with a fresh key for each request, giving the d field, and
		        // that key is itself RSA-encrypted into the k field. The plain key is also passed
		        // to postListLegacy.
		        key = DisplayUtil.generateKey();
		        String encresult = EncryptUtil.encryptToBase64(builder.toString(), key);
		        String encKey = RsaEncryptor.getInstance().encrypt(key);
		        String url = "https://gamecenter.example/internal/authentication_v2.json?";
		        TraceLogger.debug("RealNameRegisterMainLayout", "real name register url is " + url + 
       			     "k=" + encKey + "&d=" + encresult);
		        ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		        parameters.add(new BasicNameValuePair("k", encKey));
		        parameters.add(new BasicNameValuePair("d", encresult));
		        
		        return HttpImageAgentImpl.getInstance(activity).postListLegacy(parameters, url, key);			
			}
		}.execute();
	}
	
	/**
	 * An empty or null reply closes the activity without setting a result. Unparsable JSON is only
	 * logged, after which the caller still removes the overlay.
	 */
	private void handleResult(String result) {
		if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject response = new JSONObject(result);          
                parseResult(response);
            } catch (JSONException e) {
                Logger.error("RealNameRegisterMainLayout", "post real name reg error!", e);
            }
		} else {
			activity.finish();
		}
	}
	
	private void parseResult(JSONObject response) {
		if (null == response) {
			return;
		}
		try {
		    // A missing ret object or required field throws inside this block and is caught below,
		    // so no further action is taken.
		    JSONObject ret = response.optJSONObject("ret");
		    switchOn = ret.getString("switch").equals("1") ? true : false;
		    TraceLogger.debug("RealNameRegisterMainLayout", "ret data = " + ret);
		    String msg = ret.getString("msg");
			
			TraceLogger.debug("RealNameRegisterMainLayout", "real name register switcher = " + switchOn 
					+ ",isCheckRegisternSwitcher = " + checkRegisterSwitch);
			if (!checkRegisterSwitch) {
				// An empty code stays -1. In registration mode, code 999 finishes the activity.
				// Any other code toasts the message and keeps the form open for another try when
				// the switch is on, and finishes when it is off.
				int code = -1;
			    if (!TextUtils.isEmpty(ret.getString("code"))) {
				    code = Integer.parseInt(ret.getString("code"));
			    }

                if (code == 999) {
					finishWithResult();
				}else if(switchOn){
					ToastUtil.show(activity, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
				}else{
					finishWithResult();
				}
				return;
			}
			// In switch-check mode an external caller always sees the form. An internal caller
			// sees it only when prompt is "1" and otherwise finishes at once.
			boolean isInternalInvoke = intent.getBooleanExtra("is_internal_invoke", false);
			TraceLogger.debug("RealNameRegisterMainLayout", "setResult, isInternalInvoke = " + isInternalInvoke);
			if (!isInternalInvoke) {
				registerView.setVisibility(View.VISIBLE);
			} else {
		    	String prompt = ret.getString("prompt");
		    	if (null != prompt && prompt.equals("1")) {
		    		registerView.setVisibility(View.VISIBLE);
		    	} else {
					finishWithResult();
		    	}
			}

		} catch (Exception e) {
			TraceLogger.error("RealNameRegisterMainLayout", e.getMessage(), e);
		}
	}
	
	/**
	 * Sends back the same intent this layout was created with as result data, with result code
	 * 103.
	 */
	private void finishWithResult() {
		Intent data = intent;
		activity.setResult(103, data);
		activity.finish();
	}
	
	/**
	 * Implemented here and handed to RealNameRegisterView; isSwitchOn lets the view read the
	 * latest switch state.
	 */
	public interface RegisterListener {
		public void onSubmit(String userName, String identity, boolean isCheckRegisternSwitcher);
		public boolean isSwitchOn();
	}
}
