/*
 * Builds the result panel of a payment float: a one-line message, a colored divider and a
 * PayResponseContent result view stacked vertically, which showResponse then fills in. On status 0
 * it marks a response as pending and, when a payment password is set, may replace the result view
 * with either a password-setting guide or a small-amount limit panel, chosen from stored
 * preferences. The limit panel submits the chosen amount through one SetLimitTask and records
 * success in PayPasswordSettings and preferences. The closing paths report action 65285 to the
 * shared payAction listener. createContent must run before showResponse, which uses the views it
 * creates.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdLimitSetView;
import com.qihoo.gamecenter.sdk.pay.component.GuideSettingPwdView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayFloat;
import com.qihoo.gamecenter.sdk.pay.component.PayResponseContent;
import com.qihoo.gamecenter.sdk.pay.dialog.PasswordForgetDialog;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderInfo;
import com.qihoo.gamecenter.sdk.pay.task.SetLimitTask;
import com.qihoo.stat.QHStatDo;

public class PayFloatResponse extends PayFloat {
	
	/**
	 * rootLayout holds every view; pwdLayout and limitLayout are added to it only on demand and
	 * replaced if added again.
	 */
	private LinearLayout rootLayout, pwdLayout, limitLayout;
	private TextView messageView;
	private View divider;// 分割线
	private PayResponseContent responseContent;// 处理当前订单的结果页
	/**
	 * Launching intent, read later for the user id, access token and pwd_token of the limit
	 * request, and handed to the password guide.
	 */
	private Intent intent2;

	private String extraParam = "";
	/**
	 * Stays non-null after the first submission, so each instance sends at most one limit request.
	 */
	private SetLimitTask setLimitTask;

	/**
	 * Static, so shared by all instances: set on a successful response and cleared once a password
	 * or limit panel replaces the result view.
	 */
	public static boolean isResponsePending = false;

	public PayFloatResponse(Activity activity, Intent intent,
			String extraParam) {
		super(activity, intent);
		this.extraParam = extraParam;
		intent2 = intent;
	}

	@Override
	protected View createContent(int viewMode) {

		// Children are added in a fixed order (message, divider, result content), and viewMode
		// only reaches responseContent.buildLayout.
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding12 = DisplayUtil.dip2px(activity, 12);

		// content
		LinearLayout.LayoutParams params = createLayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.bottomMargin = padding12;
		messageView = new TextView(activity);
		messageView.setLayoutParams(params);
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		messageView.setTextColor(0xFF666666);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtil.dip2sp(activity, 20));
		// Keeps the message on a single line instead of wrapping.
		messageView.setSingleLine();
		rootLayout.addView(messageView);

		// divider
		LinearLayout.LayoutParams params1 = createLayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params1.bottomMargin = padding12;
		divider = new View(activity);
		divider.setLayoutParams(params1);
		// Initial divider background; showResponse recolors it green on status 0.
		resourceHelper.setBackgroundRes(divider, 0xC00000B9);
		rootLayout.addView(divider);

		// child content
		LinearLayout.LayoutParams params2 = createLayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.topMargin = padding12;
		params2.bottomMargin = padding12;
		responseContent = new PayResponseContent(
				activity);
		responseContent.setLayoutParams(params2);
		responseContent.buildLayout(viewMode);
		rootLayout.addView(responseContent);
		return rootLayout;
	}

	@Override
	protected OnClickListener createPayListener() {
		// No pay click listener is supplied by this float.
		return null;
	}

	@Override
	protected void onContentBuilt() {
	}

	/**
	 * Always true, so a status 1 response always gets the back-to-game option.
	 */
	protected final boolean isBackToGameEnabled() {
		return true;
	}

	@Override
	public void setPayAction(PayActionListener action) {
		super.setPayAction(action);
		// If called before createContent, responseContent is still null and only the superclass
		// keeps the listener.
		if (responseContent != null) {
			responseContent
					.setOnPayActionListener(action);
		}
	}

	private void addPwdSettingView() {

		// Dropping the previous container keeps repeated calls from stacking duplicate guides.
		if (pwdLayout != null) {
			rootLayout.removeView(pwdLayout);
		}

		// add container
		LinearLayout.LayoutParams plp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		plp.topMargin = DisplayUtil.dip2px(activity, 20);
		plp.gravity = Gravity.CENTER_HORIZONTAL;

		pwdLayout = new LinearLayout(activity);
		pwdLayout.setOrientation(LinearLayout.VERTICAL);
		pwdLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		pwdLayout.setLayoutParams(plp);
		rootLayout.addView(pwdLayout);

		int margin = DisplayUtil.dip2px(activity, 16);

		// 支付密码设置引导
		LinearLayout.LayoutParams paramsInfo = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsInfo.leftMargin = margin;
		paramsInfo.rightMargin = margin;
		paramsInfo.topMargin = margin;
		paramsInfo.bottomMargin = margin;

		// The guide gets mode 1 and the launching intent; its two callbacks either open password
		// setting or close the float.
		GuideSettingPwdView pwdGuide = new GuideSettingPwdView(
				activity, intent2, 1,
				new GuideSettingPwdView.GuideActionListener() {
					@Override
					public void onSetPassword() {
						// Without a network it only shows a toast; no action is sent and the float
						// stays open.
						if (!ConnectionTools.isNetworkAvailable(activity)) {
						    ToastUtil.showToast(activity, "请检查您的网络是否可用");
						    return;
						}
						if (DisplayUtil.isStatEnabled(activity)) {
							QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_set_mobile_password_click", null);
						}
						
						PasswordForgetDialog pfd = new PasswordForgetDialog(
								activity);
						pfd.setActionListener(new PayActionListener() {
							@Override
							public void onAction(int actionId, View v,
									Object... obj) {
								if (payAction != null) {
									payAction.onAction(65285, null);
								}
								
							}
						});
						// The dialog is made non-cancelable and opens the set-password page; its
						// listener dismisses the float with the same action 65285.
						pfd.setCancelable(false);
						pfd.show(false);
					}

					@Override
					public void onReturnToGame() {
						if (DisplayUtil.isStatEnabled(activity)) {
							QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_back_click", null);
						}
						
						if (payAction != null) {
							payAction.onAction(65285,
									null);
						}
					}
				});
		// The guide sits inside the container with 16dp margins on all sides.
		pwdLayout.addView(pwdGuide, paramsInfo);
	}

	private void addLimitSettingView() {

		if (limitLayout != null) {
			rootLayout.removeView(limitLayout);
		}

		// add container
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;

		limitLayout = new LinearLayout(activity);
		limitLayout.setOrientation(LinearLayout.VERTICAL);
		limitLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		limitLayout.setLayoutParams(llp);
		rootLayout.addView(limitLayout);
		
		int margin = DisplayUtil.dip2px(activity, 16);

		// 小额免密支付信息
		LinearLayout.LayoutParams paramsLimitInfo = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsLimitInfo.bottomMargin = margin;

		final PayPwdLimitSetView limitSetView = new PayPwdLimitSetView(activity);
		limitSetView.setParams(false, 20000, null);
		limitLayout.addView(limitSetView, paramsLimitInfo);

		// 返回游戏按钮
		LinearLayout.LayoutParams paramsBackBtn = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 40));
		paramsBackBtn.bottomMargin = margin;
		paramsBackBtn.leftMargin = DisplayUtil.dip2px(activity, 20);
		paramsBackBtn.rightMargin = DisplayUtil.dip2px(activity, 20);

		Button backButton = new Button(activity);
		backButton.setTextColor(Color.BLACK);
		backButton.setText("返回游戏");
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.dip2sp(activity, 14));
		resourceHelper.setBackgroundRes(backButton, 0xC0000081, 0xC0000083,
				0xC0000082);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// With the switch on, the loading dialog stays up until the task callback hides
				// it; with it off the float closes at once.
				if (limitSetView.isSwitchChecked()) {
					LoadingDialog.INSTANCE.show(activity, "正在设置,请稍后...");
					submitPayPwdLimit(limitSetView);
				} else {
					if (payAction != null) {
						payAction.onAction(65285, null);
						
						if (DisplayUtil.isStatEnabled(activity)) {
							QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_not_modify_limit_back_click", null);
						}
					}
				}
			}
		});
		limitLayout.addView(backButton, paramsBackBtn);
	}

	private void submitPayPwdLimit(PayPwdLimitSetView limitSetView) {

		// The chosen amount is scaled by 100 before sending; an amount of 50 is sent as 5000.
		long limit = limitSetView.getCurrentLimitAmount() * 100L;
		String salt = "Y";

		String userId = intent2.getStringExtra("qihoo_user_id");
		String token = intent2.getStringExtra("access_token");
		String authCode = intent2.getStringExtra("pwd_token");

		// Guard against a second tap starting another request while, or after, one has run.
		if (setLimitTask != null) {
			return;
		}

		// Final copy so the callback can store the same value that was sent.
		final long amount = limit;
		setLimitTask = new SetLimitTask(activity,
				new HttpAsyncTask.ResultCallback() {
					@Override
					public void onComplete(int status, String msg, Object obj) {

						SetLimitTask.Result result = (SetLimitTask.Result) obj;
						LoadingDialog.INSTANCE.hide();
						// A non-zero status shows the task's message; only status 0 with a
						// successful result saves the limit, so a later refreshPwdState no longer
						// offers the limit panel.
						if (status != 0) {
							ToastUtil.showToast(activity, msg);
						} else if (result!=null && result.isSuccess()) {
							
							if (DisplayUtil.isStatEnabled(activity)) {
								QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_open_limit", null);
							}
							
							ToastUtil.showToast(activity, "您的小额免密支付已开启");
							PayPasswordSettings.setLimitSwitch(true);
							PreferenceUtil.putBoolean(activity, 
									"pay_pwd_limit_switch",
											true);
							PreferenceUtil.putLong(activity, 
									"pay_pwd_limit",
											amount);
						} else {
							ToastUtil.showToast(activity, "安全额度设置失败~");
						}
						// The float closes after the callback whatever the outcome.
						if (payAction != null) {
							payAction.onAction(65285, null);
						}
					}

				});
		// Arguments go in the order user id, token, scaled amount as text, salt, auth code.
		setLimitTask.execute(userId, token, amount + "", salt, authCode);
	}

	public void showResponse(int status, String msg, String userName,
			PayOrderInfo.PayOrderExtra extra) {
		// Status 0 is the success branch, status 1 the other handled result; any other status
		// leaves the views unchanged.
		switch (status) {
		case 0:
			isResponsePending = true;
			messageView.setText(" " + msg);
			// Only status 1 passes the order extra to the result view.
			responseContent.setContent(status, userName, null);
			divider.setBackgroundColor(0xFF85C44F);
			responseContent.setVisibility(View.VISIBLE);
			refreshPwdState();
			break;
		case 1:
			messageView.setText(" " + msg);
			responseContent.setContent(status, userName, extra);
			responseContent.setVisibility(View.VISIBLE);

			if (isBackToGameEnabled()) {
				responseContent.setBackToGame();
			}
			break;
		default:
			break;
		}
	}

	private void refreshPwdState() {

		// Both values are read and logged before the early return, so they are logged even when no
		// panel follows.
		int isSetPwd = PreferenceUtil.getInt(activity, "pay_pwd_switch");
		boolean isSetLimit = PreferenceUtil.getBoolean(activity, "pay_pwd_limit_switch");

		PayLogger.log("PayFloatResponse", "PreferenceUtils.isSetPwd:" + isSetPwd);
		PayLogger.log("PayFloatResponse", "PreferenceUtils.isSetLimit:" + isSetLimit);
		
		// With no password set, the result view stays visible and isResponsePending stays true.
		if (!PayPasswordSettings.isPwdSet()) {
			return;
		}
		
		// A password switch of 1 with no limit shows the limit panel; 1 with a limit keeps the
		// result view; any other switch value shows the password guide.
		if (isSetPwd == 1) {
			if (!isSetLimit) {
				responseContent.setVisibility(View.GONE);
				
				addLimitSettingView();
				isResponsePending = false;
			}
		} else {
			responseContent.setVisibility(View.GONE);
			addPwdSettingView();
			isResponsePending = false;
		}
	}

	/**
	 * Gives every call a fresh params object, so margins set on one view do not leak to another.
	 */
	private LinearLayout.LayoutParams createLayoutParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

}
