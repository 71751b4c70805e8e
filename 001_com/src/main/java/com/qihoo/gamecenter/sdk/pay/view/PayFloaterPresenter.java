/*
 * Runs a payment floater. It lazily builds the main pay view and a quick-pay response view, takes
 * user actions through onAction, and starts either a recharge order followed by an order pay, or a
 * direct order pay through PayDelegate. Every outcome (delegate callback, order-status query or
 * activity result) goes through handlePayResponse, which sets resultCode and picks the next
 * screen: password prompt, SMS verify, confirm, success layout or error response. The paths share
 * isPaying, pendingRunnable, orderId and payResult, and most branches assume getPayView has
 * already created payView. notifyCallback hands resultCode to the hosting activity when the
 * floater closes.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayStatus;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.data.BankCardManager;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderInfo;
import com.qihoo.gamecenter.sdk.pay.task.RechargeQcoinOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.SmsVerifyTask;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayRecordStore;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeLoader;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

public class PayFloaterPresenter implements PayActionListener {
	private Activity activity;
	private PayView payView;
	private PayFloatResponse quickPayView;
	private PayType payInfo;
	/**
	 * Held here so that a payView built later by getPayView still receives the list.
	 */
	private ArrayList payMethods;
	private String orderId;
	private Intent payIntent;
	/**
	 * Copied into each view only when that view is created, so a later setPayMode does not reach
	 * views that already exist.
	 */
	private int payMode;
	private int floaterWidthPx;
	private boolean isFullScreen;
	/**
	 * Set by startOrderPay as payView.getAmount() divided by 100 in integer arithmetic, so 1999
	 * becomes 19.
	 */
	private long amountYuan;
	private PaySuccessLayoutView successLayout;
	@SuppressWarnings("unused")
	private int errorCode;
	/**
	 * Stored by action 65315 and passed into buildPayParams on the next order pay.
	 */
	private String sessionTag;
	private Handler mainHandler;
	/**
	 * Becomes true once a recharge order is created, so a later pay action (65291) skips creating
	 * another recharge order and pays the order directly.
	 */
	private boolean isPaying = false;
	protected PayActionListener payCallback;
	/**
	 * Starts at -1 and is set by handlePayResponse: 0 for SUCCESS, -2 for ONGOING, 4010201 for
	 * TOKEN_INVALID and 1 for any other status.
	 */
	private int resultCode;
	/**
	 * Non-null only while a recharge order is being created, which blocks a second concurrent
	 * creation.
	 */
	private RechargeQcoinOrderTask verifyPwdTask;
	/**
	 * Last UI step posted to the main thread; a LOCERROR response re-runs it to put that step back
	 * on screen.
	 */
	private Runnable pendingRunnable;
	/**
	 * Extra order data from the delegate or the status query; while it is null, a SUCCESS with an
	 * empty bank code triggers an order-status query instead of the success screen.
	 */
	private PayOrderInfo.PayOrderExtra payResult;

	public PayFloaterPresenter(Activity activity, Intent intent,
			PayType payType, boolean isFullScreen) {
		initContext(activity, intent);
		setPayInfo(payType);
		// Runnables posted from pay callbacks go through this handler, so they run on the UI
		// thread.
		this.mainHandler = new Handler(activity.getMainLooper());
		this.isFullScreen = isFullScreen;
	}

	public void setPayInfo(PayType payInfo2) {
		// A new pay type clears any earlier outcome back to -1.
		this.resultCode = -1;
		this.payInfo = payInfo2;
	}

	private void initContext(Activity activity, Intent intent) {
		this.payIntent = intent;
		this.activity = activity;
		this.floaterWidthPx = DisplayUtil.dipToPx(this.activity, 320.0F);
	}

	public void setPayMode(int mode) {
		this.payMode = mode;
	}

	public final View getPayView() {
		// Builds the view only once, and later calls return the same view; methods, full-screen
		// flag and mode are set before initViews.
		if (this.payView == null) {
			this.payView = new PayView(this.activity, this.payIntent,
					this.payInfo);
			this.payView.setPayMethods(this.payMethods);
			this.payView.setFullScreen(this.isFullScreen);
			this.payView.setPayMode(this.payMode);
			this.payView.initViews();
			this.payView.setTouchOutsideCancel(false);
			this.payView.setShowHeader(true);
			this.payView.setShowFooter(false);
			this.payView.setPayAction(this);
		}
		return this.payView.getView();
	}

	private final void ensureQuickPayView() {
		// Created once and reused, but shown again on every call.
		if (this.quickPayView == null) {
			this.quickPayView = new PayFloatResponse(this.activity,
					this.payIntent, "BANK_QUICKPAY");
			this.quickPayView.setPayMode(this.payMode);
			this.quickPayView.setShowTitle(false);
			this.quickPayView.setShowBack(false);
			this.quickPayView.setTouchOutsideCancel(true);
			this.quickPayView.setShowFooter(false);
			this.quickPayView.setPayAction(this);
		}
		this.quickPayView.show(-2, -2);
	}

	public void setPayMethods(ArrayList arraylist) {
		this.payMethods = arraylist;
		if (this.payView != null)
			this.payView.setPayMethods(arraylist);
	}

	@SuppressWarnings("static-access")
	private final void showPaySuccess(PayOrderInfo.PayOrderExtra extra,
			boolean printPdcsId, String commitOrderId) {
		// When a temporary order exists, its fields are merged into payIntent so the success
		// layout can read them.
		PayOrderTemporary order = PayOrderTemporary.PayOrderTemporaryBuilder.getCurrent();
		if (order != null) {
			PayLogger.log("PayFloater",
					"PayCenter_ShowPaysuccess:go in recharge");
			Bundle bundle = this.buildPaySuccessBundle(order);
			this.payIntent.putExtras(bundle);
		}
		if (this.successLayout == null) {
			this.successLayout = new PaySuccessLayoutView(this.activity,
					this.payIntent, this.payInfo);
			this.successLayout.setMode(this.payMode);
		}
		this.payIntent.putExtra("commitorderid", commitOrderId);
		this.successLayout.setChangeUi(this.payIntent, this.payInfo);
		// The third argument to setContentInfo is the negation of printPdcsId.
		if (printPdcsId) {
			this.successLayout.setContentInfo(extra, order != null, false);
		} else {
			this.successLayout.setContentInfo(extra, order != null, true);
		}
		this.successLayout
				.setOnPayListener(new PayActionListener() {
					@Override
					public void onAction(int actionCode, View view, Object... args) {
						// The success layout reports an order id in args[0], and it replaces
						// orderId so a later activity result can query it.
						PayFloaterPresenter.this.orderId = (String) args[0];
					}
				});
		// Replaces the whole activity content with the success layout.
		this.activity.setContentView(this.successLayout);
	}

	@SuppressWarnings("static-access")
	protected Bundle buildPaySuccessBundle(
			PayOrderTemporary order) {
		Bundle bundle = new Bundle();
		// Copies the temporary order into a fresh Bundle, with isRecharge always forced to false.
		bundle.putInt("function_code", 1025);
		bundle.putBoolean("isRecharge", false);
		bundle.putBoolean("screen_orientation", order.isScreenOrientation());
		bundle.putString("access_token", order.getAccessToken());
		bundle.putString("", order.getAccountValue());
		bundle.putString("amount", order.getAmount());
		bundle.putString("coupon_amount", order.getCouponAmount());
		bundle.putString("coupon_id", order.getCouponId());
		bundle.putString("rate", order.getRate());
		bundle.putString("product_name", order.getProductName());
		bundle.putString("product_id", order.getProductId());
		bundle.putString("notify_uri", order.getNotifyUri());
		bundle.putString("app_name", order.getAppName());
		bundle.putString("app_user_name", order.getAppUserName());
		bundle.putString("app_user_id", order.getAppUserId());
		bundle.putString("", order.getAppExt1());
		bundle.putString("", order.getAppExt2());
		bundle.putString("app_order_id", order.getAppOrderId());
		return bundle;
	}

	public final void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the given view, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void handlePayResponse(final PayStatus status, final String message, final String detail) {
		PayLogger.log("@PayFloater", "handlePayResponse --> Result=> ", status, " | ", message, " | ", detail);
		// The status is mapped to resultCode first; notifyCallback later reports that code.
		if (status == PayStatus.SUCCESS) {
			resultCode = 0;
		} else if (status == PayStatus.ONGOING) {
			resultCode = -2;
		} else if (status == PayStatus.TOKEN_INVALID) {
			resultCode = 4010201;
		} else {
			resultCode = 1;
		}
		// On a local error, re-running pendingRunnable brings back the last prompt; when there is
		// none, the pay button is enabled again.
		if (PayStatus.LOCERROR == status) {
			isPaying = false;
			if (pendingRunnable != null) {
				pendingRunnable.run();
			} else if (payView != null) {
				payView.setPayEnabled(true);
			}
			QHStatDo.event("360sdk_payfloater_pay_fail",
					SdkConfig.buildReasonMap(message + "" + detail));
		}

		// An ONGOING status with an empty message is shown as an error response and ends here,
		// before the later ONGOING branch.
		if (PayStatus.ONGOING == status && TextUtils.isEmpty(message)) {
			isPaying = false;
			if (PayStatus.TOKEN_INVALID == status) {
			}
			pendingRunnable = null;
			payView.setOrderId("");
			payView.setPayEnabled(false);
			ensureQuickPayView();
			String errmsg = TextUtils.isEmpty(detail) ? "" : detail;
			quickPayView.showResponse(1, "", errmsg, null);
			return;
		}

		if (PayStatus.PWD_AND_SMS_NEEDED == status) {
			payView.setOrderId(message);
			// The extras hold strings; Integer.valueOf throws NumberFormatException if smscodelen
			// or interval is missing or not numeric.
			final boolean hasSendSms = Boolean.valueOf((String)status.extras.get("has_send_sms"));
			final int smsCodeLen = Integer.valueOf((String) status.extras.get("smscodelen")); // 短信验证码长度
			final int interval = Integer.valueOf((String) status.extras.get("interval"));
			payView.requestPayPwd(new PayActionListener() {
				@Override
				public void onAction(int actionCode, View view, Object... args) {
					Boolean retry = (Boolean) DisplayUtil.getArrayElement(0, args, Boolean.class);
					// A retry closes the password prompt and then replays this same response,
					// which restarts the prompt.
					if (retry != null && retry) {
						payView.dismiss(true, new Runnable() {
							@Override
							public void run() {
								handlePayResponse(status, message, detail);
							}
						});
					} else {
						// Starts the SMS code timer before posting the verify screen, so the
						// countdown runs before the screen is shown.
						SmsVerifyTask.SmsCodeTimer.start(message, interval, detail);
						pendingRunnable = new Runnable() {
							@Override
							public void run() {
								payView.showSmsVerify(detail, !hasSendSms, smsCodeLen);
							}
						};
						mainHandler.post(pendingRunnable);
					}
				}
			});
		} else if (PayStatus.PAY_PWD_NEEDED == status) {
			payView.setOrderId(message);
			// Stored as well as posted, so a LOCERROR can show the password prompt again.
			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					payView.requestPayPwd(new PayActionListener() {
						@Override
						public void onAction(int actionCode, View view, Object... args) {
							Boolean retry = (Boolean) DisplayUtil.getArrayElement(0, args, Boolean.class);
							if (retry != null && retry) {// 重试
								payView.dismiss(true, new Runnable() {
									@Override
									public void run() {
										handlePayResponse(status, message, detail);
									}
								});
							} else {
								payView.showConfirm();
							}
						}
					});
				}
			};
			mainHandler.post(pendingRunnable);
		} else if (PayStatus.CONFIRM_NEEDED == status) {
			// The confirm step is not stored in pendingRunnable, so a LOCERROR after it re-enables
			// the pay button instead.
			payView.setOrderId(message);
			payView.showConfirm();
		} else if (PayStatus.VERIFY_NEEDED == status) {
			payView.setOrderId(message);
			final int smsCodeLen = Integer.valueOf((String) status.extras.get("smscodelen")); // 短信验证码长度
			final boolean hasSendSms = Boolean.valueOf((String) status.extras.get("has_send_sms"));
			final int interval = Integer.valueOf((String) status.extras.get("interval"));
			SmsVerifyTask.SmsCodeTimer.start(message, interval, detail);
			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					payView.showSmsVerify(detail, !hasSendSms, smsCodeLen);
				}
			};
			mainHandler.post(pendingRunnable);
		} else if (PayStatus.VERIFY_DEATH == status || PayStatus.VERIFY_INCORRECT == status) {// 验证码过期或者验证码错误
			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					// An expired or wrong code shows the verify screen again with the send flag
					// false and length -1.
					payView.showSmsVerify(detail, false, -1);
				}
			};
			mainHandler.post(pendingRunnable);
		} else if (PayStatus.SUCCESS == status || PayStatus.ONGOING == status) {
			QHStatDo.event("360sdk_payfloater_pay_success",
					SdkConfig.getPayStats(activity));
			isPaying = false;
			pendingRunnable = null;
			payView.setOrderId("");
			// The query callback calls this method again with its own status and payResult,
			// passing orderId as the message.
			if (PayStatus.SUCCESS == status && "".equalsIgnoreCase(payInfo.getBankCode()) && payResult == null) {// 返回成功时需要查询订单状态
				queryOrderStatus(message);
				return;
			} else if (PayStatus.ONGOING == status && "".equalsIgnoreCase(payInfo.getBankCode()) && payResult == null) {// 返回状态为正在充值时先把订单号存下来
				// Kept so that onActivityResultHandle (request 2, resultCode 100) can query this
				// order later.
				orderId = message;
				return;
			}
			if (PayStatus.SUCCESS == status) {
				showPaySuccess(payResult, true, message);
			} else {
				showPaySuccess(payResult, false, message);
			}
			// Saves the amount only after the success layout is shown; the query and store-orderId
			// paths return before this line.
			PayRecordStore.saveLastAmount(activity, String.valueOf(payView.getAmount()));
		} else if (PayStatus.ORDER_FAILURE == status) {
			isPaying = false;
			// An empty detail falls back to the built-in order-failure text for both the toast and
			// the stat event.
			String errorMessage = TextUtils.isEmpty(detail) ? "下单失败，请稍后重试~" : detail;
			ToastUtil.showWithGravity(activity, TextUtils.isEmpty(detail) ? "下单失败，请稍后重试~"
					: detail, 0, 80);
			payView.setPayEnabled(true);
			QHStatDo.event("360sdk_payfloater_pay_fail",
					SdkConfig.buildReasonMap(message + "" + errorMessage));
		} else {
			isPaying = false;
			if (PayStatus.TOKEN_INVALID == status) {
			}
			String errmsg = detail;
			// Offline clears errmsg, but the error text below still falls back to detail, so error
			// is detail when that is non-empty and otherwise empty.
			if (!ConnectionTools.isNetworkAvailable(activity)) {
				errmsg = "";
			}
			pendingRunnable = null;
			payView.setOrderId("");
			payView.setPayEnabled(false);
			ensureQuickPayView();
			String error = TextUtils.isEmpty(errmsg) ? TextUtils.isEmpty(detail) ? ""
					: detail
					: errmsg;
			// The pay button stays disabled while the error response is showing.
			quickPayView.showResponse(1, "", error, payResult);
			QHStatDo.event("360sdk_payfloater_pay_fail",
					SdkConfig.buildReasonMap(message + "" + error));
		}
	}

	public void notifyCallback() {
		((ActivityControlHost) activity).execCallback(PayActionLauncher
				.buildResult(resultCode));
	}

	private void startRechargePay(final Object... args) {
		// Offline goes through LOCERROR, which restores the pending step or re-enables the pay
		// button.
		if (!ConnectionTools.isNetworkAvailable(activity)) {
			ToastUtil.show(activity, "网络环境不通");
			handlePayResponse(PayStatus.LOCERROR, "", "网络环境不通");
			return;
		}
		if (verifyPwdTask != null)
			return;
		verifyPwdTask = new RechargeQcoinOrderTask(activity, this.payIntent);
		verifyPwdTask.setCallback(new PayActionListener() {
			@Override
			public void onAction(int resultCode, View view, Object... obj) {
				// Result 65313 means the order was created: its id is stored as app_order_id
				// before the order pay reads payIntent, and the pay-password switch is saved as 1.
				if (resultCode == 65313) {
					isPaying = true;
					String orderId = (String) obj[0];
					payIntent.putExtra("app_order_id", orderId);
					startOrderPay(args);
					PayPasswordSettings.setPwdSwitch(1);
					PreferenceUtil.putInt(activity, "pay_pwd_switch", 1);
				} else {
					isPaying = false;
					handlePayResponse(PayStatus.FAILURE, null, "");
				}
				// Cleared after either result, so a later pay action can create a new recharge
				// order.
				verifyPwdTask = null;
			}
		});
		verifyPwdTask.createOrder();
	}

	private void startOrderPay(Object... args) {
		// The bind-card id comes from args[0] here, while onAction picks the pay type from
		// args[1].
		String bindCardId = (String) DisplayUtil.getArrayElement(0, args, String.class);
		amountYuan = payView.getAmount() / 100L;
		PayDelegate.INSTANCE.delegatePay(activity, this.payIntent, this.payInfo,
				payView.buildPayParams(bindCardId, sessionTag),
				new PayDelegate.PayListener() {
					@Override
					public void onPayStart() {
						// The loading dialog opened here is hidden by whichever result callback
						// arrives.
						LoadingDialog.INSTANCE.show(activity,
								StringResolver.getString(StringKey.pay_on_going));
					}

					@Override
					public void onPayResult(PayStatus status, String message, String detail) {
						LoadingDialog.INSTANCE.hide();
						PayFloaterPresenter.this.handlePayResponse(status, message, detail);
					}

					@Override
					public void onPayResultWithData(PayStatus status, String message, String detail, PayOrderInfo.PayOrderExtra payres) {
						LoadingDialog.INSTANCE.hide();
						// payResult is set before handlePayResponse, so a SUCCESS with an empty
						// bank code goes straight to the success screen instead of querying.
						payResult = payres;
						handlePayResponse(status, message, detail);
					}

				}, bindCardId);
	}

	@Override
	public void onAction(int actionCode, View view, Object... args) {
		switch (actionCode) {
		case 65315:
			// Error info is stored for the next order pay and shown on the pay view.
			int errorCode = (Integer) DisplayUtil.getArrayElement(0, args, Integer.class);
			String sessionTag = (String) DisplayUtil.getArrayElement(1, args, String.class);
			this.errorCode = errorCode;
			this.sessionTag = sessionTag;
			payView.updateErrorInfo(errorCode, sessionTag);
			break;
		case 65291:
			if (view != null) {
				hideKeyboard(view);
			}
			String bindCardId = (String) DisplayUtil.getArrayElement(1, args, String.class);
			// The pay type is re-selected before paying so the delegate uses the chosen method.
			selectPayInfo(bindCardId);
			payView.setProcessing(false);
			// A recharge intent creates the recharge order first, unless a recharge pay is already
			// under way.
			if (payIntent.getBooleanExtra("isRecharge", false)
					&& !isPaying) {
				startRechargePay(args);
			} else {
				startOrderPay(args);
			}
			break;
		case 65294:
			Boolean uext = (Boolean) DisplayUtil.getArrayElement(0, args, Boolean.class);
			// Add-card page style is 2 when args[0] is true, otherwise 0.
			int addCardPageStyle = (uext != null && uext.booleanValue()) ? 2 : 0;
			PayActionLauncher.launchAddCard(activity, payIntent,
					String.valueOf(addCardPageStyle));
			break;
		case 65285:
			if (payView != null)
				payView.setProcessing(false);
			if (quickPayView != null)
				quickPayView.setProcessing(false);
			if (UserSession.isLoggedIn()) {
			} else {
				if (resultCode != 0 && (resultCode == -2)) {
				}
			}
			Boolean showPaychenll = (Boolean) DisplayUtil.getArrayElement(0, args, Boolean.class);
			// With args[0] true only the pay view is dismissed; otherwise the temporary order is
			// cleared, resultCode is reported and the activity finishes.
			if (showPaychenll != null && showPaychenll) {
				this.payView.dismiss(false, null);
			} else {
				if (PayOrderTemporary.PayOrderTemporaryBuilder.getCurrent() != null) {
					PayOrderTemporary.PayOrderTemporaryBuilder.clear();
				}
				notifyCallback();
				activity.finish();
			}
			break;
		case 65286:
			if (payView != null)
				payView.setProcessing(false);
			if (quickPayView != null)
				quickPayView.setProcessing(false);
			if (payCallback != null) {
				// Result data is read from payView before the reference is dropped; the next
				// getPayView builds a new view.
				payCallback.onAction(65286, null, payView.getResultData());
			}
			if (payView != null)
				payView = null;
			break;
		}
	}

	public void onActivityResultHandle(int requestCode, int resultCode,
			Intent intent) {
		PayDelegate.PayStatus status = null;
		String msg = "";
		switch (requestCode) {
		case 2:
			// A null intent counts as pay_state 0, which changes neither password switch.
			int errCode = intent != null ? intent.getIntExtra("pay_state", 0) : 0;
			PayLogger.log("PayFloater", "360bi success pwd_code:" + errCode);
			if (errCode == 700) {
				PayPasswordSettings.setPwdSwitch(1);
			} else if (errCode == 800) {
				PayPasswordSettings.setPwdSwitch(0);
			}
			if (resultCode == 100) {
				msg = "";
				status = PayDelegate.PayStatus.SUCCESS;
				QHStatDo.event("360sdk_360bi_pay_success",
					SdkConfig.getPayStats(activity));
				// When an ONGOING response saved an order id, success is confirmed by querying
				// that order instead of by a direct success.
				if (!TextUtils.isEmpty(orderId)) {
					queryOrderStatus(orderId);
					return;
				}
			} else {
				// canRetry always returns true, so the retry-for-recharge-order text is always the
				// one chosen.
				msg = canRetry() ? StringResolver.getString(StringKey.retry_for_recharge_order)
						: StringResolver.getString(StringKey.retry_for_recharge);
				status = PayDelegate.PayStatus.FAILURE;
				QHStatDo.event("",
					SdkConfig.buildReasonMap(msg));
			}
			LoadingDialog.INSTANCE.hide();
			handlePayResponse(status, "", msg);
			break;
		case 1048577:
			// For this request, only resultCode 1 counts as success.
			if (resultCode == 1) {
				msg = "";
				status = PayDelegate.PayStatus.SUCCESS;
			} else {
				status = PayDelegate.PayStatus.FAILURE;
				msg = canRetry() ? StringResolver.getString(StringKey.retry_for_recharge_order)
						: StringResolver.getString(StringKey.retry_for_recharge);
			}
			LoadingDialog.INSTANCE.hide();
			handlePayResponse(status, "", msg);
			break;
		case 108:// 红包列表返回，更改价格
			// Applies the returned coupon and recomputes the price, only when both the view and
			// the intent exist.
			if (payView != null && intent != null) {
				String couponid = intent.getStringExtra("coupon_id");
				String amount = intent.getStringExtra("coupon_amount");
				String limitcouponamount = intent.getStringExtra("coupon_limit");
				payView.setCoupon(couponid, amount, limitcouponamount);
				payView.refreshPrice();
			}
			break;
		default:
			break;
		}
	}

	private void queryOrderStatus(final String orderId) {
		LoadingDialog.INSTANCE.show(activity, "");
		BankCardManager.queryPayResult(activity, UserSession.getUserId(), orderId, payIntent.getStringExtra("access_token"),
					new BankCardManager.PayResultCallback() {
				@Override
				public void onPayResult(int resultCode,
						String message, PayOrderInfo.PayOrderExtra payres) {
					LoadingDialog.INSTANCE.hide();
					PayStatus status;
					// Query codes: 1 maps to FAILURE, 0 to SUCCESS, 2 to ONGOING, and any other
					// value to LOCERROR.
					if (resultCode == 1) {
						status = PayStatus.FAILURE;
					} else if (resultCode == 0) {
						status = PayStatus.SUCCESS;
					} else if (resultCode == 2) {
						status = PayStatus.ONGOING;
					} else {
						status = PayStatus.LOCERROR;
					}
					// payResult is stored before re-entry so a non-null result skips a second
					// query.
					PayFloaterPresenter.this.payResult = payres;
					handlePayResponse(status, orderId, message);
				}
			});
	}

	public void dismissPay() {
		// An open success layout is closed through its own click handler in preference to the pay
		// view.
		if (successLayout != null) {
			successLayout.handleClick(null);
		} else if (payView != null) {
			payView.dismiss(false, null);
		}
	}

	protected final boolean canRetry() {
		return true;
	}

	public void setPayCallback(PayActionListener l) {
		payCallback = l;
	}

	/**
	 * 重新选择需要支付的类型
	 * @param bankCode 需要支付类型的code
	 */
	private void selectPayInfo(String bankCode) {
		// Reloads the pay types and keeps the last match on bank code; no match leaves payInfo
		// unchanged, and bankCode must be non-null.
		List<PayType> methods = PayTypeLoader.loadPayTypes(activity, this.payIntent);
		for (PayType pType : methods) {
			if (bankCode.equalsIgnoreCase(pType.getBankCode())) {
				payInfo = pType;
			}
		}
	}

	public void dismissPayView() {
		if (payView != null) {
			payView.hide();
		}
	}
}
