/*
 * Fetches the signed-in user's shipping address from the server on a background thread and
 * delivers the parsed result through a callback on the thread that called fetchAddress.
 * fetchAddress builds a Handler on the calling thread, so that thread must have a Looper, as the
 * UI thread does. requestAddressJson builds and signs the request, sends it, and decrypts the
 * reply with the same per-request key. fromJson turns the reply into an AddressInfo only when
 * errno is 0. Any failure along the way reaches the callback as a null info.
 */
package com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.httpagent.HttpServerAgent;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 收货地址请求
 *
 */
public class AddressRequest {

	/**
	 * 获取地址回调
	 */
	public static interface AddressCallback{		
		/**
		 * Runs on the Handler's thread; info is null when the request, decryption or parsing
		 * failed, or when the server reported a nonzero errno.
		 */
		void onResult( AddressInfo info );
	}

	/**
	 * 地址详细信息
	 */
	public static class AddressInfo{
		
		// 收货地址
		public String address;
		
		// 收货人名称
		public String receiverName;
		
		// 收货人电话
		public String phone;
		
		/**
		 * 从JSON字符串解析
		 * @param jsonString
		 * @return 解析得到的结果或null
		 */
		public static AddressInfo fromJson( String jsonString ){
			
			// A null here usually means fetchResult returned nothing upstream.
			if( TextUtils.isEmpty( jsonString ) )
				return null;
			
			try {
				JSONObject json = new JSONObject( jsonString );
				
				// A reply without errno falls back to -1, so it is rejected the same way as any
				// nonzero code.
				int errno = json.optInt( "errno", -1 );
				
				if( 0 != errno )
					return null;
				
				// getJSONObject throws if "data" is missing or is not an object, and the catch
				// below turns that into null. The optString calls with "" defaults mean that a
				// data object lacking "phone" still yields an AddressInfo, with phone set to "".
				JSONObject data = json.getJSONObject( "data" );
				
				AddressInfo info = new AddressInfo();
				
				// 地址
				info.address = data.optString( "address", "" );
				
				// 收货人
				info.receiverName = data.optString( "name", "" );
				
				// 电话
				info.phone = data.optString( "phone", "" );
				
				return info;
				
			} catch (Throwable e) {
				SupportLogger.error( "UserAddressInfoRequest", "parse error", e.getLocalizedMessage() );
			}
			
			return null;
		}
	}
	
	/**
	 * 获取收货地址
	 * @param context
	 * @param callback
	 * @return 是否已发起请求（context为空时为false）
	 */
	public static boolean fetchAddress( final Context context , final AddressCallback callback ){
				
		// No thread is started and the callback is never called, so the caller must undo its own
		// loading state on false.
		if( null == context )
			return false;
		
		
		// Created before the worker starts so it binds to the caller's Looper, which is where
		// onResult is later posted.
		final Handler handler = new Handler();
		
		Thread thread = new Thread( new Runnable() {
			
			@Override
			public void run() {
				
				// The network call and the parse both run here, off the caller's thread.
				final String json = requestAddressJson( context );
				
				final AddressInfo info = AddressInfo.fromJson( json );
				
				// 在主线程中回调
				handler.post( new Runnable() {
					
					@Override
					public void run() {
						
						// With a null callback the request still runs and its result is dropped.
						if( callback != null )
							callback.onResult( info );
					}
				});
			}
		});
		
		thread.start();
		
		
		// True only means the thread was started, not that an address was found.
		return true;
	}
	
	/**
	 * 获取用户地址信息JSON串
	 * @param context
	 * @return 获取到的地址信息（JSON串）
	 */
	public static String requestAddressJson( Context context ){
		
		
		if( null == context )
			return null;
		
		// 请求URL
		String url = "http://api.store.example/10/ucenter/addressinfo?";		
				
		// FILL REQUEST PARAMS START
		// 第一类参数
		List< RequestParam > requires = new ArrayList< RequestParam >();
			
		// appId
		String appId = DisplayUtil.getAppId( context );
		
		// 一次性随机数ID
		String nonce = RequestParams.generateNonce();
		
		// First parameter group: app id and a one-time nonce.
		requires.add( new RequestParam( "appid", appId ) );
		requires.add( new RequestParam( "nonce", nonce ) );
		
		// 第二类参数
		List< RequestParam > forces = new ArrayList< RequestParam >();
		
		// access_token
		String accessToken = AccountInfo.getAccessToken();	
		// Second parameter group: the current access token and the SDK version.
		forces.add( new RequestParam( "access_token", accessToken ));
		
		String sdkVersion = RequestParams.getSdkVersion();
		forces.add( new RequestParam( "sdkver", sdkVersion ));
		
		// One key serves the whole round trip: buildSignedUrl, fetchResult and decrypt all receive
		// it.
		String key = RequestParams.generateKey();
		
		// FILL REQUEST PARAMS END
		
		// 生成签名URL
		String signedUrl = RequestParams.buildSignedUrl( url, requires, forces, forces, key );
		
		String result = HttpServerAgent.fetchResult( context, signedUrl, key );
		
		// A null reply is returned unchanged, and fromJson then yields null.
		if( null != result ){
			
			// 解密
			result = RequestParams.decrypt( result , key );				
			SupportLogger.info( "UserAddressInfoRequest", "getUserAddressInfoFromServer ret = ", result );				
		}

		return result;
	}
	
}
