/*
 * Queries the server for the details of one bank card the user has bound, and turns the JSON reply
 * into a CheckCardResult. buildPostParams checks the user id, access token and card number, adds
 * optional card and device info, and signs the fields with the app secret. It then encrypts the
 * signed string with a fresh AES key and RSA-encrypts that key, so only the k and d fields are
 * posted to the fixed URL. parseContent hands the reply to parseResult, which fills the card
 * fields only when error_code is 0.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.rsa.RsaEncryptor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.credit.BankCard;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查用户所绑定的某张信用卡信息用
 */
public class CheckCardNumTask extends HttpAsyncTask
{
	public CheckCardNumTask( Context context, ResultCallback callback )
	{
		super( context, callback, true );
	}

	@Override
	protected String buildUrl( Context context, String... params )
	{
		// No query URL is built; the endpoint comes only from getPostUrl.
		return null;
	}

	@Override
	protected String getPostUrl()
	{
		return "https://mgame.360.cn/bankpay/query_card_no.json";
	}
	
	@Override
	protected boolean shouldReturnRaw()
	{
		// Returning true sends checkCardNum down its encryption branch, so the posted map carries
		// only k and d.
		return true;
	}

	@Override
	protected Map buildPostParams( Context context, String... params )
	{
		return checkCardNum( context, params );
	}

	/**
	 * 查询信用卡信息
	 * 
	 * @param params
	 *            qid , access token , card num
	 */
	private Map checkCardNum( Context context, String... params )
	{
		// The required parameters are checked in order: id, then token, then card number. The
		// first empty one is logged and null is returned instead of a map.
		String qihooId = getParam( 0, params );
		if ( TextUtils.isEmpty( qihooId ) )
		{
			PayLogger.info( "MMCheckCardNumTask", "CheckCardNum: qihooId is null!" );
			return null;
		}

		String accessToken = getParam( 1, params );
		if ( TextUtils.isEmpty( accessToken ) )
		{
			PayLogger.info( "MMCheckCardNumTask", "CheckCardNum: access token is null!" );
			return null;
		}

		String number = getParam( 2, params );
		if ( TextUtils.isEmpty( number ) )
		{
			PayLogger.info( "MMCheckCardNumTask", "CheckCardNum: card number is null!" );
			return null;
		}

		// 设置提交参数
		TreeMap<String, String> mParams = new TreeMap<String, String>();
		mParams.put( "user_id", qihooId );
		mParams.put( "app_key", DisplayUtil.getAppKey( context ) );
		mParams.put( "access_token", accessToken );
		// quick_info and risk_control are added only when the helpers return non-empty text, so a
		// request may carry neither.
		String bindCardInfo = CreditUtil.buildBindCardInfo( context, null, number, null );
		if ( !TextUtils.isEmpty( bindCardInfo ) )
		{
			mParams.put( "quick_info", bindCardInfo );
		}
		String deviceInfo = CreditUtil.buildDeviceInfo( context );
		PayLogger.debug( "MMCheckCardNumTask", "riskControl=", deviceInfo );
		if ( !TextUtils.isEmpty( deviceInfo ) )
		{
			mParams.put( "risk_control", deviceInfo );
		}
		
		// The TreeMap keeps its keys sorted, so the signed string always lists the fields in
		// alphabetical order, from access_token first to user_id last.
		String mParamsStr = DisplayUtil.buildSignedParams( mParams,
				DisplayUtil.getAppSecret( context ) );
		PayLogger.debug( "MMCheckCardNumTask", "params=", mParamsStr );
		// With the override above this branch runs every time. The AES key goes into the inherited
		// extraInfo field, and its RSA-encrypted copy k is posted beside the ciphertext d. The
		// plain map is then replaced, so none of its fields are posted in clear.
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
			PayLogger.debug( "MMCheckCardNumTask", this.getPostUrl(), "?k=", k, "&d=", d );
		}
		return mParams;
	}

	/**
	 * @Description 解析结果
	 */
	protected CheckCardResult parseResult( JSONObject json )
	{
		if ( json != null )
		{
			CheckCardResult res = new CheckCardResult();
			// A missing error_code yields -1, which counts as failure. The message comes from
			// error, falling back to error_msg when error is empty.
			res.errorCode = json.optInt( "error_code", -1 );
			res.errorMsg = json.optString( "error" );
			if ( TextUtils.isEmpty( res.errorMsg ) )
			{
				res.errorMsg = json.optString( "error_msg" );
			}
			if( res.isSuccess() )
			{
				// Card details are read only on success; after a failure getCardInfo returns null.
				res.parseCardInfo( json );
			}
			return res;
		}
		return null;
	}

	/**
	 * * 查询用户已经绑定的银行卡结果 *
	 */
	public static class CheckCardResult
	{
		private int errorCode = -1;
		private String errorMsg; // 错误提示
		private BankCard cardInfo;

		public BankCard getCardInfo()
		{
			return cardInfo;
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

		public int getErrorCode()
		{
			return errorCode;
		}

		/**
		 * 如果失败，返回的错误信息
		 */
		public String getErrorMsg()
		{
			return errorMsg;
		}
		
		private boolean parseCardInfo( JSONObject json )
		{
			// cardInfo is created before the check below. A reply without cardtype or channel_type
			// therefore still leaves an empty BankCard, and the false it returns is not used by
			// parseResult.
			cardInfo = new BankCard();
			// 有效信息
			String cardType =  json.optString( "cardtype" );
			String channelType = json.optString( "channel_type" );
			if( TextUtils.isEmpty( cardType )
					|| TextUtils.isEmpty( channelType ))
			{
				return false;
			}
			cardInfo.setBank( json.optString( "bank" ) );
			cardInfo.setBankType( json.optString( "bank_type" ) );
			String card_no = json.optString( "card_no" );
			cardInfo.setCardLastNo( json.optString( "cardlastno" ) );
			cardInfo.setCardNo( card_no );
			// 没有尾号时取卡号后四位
			if( TextUtils.isEmpty( cardInfo.getCardLastNo() ) && !TextUtils.isEmpty( card_no ) )
			{
				cardInfo.setCardLastNo( card_no.substring( card_no.length() - 4 ) );
			}
			// An absent max_money becomes Long.MAX_VALUE, the largest value a long can hold.
			cardInfo.setMaxMoney( json.optLong( "max_money", Long.MAX_VALUE ) );
			cardInfo.setCardType( cardType );
			cardInfo.setChannelType( channelType );
			cardInfo.setActive( json.optInt( "active" ) );
			cardInfo.setHighRisk( json.optInt( "highrisk" ) );
			cardInfo.setSubBankCode( json.optString( "sub_bank_code" ) );
			cardInfo.setUiFields( json.optJSONArray( "ui_fields" ) );
			PayLogger.debug( "MMCheckCardNumTask", "@CheckCard: ", cardInfo.toString());
			return true;
		}
	}

	@Override
	protected Object parseContent( JSONObject json )
	{
		return parseResult( json );
	}

}
