package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;

import java.util.ArrayList;

/**
 * 支付方式列表页中嵌入的支付内容，供 PayFloaterPresenter 使用：
 * 以 PayFloatContent 的内容作为普通 View 嵌入页面，并给出主持者需要的操作。
 */
public class PayView extends PayFloatContent {

	public PayView(Activity activity, Intent intent, PayType payType) {
		super(activity, intent, payType);
	}

	/**
	 * 可用的代金券列表
	 */
	@SuppressWarnings("unchecked")
	public void setPayMethods(ArrayList coupons) {
		// The raw list is handed over unchecked. Element types are not verified here.
		setCouponList(coupons);
	}

	/**
	 * 为 true 时只能使用360币支付
	 */
	public void setFullScreen(boolean onlyQcoin) {
		setOnlyQcoin(onlyQcoin);
	}

	public void initViews() {
		// Builds the content for the channel held in the inherited payChannel field.
		buildContent(payChannel);
	}

	/**
	 * 作为普通 View 嵌入页面的内容
	 */
	public View getView() {
		return detachContent();
	}

	public void setOrderId(String orderId) {
		setPayToken(orderId);
	}

	public void setPayEnabled(boolean enabled) {
		setButtonEnabled(enabled);
	}

	/**
	 * 弹出支付密码键盘，键盘关闭时回调 (65301, 是否未确认就关闭)
	 */
	public void requestPayPwd(PayActionListener listener) {
		setKeyboardListener(listener);
	}

	/**
	 * 询问是否结束支付；rollBack 为 true 时“继续”执行 callback
	 */
	public void dismiss(boolean rollBack, Runnable callback) {
		showQuitDialog(rollBack, callback);
	}

	public void showSmsVerify(String tips, boolean sendRequest, int codeLength) {
		requestSmsVerify(tips, sendRequest, codeLength);
	}

	/**
	 * 提交确认支付（已下单的订单）
	 */
	public void showConfirm() {
		submitPayConfirm();
	}

	/**
	 * 支付金额，单位分
	 */
	@Override
	public long getAmount() {
		return super.getAmount();
	}

	public String[] buildPayParams(String action, String payToken) {
		return getParams(action, payToken);
	}

	/**
	 * 支付密码验证的结果：code 为 0 时 token 为验证令牌，否则为错误信息
	 */
	public void updateErrorInfo(int code, String token) {
		onPayResult(code, token);
	}

	/**
	 * 转到支付中心时带上的用户输入金额
	 */
	public Object getResultData() {
		// Boxed as a Long in cents, e.g. 1000 for 10 yuan.
		return Long.valueOf(getAmount());
	}

	public void setCoupon(String couponId, String couponAmount, String couponLimit) {
		setCouponInfo(couponId, couponAmount, couponLimit);
	}

	public void refreshPrice() {
		refreshAll();
	}

	/**
	 * 收起软键盘
	 */
	public void hide() {
		// With nothing focused there is nothing to hide. The focused view's token identifies the
		// window to the input method.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
