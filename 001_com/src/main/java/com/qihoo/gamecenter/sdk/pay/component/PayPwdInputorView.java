/*
 * Builds a full-screen dimmed overlay holding a 320dp-wide payment confirmation card, with a
 * secure number keyboard placed beneath it, and turns a completed password entry into a token
 * request. buildLayout must run after setCustomView and setPayBtnListener, because it reads
 * customView and payClickListener once while building; the other setters act on the views it
 * creates. Keys typed on the keyboard only update the mark count in the password field. When the
 * keyboard reports completion, requestToken asks for a token with the login cookies and passes the
 * outcome to payAction as action 65315 with the keyboard view as source.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.res.PayViews;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPwdInputorView extends LinearLayout {
	private MobileKeyBoardEditView pwdEditView;
	private TokenKeyboardView keyboardView;
	private Button payButton;
	private RelativeLayout titleLayout;
	private PayCServiceIndicator serviceIndicator;
	private TextView titleView;
	private LinearLayout outerLayout;
	private LinearLayout contentLayout;
	private View titleDivider;
	private View customView;
	/**
	 * Kept besides getContext(); both refer to the constructor's context.
	 */
	private Context context;
	/**
	 * Keyboard mode handed to KeyboardInfo: 1 for flow mode 65281 and 2 for any other value.
	 */
	private int mode;
	private PayActionListener payAction;
	/**
	 * Read only inside buildLayout, so it has to be set before that call.
	 */
	private OnClickListener payClickListener;
	private PayResources resources;

	public PayPwdInputorView(Context context, int mode) {
		super(context);
		this.context = context;
		this.mode = mode;
		resources = PayResources.getInstance(context);
		setOrientation(VERTICAL);
		setLayoutParams(createLinearParams(-1, -1));
		// Translucent black behind the card dims whatever lies under this view.
		setBackgroundColor(0x40000000);
		// 根据流程模式选择键盘类型
		if (mode == 65281) {
			this.mode = 1;
		} else {
			this.mode = 2;
		}
	}

	public void buildLayout() {
	    // The native library and the resource file path are set up before any secure edit view or
	    // keyboard is created below.
	    LoadLib.loadlib(context);
	    QcoinUtil.setResFullPath("360sdk_res/res_424_7.dat");
		LinearLayout.LayoutParams lp = createLinearParams(-1, -2);
		outerLayout = new LinearLayout(context);
		outerLayout.setLayoutParams(
				new LinearLayout.LayoutParams(-1, -1, 1.0F));
		outerLayout.setGravity(17);
		// This listener is replaced later in this method by one that hides the keyboard, so a tap
		// on the dim area around the card closes the keyboard.
		outerLayout.setOnClickListener(pwdClickListener);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				DisplayUtil.dip2px(context, 320.0F), -2));
		contentLayout.setGravity(17);
		contentLayout.setBackgroundDrawable(resources
				.getDrawable(-1073741729));
		titleLayout = new RelativeLayout(context);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		titleLayout.setPadding(0, DisplayUtil.dip2px(context, 5.0F), 0, DisplayUtil.dip2px(context, 5.0F));
		RelativeLayout.LayoutParams relativelayout_switcher_lp = createRelativeParams(-2, -2);
		// 13 is RelativeLayout.CENTER_IN_PARENT and -1 means true, so the title sits centered in
		// the row.
		relativelayout_switcher_lp.addRule(13, -1);
		titleView = PayViews.createTextView(context, relativelayout_switcher_lp);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 18.0F)) ;
		titleView.setText("付款确认");
		titleLayout.addView(titleView);

		// The customer-service indicator is added at the right edge of the title row only when
		// that service is enabled.
		if (SupportChecker.isCustomerServiceEnabled(getContext())) {
			serviceIndicator = new PayCServiceIndicator(getContext());
			serviceIndicator.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The keyboard is hidden before leaving for the help page.
					if (null != keyboardView) {
						keyboardView.setVisibility(View.GONE);
					}
					SystemMessageManager.getInstance(getContext()).setNewCustomerService(false);
					Intent intent = new Intent("action_no_new_service_message");
					intent.putExtra("packagename", getContext().getPackageName());
					getContext().sendBroadcast(intent);
					String url = SupportChecker.getCustomerServiceUrl();
					// For this channel a from=qiku parameter is added with the right separator: a
					// url without '?' gets '?from=qiku', one ending in '?' gets 'from=qiku', and
					// any other gets '&from=qiku', so 'a?x=1' becomes 'a?x=1&from=qiku'. With no
					// configured url, a default page carrying the game key is used.
					if (UserSession.isQikuChannel()) {
						if (TextUtils.isEmpty(url)) {
							url = "http://support.example/index.html?gkey=" + DisplayUtil.getGameKey(context) + "&from=qiku";
						} else {
							if (url.indexOf("?") == -1) {
								url += "?from=qiku";
							} else if (url.indexOf("?") == (url.length() - 1)) {
								url += "from=qiku";
							} else {
								url += "&from=qiku";
							}
						}
					} else {
						if (TextUtils.isEmpty(url)) {
							url = "http://support.example/index.html?gkey=" + DisplayUtil.getGameKey(context);
						}
					}
					BBSHelper.openBbs(getContext(), new Intent(), url, "zhifu");
				}
			});
			RelativeLayout.LayoutParams service_relativelayout_switcher_lp = createRelativeParams(-2, -2);
			service_relativelayout_switcher_lp.addRule(11, -1);
			service_relativelayout_switcher_lp.rightMargin = DisplayUtil.dip2px(getContext(), 10.0F);
			lp.topMargin = DisplayUtil.dip2px(getContext(), 6.0F);
			titleLayout.addView(serviceIndicator, service_relativelayout_switcher_lp);
		}
		titleDivider = new View(context);
		resources.setDrawable(titleDivider, -1073741639);
		// Null unless setCustomView was called before buildLayout.
		customView = getCustomView();
		LinearLayout.LayoutParams pwdEditView_params = createLinearParams(-1, DisplayUtil.dip2px(getContext(), 40.0F));
		pwdEditView_params.leftMargin = DisplayUtil.dip2px(getContext(), 10.0F);
		pwdEditView_params.rightMargin = DisplayUtil.dip2px(getContext(), 10.0F);
		pwdEditView_params.topMargin = DisplayUtil.dip2px(getContext(), 10.0F);
		pwdEditView_params.bottomMargin = DisplayUtil.dip2px(getContext(), 20.0F);
		pwdEditView = new MobileKeyBoardEditView(getContext());
		pwdEditView.setLayoutParams(pwdEditView_params);
		pwdEditView.setVisibility(View.VISIBLE);
		pwdEditView.refreshView();
		pwdEditView.setOnClickListener(pwdClickListener);
		LinearLayout.LayoutParams payButton_params = createLinearParams(-1, DisplayUtil.dip2px(getContext(), 40.0F));
		payButton_params.bottomMargin = DisplayUtil.dip2px(getContext(), 12.0F);
		payButton_params.leftMargin = DisplayUtil.dip2px(getContext(), 10.0F);
		payButton_params.rightMargin = DisplayUtil.dip2px(getContext(), 10.0F);
		payButton = new Button(getContext());
		payButton.setLayoutParams(payButton_params);
		payButton.setText("立即支付");
		final int[][] buttonStates = {{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}};
		// White text while enabled and light grey while disabled.
		final int[] buttonColors = {Color.WHITE, 0xFFF3F3F3};
		final ColorStateList buttonColorState = new ColorStateList(buttonStates, buttonColors);
		payButton.setTextColor(buttonColorState);
		resources.setStateDrawables(payButton, -1073741695, -1073741693,
				-1073741694);
		payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(getContext(), 14.0f));
		// Uses whichever listener was set when buildLayout ran; a later setPayBtnListener call
		// does not reach the button.
		payButton.setOnClickListener(payClickListener);
		contentLayout.addView(titleLayout);
		contentLayout.addView(titleDivider, -1, 1);
		contentLayout.addView(customView, createLinearParams(-1, -2));
		contentLayout.addView(pwdEditView);
		contentLayout.addView(payButton);

		// mode here is the 1 or 2 chosen in the constructor.
		KeyboardInfo keyboardInfo = KeyboardInfo.newStandardInstance(context,
                mode);
		Keyboard keyboard = new Keyboard(context, keyboardInfo);
		keyboardView = new TokenKeyboardView(context);
		keyboardView.setLayoutParams(createLinearParams(-1, -2));
		keyboardView.setPadding(0, 1, 0, 0);
		keyboardView.setEnabled(true);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setVisibility(View.VISIBLE);
		// Keyboard input flows to keyboardListener, which updates the field and starts the token
		// request.
		keyboardView.setOnKeyboardLegalActionListener(keyboardListener);

		ScrollView scrollView = new ScrollView(context);
		scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
		scrollView.addView(contentLayout);
		outerLayout.addView(scrollView);
		outerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				keyboardView.setVisibility(View.GONE);
			}
		});
		// The card area is added first and the keyboard below it in this vertical layout.
		addView(outerLayout);
		addView(keyboardView);
	}

	/**
	 * Null is ignored, keeping any earlier view; the view only appears if this is called before
	 * buildLayout.
	 */
	public void setCustomView(View view) {
		if (view != null)
			customView = view;
	}

	private View getCustomView() {
		if (customView != null) {
			return customView;
		} else {
			return null;
		}
	}

	/**
	 * Does nothing before buildLayout; the divider follows the title row's visibility.
	 */
	public void setTitleEnable(boolean flag) {
		if (titleLayout != null) {
			titleLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
			titleDivider.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	}

    public void setCServiceIsGone() {
        if (null != serviceIndicator)
            serviceIndicator.setVisibility(View.GONE);
    }

	/**
	 * Colors both the overlay and the card, so contentLayout must already exist.
	 */
	public void setBackGroundColor(int paramInt) {
		setBackgroundColor(paramInt);
		contentLayout.setBackgroundColor(paramInt);
	}

	/**
	 * @param flag
	 *            true, 显示密码键盘、密码框和支付按钮<br>
	 *            false, 隐藏它们
	 */
	public void setPwdEnable(boolean flag) {
		if (keyboardView != null) {
			keyboardView.setVisibility(flag ? View.VISIBLE : View.GONE);
		}

		if (pwdEditView != null) {
			pwdEditView.setVisibility(flag ? View.VISIBLE : View.GONE);
		}

		if (payButton != null) {
			payButton.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		// The statistics event is recorded only when hiding.
		if (!flag) {
			QHStatDo.event("360sdk_pay_process_show_mobile_password", null);
		}
	}

	/**
	 * An empty or null text hides the pay button instead of showing a blank one.
	 */
	public void setBtnTip(String paramString) {
		if (TextUtils.isEmpty(paramString)) {
			payButton.setVisibility(View.GONE);
			return;
		}
		payButton.setVisibility(View.VISIBLE);
		payButton.setText(paramString);
	}

	/**
	 * true asks for the mobile payment password: field and keyboard are shown and cleared, then
	 * hidden again when the limit switch is on and the stored pay_pwd_switch value is 0, in which
	 * case no event is recorded. false confirms without a password and hides both.
	 */
	public void setPaymentMode(boolean flag) {
		if (flag) {
			titleView.setText("请输入手机支付密码");
			int switch_state = PreferenceUtil.getInt(context, "pay_pwd_switch");
			pwdEditView.setVisibility(View.VISIBLE);
			keyboardView.setVisibility(View.VISIBLE);
			resetInput();
			if (PayPasswordSettings.isLimitSwitchOn() && switch_state == 0) {
				pwdEditView.setVisibility(View.GONE);
				keyboardView.setVisibility(View.GONE);
			} else{
				QHStatDo.event("360sdk_pay_process_show_mobile_password", null);
			}
			
		} else {
			titleView.setText("确认付款");
			pwdEditView.setVisibility(View.GONE);
			keyboardView.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes activity results to the customer-service indicator, which exists only if that service
	 * was enabled at build time.
	 */
	public void forwardActivityResult(Activity activity, Intent intent) {
		if (serviceIndicator != null)
			serviceIndicator.refreshState(activity, intent);
	}

	public void setPayAction(PayActionListener payActionListener) {
		payAction = payActionListener;
	}

	public void setPayBtnListener(OnClickListener clickListener) {
		payClickListener = clickListener;
	}

	private void requestToken() {
		String data = "";
		String passwordSign = "";

		// Index 0 supplies data and index 1 the password sign; each non-empty value loses its
		// first two characters, and a missing one is sent as an empty string.
		String[] passports = UserSession.getLoginCookies();
		if (!TextUtils.isEmpty(passports[0])) {
			data = passports[0].substring(2);// 去掉前两个字符
		}
		if (!TextUtils.isEmpty(passports[1])) {
			passwordSign = passports[1].substring(2);// 去掉前两个字符
		}

		// The dialog is hidden in each of onSuccessed, onNetWorkError and onFailed.
		LoadingDialog.INSTANCE.show(context, "正在验证支付密码...");
		// Token应答回调
		QcoinBaseResponseHandler tokenHandler = new QcoinBaseResponseHandler() {
			public void onSuccessed(JSONObject jsonObject) {
				LoadingDialog.INSTANCE.hide();
				String token = null;
				// The token field holds a JSON string whose balancePay value is used. If the outer
				// read fails, token stays null; if only the inner parse fails, token keeps the raw
				// outer string. Either way payAction gets status 0.
				try {
					token = jsonObject.getString("token");
					token = new JSONObject(token).getString("balancePay");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only whether a token exists is logged, never its value.
				PayLogger.log("PayPwdInputorView", "getToken:" + (token != null ? "***" : null));
				payAction.onAction(65315, keyboardView, 0, token);
			}

			public void onNetWorkError(int statusCode, String content) {
				LoadingDialog.INSTANCE.hide();
				PayLogger.log("PayPwdInputorView", "onNetWorkError:" + statusCode);
				// Network errors pass the status code and the response body as the result.
				payAction.onAction(65315, keyboardView, statusCode,
						content);
			}

			public void onFailed(String errno, String errmsg, String content) {
				LoadingDialog.INSTANCE.hide();
				PayLogger.log("PayPwdInputorView", "onFailed:" + content);
				// A missing errno becomes 9999 so the listener still gets a number.
				int errnoValue = TextUtils.isEmpty(errno)?9999:Integer.parseInt(errno);
				payAction.onAction(65315, keyboardView, errnoValue,
						content);
			}

			@Override
			public void onSuccess(Header[] arg0, Object obj) {
				// Casts the raw result to JSONObject and hands it to the base handler.
				super.onSuccess(arg0, (JSONObject) obj);

			}

		};
		// 获取Token
		keyboardView.getToken(context, tokenHandler, "mixpay", UserSession.getUserId(), data,
				passwordSign);
	}

	/**
	 * 重置密码键盘和密码框的输入
	 */
	public void resetInput() {
		// The keyboard is reset either way, but the field is cleared only while visible.
		if (null != keyboardView) {
			keyboardView.reset();
		}
		if (null != pwdEditView && pwdEditView.getVisibility() == View.VISIBLE) {
			pwdEditView.clear();
		}
	}

	/**
	 * 密码键盘的监听器
	 */
	private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
		@Override
		public void onCompleted() {
			// A full password entry starts the token request at once, without waiting for the pay
			// button.
			requestToken();
		}

		@Override
		public void onChanged(int length) {
			// The field only learns how many keys were typed, not the digits.
			pwdEditView.setLength(length);
		}

		@Override
		public void onError(int code) {
			String errmsg = null;
			// 200 maps to a repeated-digits message, 300 and 400 both to a consecutive-digits
			// message, and any other code to a generic format message.
			switch (code) {
			case 200:
				errmsg = "密码不能为重复数字";
				break;
			case 300:
				errmsg = "密码不能为连续数字";
				break;
			case 400:
				errmsg = "密码不能为连续数字";
				break;
			default:
				errmsg = "输入的密码格式错误";
				break;
			}
			ToastUtil.show(context,errmsg);
		}
	};

	private View.OnClickListener pwdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only taps on the password field act; on any other view this listener does nothing.
			if (v == pwdEditView) {
				// 点击密码框，弹出键盘
				keyboardView.setVisibility(View.VISIBLE);
			}
		}
	};

	private LinearLayout.LayoutParams createLinearParams(int widthSize, int heightSize) {
		return new LinearLayout.LayoutParams(widthSize, heightSize);
	}

	private RelativeLayout.LayoutParams createRelativeParams(int widthSize, int heightSize) {
		return new RelativeLayout.LayoutParams(widthSize, heightSize);
	}

}
