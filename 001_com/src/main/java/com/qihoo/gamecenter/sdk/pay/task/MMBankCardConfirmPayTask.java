/*
 * Confirms a bank-card payment for an order. buildPostParams takes the user id, access token and
 * pay password from the Intent given at construction, and the order id plus two optional codes
 * from the call parameters. It adds the session's two cookies and signs everything with the app
 * secret. It then always encrypts the result into the k and d fields. parseContent turns the JSON
 * reply into a ConfirmPayResult holding the error code, message and order id.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.rsa.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 用于一键支付确认支付
 */
public class MMBankCardConfirmPayTask extends HttpAsyncTask
{
	/**
	 * Holds the caller's request extras; when it is null, buildPostParams returns null.
	 */
	private Intent intent;

	public MMBankCardConfirmPayTask( Context context, Intent in, ResultCallback callback )
	{
		super( context, callback, true );
		this.intent = in;
	}

	@Override
	protected String buildUrl( Context context, String... params )
	{
		return null;
	}

	@Override
	protected String getPostUrl()
	{
		return "https://mgame.360.cn/bankpay/confirmpay.json";
	}

	@Override
	protected Map buildPostParams( Context context, String... params )
	{
		if ( this.intent == null )
		{
			PayLogger.info( "MMBankCardConfirmPayTask", "Intent is null!" );
			return null;
		}
		// Too few parameters throws an exception rather than returning null, so callers must pass
		// three values, though the second and third may be empty.
		if ( params == null || params.length < 3 )
		{
			throw new IllegalArgumentException( "@ConfirmPayTask: params is null or length illegal!" );
		}
		String qihooId = intent.getStringExtra( "qihoo_user_id" );
		if ( TextUtils.isEmpty( qihooId ) )
		{
			PayLogger.info( "MMBankCardConfirmPayTask", "Qid is null!" );
			return null;
		}

		String accessToken = intent.getStringExtra( "access_token" );
		if ( TextUtils.isEmpty( accessToken ) )
		{
			PayLogger.info( "MMBankCardConfirmPayTask", "Access token is null!" );
			return null;
		}

		// An empty order id is only logged; the request is still built with it.
		String orderId = getParam( 0, params );
		if ( TextUtils.isEmpty( orderId ) )
		{
			PayLogger.info( "MMBankCardConfirmPayTask", "Order Id is null!" );
		}

		String createTime = getParam( 1, params );
		String status = getParam( 2, params );

		String password = this.intent.getStringExtra( "pay_pwd" );
		PayLogger.info( "MMBankCardConfirmPayTask", "confirm pwd:******" );
		String qcookie = "";
		String tcookie = "";
		// Each cookie string has its first two characters dropped, and an empty one is sent as an
		// empty string.
		String[] qtcookies = UserSession.getQtCookies();
		if ( !TextUtils.isEmpty( qtcookies[0] ) )
		{
			qcookie = qtcookies[0].substring( 2 );
		}
		if ( !TextUtils.isEmpty( qtcookies[1] ) )
		{
			tcookie = qtcookies[1].substring( 2 );
		}

		// 设置提交参数
		TreeMap<String, String> mParams = new TreeMap<String, String>();
		mParams.put( "user_id", qihooId );
		mParams.put( "access_token", accessToken );
		mParams.put( "order_id", orderId );
		mParams.put( "app_key", DisplayUtil.getAppKey(context) );
		mParams.put( "yaphonepwd", password );
		mParams.put( "qcookie", qcookie );
		mParams.put( "tcookie", tcookie );
		// smscode and cardpwd are sent only when the second and third parameters are non-empty.
		if ( !TextUtils.isEmpty( createTime ) )
		{
			mParams.put( "smscode", createTime );
		}
		if ( !TextUtils.isEmpty( status ) )
		{
			mParams.put( "cardpwd", status );
		}

		// Encryption here does not depend on shouldReturnRaw. The AES key is stored in extraInfo,
		// and only k and d are returned.
		String mParamsStr = DisplayUtil.buildSignedParams( mParams, DisplayUtil.getAppSecret(context) );

		// AES秘钥
		this.extraInfo = DisplayUtil.generateAesKey();
		// 对称加密
		String d = EncryptUtil.encryptToBase64( mParamsStr, extraInfo );
		// 加密对称密钥
		String k = RsaEncryptor.getInstance().encrypt( extraInfo );
		// Post参数
		Map<String, String> namepari = new TreeMap<String, String>();
		namepari.put( "k", k );
		namepari.put( "d", d );
		PayLogger.debug( "MMBankCardConfirmPayTask", this.getPostUrl(), "?k=", k, "&d=", d );
		return namepari;
	}

	public static class ConfirmPayResult
	{
		private int errorCode = -1;
		private String error;
        private String orderId;

		public boolean isSuccess()
		{
			return errorCode == 0;
		}

		public String getError()
		{
			return error;
		}

        public String getOrderId()
        {
            return orderId;
        }
		
		public boolean isOrderBlocked()
		{
			// Either of these two error codes reports the order as blocked, independently of
			// isSuccess.
			return errorCode == 600116 || errorCode == 600122;
		}
	}

	protected ConfirmPayResult parseResult( JSONObject json )
	{
		if ( json != null )
		{
			ConfirmPayResult res = new ConfirmPayResult();
			// A missing error_code yields -1, a failure. error and order_id are read whatever the
			// code.
			res.errorCode = json.optInt( "error_code", -1 );
			res.error = json.optString( "error" );
			res.orderId = json.optString( "order_id" );
			return res;
		}
		return null;
	}

	@Override
	protected Object parseContent( JSONObject json )
	{
		return parseResult( json );
	}

}
