/*
 * Runs one wap payment. onCreate places the order through OnOrder, and when the order succeeds
 * with child channel 103 and the PayParam JSON holds a non-empty url, it opens that url with
 * ACTION_VIEW and waits for a result. Each outcome is reported through the static callback in
 * WeixinPayHandler before the activity finishes: order failures, channel-unavailable cases, a
 * query of a previous order for codes 6110 and 6111, and success when the viewed activity returns.
 * payInProgress is cleared when the url cannot be opened, so success is not reported afterwards.
 */
package com.fentenix.pay.channel.weixinpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

public class WeixinWapPayActivity extends Activity {

	static final String TAG = WeixinWapPayActivity.class.getSimpleName();
	/**
	 * onActivityResult matches this request code; the same number, negated, is the failure code a
	 * non-recharge order gets when the url cannot be opened.
	 */
	private final int REQUEST_CODE_WAP_PAY = 987123;
	OrderBean orderBean;
	PayInfoBean payInfoBean;
	String orderId = "";
	/**
	 * Starts true and is cleared only when opening the url fails, which keeps onActivityResult
	 * from reporting success.
	 */
	boolean payInProgress = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences settings = getSharedPreferences(
				"fentenix_config", MODE_PRIVATE);
		// A stored 0 selects landscape; any other value selects portrait, and so does the default
		// 1 used when the key is absent.
		int mark_landscape = settings.getInt("mark_landscape", 1);
		if (mark_landscape == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		}

		// The key must match the one used in WeixinPayHandler.startPay; if the extra is missing,
		// orderBean is null.
		orderBean = (OrderBean) this.getIntent().getSerializableExtra(
				WeixinPayHandler.TAG);

		final WeixinWapPayActivity activity = this;
		new OnOrder().onOrder(this, orderBean,
				new AbstractAsyncTask.Callback() {
					@Override
					public final void onCallback(Object obj) {

						OrderMsgResponse response = (OrderMsgResponse) obj;
						Logger.debug(" -------------order id : "
								+ response.OrderID);
						Logger.debug("++++++++++++++code :"
								+ response.getRetCode());
						Logger.debug("++++++++++++++PayParam :"
								+ response.getPayParam());

						// 更新orderId
						if (!TextUtils.isEmpty(response.getOrderID())) {
							// The id is updated before the code is checked, so every later report
							// carries the server's id whenever one was sent.
							orderId = response.getOrderID();
							WeixinPayHandler.mCallback.updateOrderID(orderId);
						}

						if (response.getRetCode() == 0) {
							// Only child channel 103 with a non-empty PayParam goes on; anything
							// else is reported through finishActivity as channel maintenance.
							if (!TextUtils.isEmpty(response.getPayParam())
									&& response.getPayChannel_child() == 103) {
								payInfoBean = new PayInfoBean();
								payInfoBean.setPayParam(response.getPayParam());
								payInfoBean.setOrderID(response.getOrderID());
								try {
									JSONObject json = new JSONObject(
											response.getPayParam()
													);
									// A missing or JSON-null url becomes an empty string, which
									// takes the maintenance path below.
									String payParam = json.isNull("url") ? ""
											: json.getString("url");
									if (!TextUtils.isEmpty(payParam)) {
										try {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setData(Uri.parse(payParam));
											// startActivityForResult throws when no installed
											// activity can handle the url, and that case is
											// handled below.
											startActivityForResult(intent,
													REQUEST_CODE_WAP_PAY);
										} catch (Exception e) {
											Logger.error(
													"未安装微信或者版本过低"
															+ e.toString());
											payInProgress = false;
											new AlertDialog.Builder(
													WeixinWapPayActivity.this)
													.setTitle("")
													.setCancelable(false)
													.setMessage(
															"微信支付仅支持6.0.2 及以上版本，请将微信更新至最新版本")
													.setPositiveButton(
															"",
															new DialogInterface.OnClickListener() {
																@Override
																public final void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	dialog.cancel();

																	// Recharge orders fail with -987124 and payments
																	// with -987123, so the caller can tell the two
																	// apart.
																	if (orderBean
																			.isCharge())
																		WeixinPayHandler.mCallback
																				.onPayFail(
																						orderId,
																						-987124,
																						"");
																	else
																		WeixinPayHandler.mCallback
																				.onPayFail(
																						orderId,
																						-987123,
																						"");
																	activity.finish();
																}
															}).show();
										}
									} else {
										finishActivity();
									}
								} catch (Exception e) {
									// PayParam that is not valid JSON also ends as the maintenance
									// failure.
									finishActivity();
								}
							} else {
								finishActivity();
							}
						} else if (response.getRetCode() == 6111
								|| response.getRetCode() == 6110
						) {
							// For 6111 and 6110 the caller is told to query the earlier order
							// instead of receiving a failure.
							WeixinPayHandler.mCallback.onQueryPrev(response.getOrderID(), orderBean.getPayChannel(), 
									response.getRetCode(), response.getErrorMsg());
							
							activity.finish();
						} else {
							String msg = "";
							Logger.error(msg);
							WeixinPayHandler.mCallback.onOrderFail(orderId, response.getRetCode(), response.getErrorMsg(), response.getPayInfo());
							activity.finish();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.error("code :" + requestCode);
		// OnorderSuccess runs for every returned result, whatever the request code; success is
		// reported only for the wap request code while payInProgress is still true.
		WeixinPayHandler.mCallback.OnorderSuccess();
		if (requestCode == REQUEST_CODE_WAP_PAY) {
			if (this.payInProgress) {
				WeixinPayHandler.mCallback.onPaySuccess(orderId);
				finish();
			}
		}
	}

	public void finishActivity() {
		// Reports code 600 with no pay info, along with whatever orderId has been set, which stays
		// empty if the server sent none.
		WeixinPayHandler.mCallback.onOrderFail(orderId, 600, "支付通道维护中，请使用其他方式支付",
				null);
		this.finish();
	}
}
