package com.zalrelor.uac.android.api.support;

import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFuture;

import java.util.List;

/**
 * Contract for reading and changing the logged-in user's account data. Each listener-based call
 * returns an int and reports its outcome through the given listener, as either onResult with a
 * Bundle or onError with an ErrInfo. getBasicUserInfoSync instead returns a ResultFuture and takes
 * a Handler together with an OnResultListener. The nested listener interfaces and UserParams are
 * members of an interface, so they are implicitly public and static and can be used as
 * UserInfo.OnUserInfoListener and so on. OnGetBindListener receives a raw List, so the element
 * type of the bindings is not fixed by this signature and callers must cast.
 */
public interface UserInfo {

	/**
	 * get basic information of current login user
	 * 
	 * @param params
	 *            user information such as token
	 * @param l
	 *            listener 获取当前登录用户的基本信息
	 */
	int getBasicUserInfo(Bundle params, OnUserInfoListener l);

	/**
	 * get detail information of current login user
	 * 
	 * @param params
	 *            user information such as token
	 * @param l
	 *            listener
	 */
	int getDetailUserInfo(Bundle params, OnUserInfoListener l);

	/**
	 * get high-resolution profile photo information of current login user
	 * 
	 * @param params
	 *            user information such as token
	 * @param l
	 *            listener
	 */
	int getUserPhoto(Bundle params, OnUserInfoListener l);

	/**
	 * modify the information of current login account
	 * 
	 * @param params
	 *            user information such as token and content
	 * @param l
	 *            listener
	 */
	int changeUserInfo(Bundle params, OnUserInfoListener l);

	/**
	 * get basic information of current login user, returning a future for the result
	 */
	ResultFuture getBasicUserInfoSync(Bundle params, Handler handler,
			OnResultListener listener);
	/**
	 * 
	 * @param params :include(token)
	 * @param listener
	 *            listener
	 */
	int getFreeCall(Bundle params, OnUserInfoListener listener);
	/*
	 * 获取绑定的设备列表
	 */
	int getBindDevice(Bundle params, OnGetBindListener listener);
	
	/*
	 * 获取qihoo 的token
	 */
	int getQihooToken(Bundle params, OnUserInfoListener listener);
	
	/*
	 * 刷新qihoo 的token
	 */
	int refreshQihooToken(Bundle params, OnUserInfoListener listener);
	
	/**
	 * callback of getting user information
	 */
	interface OnUserInfoListener {
		/**
		 * @param bundle
		 *            include account information
		 */
		void onResult(Bundle bundle);

		/**
		 * @param err
		 *            error information
		 */
		void onError(ErrInfo err);
	}
	
	/**
	 * callback of getting bound devices
	 */
	interface OnGetBindListener {
		/**
		 * @param bundle
		 *            result information
		 * @param bindings
		 *            list of bound devices
		 */
		void onResult(Bundle bundle, List bindings);

		/**
		 * @param err
		 *            error information
		 */
		void onError(ErrInfo err);
	}

	/**
	 * String constants for the user API: the API_ values are relative method paths, and the KEY_
	 * values are Bundle and field keys. Several key names differ from their constant names.
	 * KEY_SIGNATURE is "mood", KEY_AVATAR_URL is "headimage", KEY_AVATAR_HD_URL is "highDefUrl",
	 * and the KEY_BIND_ social keys end in "Binded". Always refer to these constants rather than
	 * building the strings from the constant names. Changing any value changes the name the code
	 * reads or sends under that key. As a class nested in an interface, every field here is
	 * implicitly public, static and final.
	 */
	class UserParams {

		/**
		 * api method of getting basic user information
		 */
		public static final String API_GETBASICUSERINFO = "uac/api/user/get_basic_user_info";

		/**
		 * api method of getting detail user information
		 */
		public static final String API_GETDETAILUSERINFO = "uac/api/user/get_detail_user_info";

		/**
		 * api method of changing nick name by token
		 */
		public static final String API_CHNAGENICKNAME = "uac/api/user/change_nickname_by_token";

		/**
		 * api method of changing head image by token
		 */
		public static final String API_CHNAGEHEADIMAGE = "uac/api/user/change_headimg_by_token";

		/**
		 * api method of changing user information by token
		 */
		public static final String API_CHNAGEUSERINFO = "uac/api/user/change_userinfo_by_token";

		/**
		 * standard key: nick name
		 */
		public static final String KEY_NICKNAME = "nickname";

		/**
		 * standard key: gender
		 */
		public static final String KEY_GENDER = "gender";

		/**
		 * standard key: date of birth
		 */
		public static final String KEY_BIRTHDAY = "birthday";

		/**
		 * standard key: full name
		 */
		public static final String KEY_FULLNAME = "fullname";

		/**
		 * standard key: age
		 */
		public static final String KEY_AGE = "age";

		/**
		 * standard key: personal signature
		 */
		public static final String KEY_SIGNATURE = "mood";

		/**
		 * standard key: picture url of profile picture
		 */
		public static final String KEY_AVATAR_URL = "headimage";

		/**
		 * standard key: picture url of high-definition profile picture
		 */
		public static final String KEY_AVATAR_HD_URL = "highDefUrl";

		/**
		 * standard key: education
		 */
		public static final String KEY_EDUCATION = "education";

		/**
		 * standard key: graduated university
		 */
		public static final String KEY_GRADUATED_UNIVERSITY = "graduatedUniversity";

		/**
		 * standard key: profession
		 */
		public static final String KEY_PROFESSION = "profession";

		/**
		 * standard key: company name
		 */
		public static final String KEY_COMPANY = "company";

		/**
		 * standard key: position title
		 */
		public static final String KEY_POSITION = "position";

		/**
		 * standard key: city
		 */
		public static final String KEY_CITY = "city";

		/**
		 * standard key: address
		 */
		public static final String KEY_ADDRESS = "address";

		/**
		 * standard key: post code
		 */
		public static final String KEY_POSTCODE = "postcode";

		/**
		 * standard key: phone number to be bound
		 */
		public static final String KEY_BIND_PHONE = "phone";

		/**
		 * standard key: email address to be bound
		 */
		public static final String KEY_BIND_EMAIL = "email";

		/**
		 * standard key: QQ be bound
		 */
		public static final String KEY_BIND_QQ = "qqBinded";

		/**
		 * standard key: Sina Weibo be bound
		 */
		public static final String KEY_BIND_SINAWEIBO = "sinaWeiboBinded";

		/**
		 * standard key: MSN messenger be bound
		 */
		public static final String KEY_BIND_MSN = "msnBinded";

	}

	
	
	
}
