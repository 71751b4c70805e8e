/*
 * Starts a recharge order through the QcoinUtil library and reports the outcome it broadcasts
 * back. createOrder reads the session cookies, and the user id, amount and notify address from the
 * Intent. It registers a non-exported-style result receiver, then calls
 * QcoinUtil.createOrderProcess with the amount converted from fen to yuan. On error 1008 the
 * receiver opens the container activity; otherwise it forwards any nonzero order state to the
 * PayActionListener. It unregisters itself after each broadcast, so setCallback must come before
 * the result arrives for failures to be reported.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.zentero.qcoinpay.QcoinUtil;

/**
 * @Description 调起Qcoin充值进程
 */
public class RechargeQcoinOrderTask 
{
	private Activity 			activity; 			//上下文
	private Intent 				intent; 			//请求参数集合
	private String 				qCookie;  			//查询参数集
	private String 				tCookie; 			//查询参数集
	private ResultReceiver 		resultReceiver; 	//用来接收充值结果的广播
	private PayActionListener callback; 			//回调接口
	
	public RechargeQcoinOrderTask(Context context, Intent in)
	{
		// The context must be an Activity. It is cast here and later used to register receivers
		// and to start activities.
		this.activity = (Activity) context;
		this.intent = in;
		QcoinUtil.setResFullPath("360sdk_res/res_424_7.dat");
	}
	
	/**
	 * @Description 读取Cookie并调起Qcoin下单流程
	 */
	public void createOrder()
	{
		String[] qtCookies = UserSession.getQtCookies(); 
		// Missing cookies stop the flow with a toast before any receiver is registered.
		if(null == qtCookies)
		{
			PayLogger.debug("GetRechargeQcoinOrderTask", "qtCookies is null");
			ToastUtil.show( activity, "信息获取失败");
			return;
		}
		// An empty cookie leaves its field null here, where the other tasks use an empty string.
		if(!TextUtils.isEmpty( qtCookies[0])) this.qCookie = qtCookies[0].substring(2);
		if(!TextUtils.isEmpty( qtCookies[1])) this.tCookie = qtCookies[1].substring(2);
		// 获取参数
		String qihoo_user_id = intent.getStringExtra( "qihoo_user_id" );
		String money = intent.getStringExtra( "amount" );
		String notifyUri = intent.getStringExtra( "app_ext_2" );
		// 注册接收结果的BroadcastReceiver
		String ACTION = "mg_is_caller";
		// The receiver is in place before the library call starts the order.
		this.registerResultReceiver(ACTION);
		//调用Qcoin库
		QcoinUtil.createOrderProcess( activity, formatAmount( money ), notifyUri, "", "",
				qihoo_user_id, qCookie , tCookie, ACTION, "正在提交支付信息，请不要退出...");
	}
	
	/**
	 * 金额格式转换
	 * 
	 * @param amount 输入金额单位分
	 * @return 金额单位元（四舍五入，最多保留两位小数）
	 */
	private String formatAmount( String amount)
	{
		// Example: if parseAmount yields 1999, rounding keeps 1999 and dividing gives "19.99". An
		// amount of 100 gives "1.0", because String.valueOf on a double keeps one decimal.
		return String.valueOf( Math.round( DisplayUtil.parseAmount(amount) ) / 100.0 );
	}
	
	/**
	 * @Description 支付回调
	 * @param callback 回调函数
	 */
	public void setCallback(PayActionListener callback)
	{
		this.callback = callback;
	}
	
	/**
	 * @Description 定义Result接收者广播
	 */
	private class ResultReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle results = intent.getExtras();
			String mPCErrorCode = results.getString( "pc_error_code" );
			String mUCErrorCode = results.getString( "uc_error_code" );
			String mErrorMsg = results.getString( "error_msg" );
			PayLogger.info("GetRechargeQcoinOrderTask", "SetResultReceiver mPCErrorCode " + mPCErrorCode);
			PayLogger.info("GetRechargeQcoinOrderTask", "SetResultReceiver mUCErrorCode " + mUCErrorCode);
			PayLogger.info("GetRechargeQcoinOrderTask", "SetResultReceiver mErrorMsg " + mErrorMsg);
			// 错误码1008：跳转至容器页面
			if( "1008".equals( mPCErrorCode ) )
			{
				Intent intent2 = new Intent();
                intent2.putExtra("action_code", 4009911);
                intent2.setFlags(536870912);
                intent2.setClassName( activity , "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity( intent2 );
                unregisterResultReceiver();
    			return;
			}
			// A state of 0 sends no callback. A state of 1100 maps to 65313, and every other
			// nonzero state maps to 65314, passed along with the trade id.
			int createOrderState = results.getInt( "create_order_state" );
			String tradeID = results.getString( "qcoin_trade_id" );// qcoin订单号
			PayLogger.debug("GetRechargeQcoinOrderTask", "createorderState:" + createOrderState);
			if( createOrderState != 0 )
			{
				int keyCode;
				if( createOrderState == 1100 )
				{
					keyCode = 65313;
				}
				else if( createOrderState == 1200 )
				{
					keyCode = 65314;
				}
				else
				{
					keyCode = 65314;
				}
				PayLogger.debug("GetRechargeQcoinOrderTask", "tradeID:" + tradeID);
				PayLogger.debug("GetRechargeQcoinOrderTask", "keyCode:" + keyCode);
				if (callback != null) {
					callback.onPayResult(keyCode, null, tradeID );
				}
			}
			//取消注册
			unregisterResultReceiver();
		}
	}
	/*
	 * 注册接收者
	 */
	private void registerResultReceiver( String action)
	{
		// A receiver already present is kept, so repeat calls do not register twice.
		if( this.resultReceiver == null )
		{
			try {
				// The filtered action is the package name followed directly by the given action,
				// with no separator.
				IntentFilter intentFilter = new IntentFilter( this.activity.getPackageName() + action);
				this.resultReceiver = new ResultReceiver();
				// On Android 13 and later the receiver is registered as not exported, so
				// broadcasts from other apps are not delivered to it.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
				{
					this.activity.registerReceiver( this.resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED );
				}
				else
				{
					this.activity.registerReceiver( this.resultReceiver, intentFilter );
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the field is cleared, so a later call can try to register again.
				this.resultReceiver = null;
			}
		}
	}
	
	/**
	 * 取消注册的接收者
	 */
	private void unregisterResultReceiver()
	{
		if(this.resultReceiver != null)
		{
			try {
				activity.unregisterReceiver(this.resultReceiver);
				// The field is cleared only after a successful unregister; if the call throws, the
				// reference stays set.
				this.resultReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
