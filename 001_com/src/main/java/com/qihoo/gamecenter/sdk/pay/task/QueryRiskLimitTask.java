/*
 * Queries the user's risk-limit settings. buildParams needs a user id and access token as the
 * first two parameters, takes a mobile-password flag as the third, and adds the session cookies.
 * It signs the sorted fields, then, since shouldReturnRaw returns true, replaces them with the
 * AES-encrypted d and the RSA-encrypted key k. parseResult builds a RiskLimitResult whose limit
 * fields are filled only when error_code is 0.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.rsa.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询风险限额信息
 */
public class QueryRiskLimitTask extends HttpAsyncTask
{
	public QueryRiskLimitTask( Context context, ResultCallback callback )
	{
		super( context, callback, true );
	}

	@Override
	protected String buildUrl( Context context, String... params )
	{
		return null;
	}

	@Override
	protected String getPostUrl()
	{
		return "https://mgame.360.cn/bankpay/query_limit.json";
	}
	
	@Override
	protected boolean shouldReturnRaw()
	{
		// True sends buildParams down its encryption branch.
		return true;
	}

	@Override
	protected Map buildPostParams( Context context, String... params )
	{
		return buildParams( context, params );
	}

	private Map buildParams( Context context, String... params )
	{
		String qihooId = getParam( 0, params );
		if ( TextUtils.isEmpty( qihooId ) )
		{
			PayLogger.info( "MMQueryRiskLimitTask", "MMQueryRiskLimitTask: qihooId is null!" );
			return null;
		}

		String accessToken = getParam( 1, params );
		if ( TextUtils.isEmpty( accessToken ) )
		{
			PayLogger.info( "MMQueryRiskLimitTask", "MMQueryRiskLimitTask: access token is null!" );
			return null;
		}
		
		// An empty flag is only logged; it is still put into the map as given.
		String hasMobilePwd = getParam( 2, params );
		if ( TextUtils.isEmpty( hasMobilePwd ) )
		{
			PayLogger.info( "MMQueryRiskLimitTask", "MMQueryRiskLimitTask: hasMobilePwd is null!" );
		}

		String qCookie = "";
		String tCookie = "";
		String[] qtCookies = UserSession.getQtCookies();
		// Without session cookies no map is built and null is returned. Otherwise each cookie
		// loses its first two characters, or stays empty.
		if ( null == qtCookies )
		{
			PayLogger.info( "MMQueryRiskLimitTask", "MMQueryRiskLimitTask: qtCookies is null!" );
			return null;
		}
		if ( !TextUtils.isEmpty( qtCookies[0] ) )
		{
			qCookie = qtCookies[0].substring( 2 );
		}
		if ( !TextUtils.isEmpty( qtCookies[1] ) )
		{
			tCookie = qtCookies[1].substring( 2 );
		}

		// 设置提交参数
		TreeMap<String, String> mParams = new TreeMap<String, String>();
		mParams.put( "user_id", qihooId );
		mParams.put( "app_key", DisplayUtil.getAppKey(context) );
		mParams.put( "access_token", accessToken );
		mParams.put( "qcookie", qCookie );
		mParams.put( "tcookie", tCookie );
		mParams.put( "has_mobilepwd", hasMobilePwd );
		// Sorted keys give the signed string a fixed order: access_token, app_key, has_mobilepwd,
		// qcookie, tcookie, user_id.
		String mParamsStr = DisplayUtil.buildSignedParams( mParams, DisplayUtil.getAppSecret(context) );
		PayLogger.debug( "MMQueryRiskLimitTask", "params=", mParamsStr );
		if ( shouldReturnRaw() )
		{
			// AES秘钥
			this.extraInfo = DisplayUtil.generateAesKey();
			// 对称加密
			String d = EncryptUtil.encryptToBase64( mParamsStr, extraInfo );
			// 加密对称密钥
			String k = RsaEncryptor.getInstance().encrypt( extraInfo );
			// Post参数
			mParams = new TreeMap<String, String>();
			mParams.put( "k", k );
			mParams.put( "d", d );
			PayLogger.debug( "MMQueryRiskLimitTask", this.getPostUrl(), "?k=", k, "&d=", d );
		}
		return mParams;
	}

	/**
	 * @Description 解析结果
	 */
	protected RiskLimitResult parseResult( JSONObject json )
	{
		if ( json != null )
		{
			RiskLimitResult res = new RiskLimitResult();
			res.errorCode = json.optInt( "error_code", -1 );
			res.errorMsg = json.optString( "error" );
			if ( TextUtils.isEmpty( res.errorMsg ) )
			{
				res.errorMsg = json.optString( "error_msg" );
			}
			if( res.isSuccess() )
			{
				// Absent fields take defaults: pin_amount becomes 20000, and limit_switch becomes
				// 0, so the switch reads off.
				res.pinAmount = json.optLong( "pin_amount", 20000L);
				res.limitSwitch = json.optInt( "limit_switch", 0);
				res.hasMobilePwd = json.optString( "has_mobilepwd");
				// Without valid_amounts the array stays null. Each entry that is not a number
				// becomes -1, so [100, "x"] gives {100, -1}.
				JSONArray nodes = json.optJSONArray( "valid_amounts" );
				if( nodes != null )
				{
					int length = nodes.length();
					res.validAmounts = new long[length];
					for( int i = 0; i < length; i++)
					{
						res.validAmounts[i] = nodes.optLong( i, -1L );
					}
				}
			}
			return res;
		}
		return null;
	}

	/**
	 * 风险限额查询结果
	 */
	public static class RiskLimitResult
	{
		private int errorCode = -1;
		private String errorMsg; // 错误提示
		/**
		 * pinAmount, limitSwitch, hasMobilePwd and validAmounts are set only for a successful
		 * reply. Otherwise they keep their defaults of 0, 0, null and null.
		 */
		private long pinAmount;
		private int limitSwitch;
		private String hasMobilePwd;
		private long validAmounts[];
		
		/**
		 * 返回pin_amount额度
		 */
		public long getPinAmount()
		{
			return pinAmount;
		}
		
		/**
		 * 风险限额开关是否打开
		 */
		public boolean isLimitSwitchOn()
		{
			// Only the value 1 counts as on; 0 or any other number is off.
			return limitSwitch == 1;
		}
		
		/**
		 * 是否设置过手机密码
		 */
		public boolean isMobilePwdSet()
		{
			// True only for the exact string "1".
			return hasMobilePwd.equals("1");
		}
		
		/**
		 * 额度有效列表
		 */
		public long[] getValidAmounts()
		{
			return validAmounts;
		}
		
		/**
		 * 判断返回结果是否正确
		 * 
		 * @return true success false failed
		 */
		public boolean isSuccess()
		{
			return errorCode == 0;
		}

	}

	@Override
	protected Object parseContent( JSONObject json )
	{
		return parseResult( json );
	}

}
