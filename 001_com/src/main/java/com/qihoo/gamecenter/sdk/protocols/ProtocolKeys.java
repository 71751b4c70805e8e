/*
 * Collects the string keys, and a few flag values, that callers and SDK parts use to name entries
 * in bundles, intents and request parameters. The groups cover UI control flags, order and payment
 * fields, SMS payment, login, social features, sharing, gifts and prompt dialogs. Nested types
 * hold the fixed values for some keys: `PayType` holds payment type strings, `ShareButtonFlg`
 * holds bit flags for `SHARE_BUTTON_FLG`, `CallFromValue` is for `CALL_FROM`, and `DlgType` is for
 * `PROMPT_DLG_TYPE`. Every field is a compile-time constant, so the compiler copies its value into
 * each class that uses it; changing a value means rebuilding those classes. Senders and readers
 * must use the exact same strings.
 */
package com.qihoo.gamecenter.sdk.protocols;

/**
 * 通信协议中Key值以及部分特殊Value值<br/>
 * Tips:BizCallback为业务回调，目前业务层回调分为同步回调和异步回调，该处回调为原始回调<br/>
 * Example:<br/>
 * <pre>
 * {@code
 * [{
 *  BizCallback.ERROR_CODE:0,
 *  BizCallback.ERROR_MSG:"success",
 *  BizCallback.MSG_BODY: {"id":"[XXXXXX]"}
 *  }]
 * }
 * </pre>
 * <br/>注意:部分接口的参数特殊，已标注[PARAM][HTTPPARAM]<br/>
 * 如:nick_lick
 */
public interface ProtocolKeys {
	/**
	 * 用于用户点击支付入口的统计，gamesdkService接收到该字段后将硬编码在协议的url_path后<br/>
	 * <B>例：</B><br/>
	 * OLD:/pay/banks,NEW:/1pay/banks
	 */
	public static final String FUNCTION_CODE                   = "function_code";

	/** 回调标识
	 * @Sensitive */
	public static final String CALLBACK_ID                     = "callback_id";

	/** inSDK版本标识 */
	public static final String INSDK_VERSION                   = "insdk_version";

	/** 是否竖屏，[CONTROL] */
	public static final String IS_SCREEN_ORIENTATION_LANDSCAPE = "screen_orientation";

	/** 登录Dialog背景是否透明，[CONTROL] */
	public static final String IS_LOGIN_BG_TRANSPARENT         = "login_bg_transparent";

	/** 跳转SDK界面是否需要在SDK范围内返回，[CONTROL] */
	public static final String IS_IN_SDK_CALL                  = "is_in_sdk_call";

	/** UI背景图URL，[CONTROL] */
	public static final String UI_BACKGROUND_PICTRUE           = "ui_background_pictrue";
	
	/** UI背景图,URL前缀"assets"的id ，name,[CONTROL] */
	public static final String UI_BACKGROUND_PICTURE_IN_ASSERTS = "ui_background_picture_in_assets";

	/** UI背景是否生效，[CONTROL] */
	public static final String UI_BACKGROUND_PIC_INVALID       = "ui_bg_invalid";

	/** 游戏版本号，[PARAM],[HTTPPARAM] */
	@Deprecated
	public static final String APP_VERSION                     = "app_version";

	/**
	 * 渠道号，合作方标示，[PARAM],[HTTPPARAM]<br/>
	 * Tips:360渠道号规则需4位，位数不足,前补0
	 */
	@Deprecated
	public static final String APP_CHANNEL                     = "app_channel";

	/** IMEI 值 */
	@Deprecated
	public static final String APP_IMEI                        = "app_imei";

	/** 应用APPKEY,[PARAM],[HTTPPARAM] */
	@Deprecated
	public static final String APP_KEY                         = "app_key";

	/** 应用私钥,[PARAM],[HTTPPARAM]<br/>Tips:应用提供 */
	@Deprecated
	public static final String PRIVATE_KEY                     = "private_key";

	/** 游戏产品ID */
	public static final String PRODUCT_ID                      = "product_id";

	/** 游戏产品名称,[PARAM],[HTTPPARAM] */
	public static final String PRODUCT_NAME                    = "product_name";

	/** 游戏名称,[PARAM],[HTTPPARAM] */
	public static final String APP_NAME                        = "app_name";

	/** 游戏用户ID（CP传入）,[PARAM],[HTTPPARAM] */
	public static final String APP_USER_ID                     = "app_user_id";

	/** 角色昵称,[PARAM],[HTTPPARAM] */
	public static final String APP_USER_NAME                   = "app_user_name";

	/** 游戏订单号（CP传入）,[PARAM],[HTTPPARAM] */
	public static final String APP_ORDER_ID                    = "app_order_id";

	/**
	 * 支付金额,[PARAM]<br/>
	 * Tips:传入float,整数形式
	 */
	public static final String AMOUNT                          = "amount";

	/** 比例 */
	public static final String RATE                            = "rate";

	/**
	 * 订单结果异步回调接口<br/>
	 * Tips:应用服务器接受结果异步通知的URL
	 */
	public static final String NOTIFY_URI                      = "notify_uri";

	/**
	 * 扩展字段1,[PARAM],[HTTPPARAM]
	 */
	public static final String APP_EXT_1                       = "app_ext_1";

	/**
	 * 扩展字段2,[PARAM],[HTTPPARAM]
	 */
	public static final String APP_EXT_2                       = "app_ext_2";
	
	/**
	 * 游戏指定支付银行,[PARAM],[HTTPPARAM]<br/>
	 * Tips:游戏可指定所使用的银行 ，默认为所有银行
	 */
	public static final String BANK_CODE                       = "bank_code";

	/**
	 * 支付结果网页跳转接口<br/>
	 * Tips:支付完成跳转页面地址，支付宝支付会返回此地址
	 */
	public static final String RETURN_URI                      = "return_uri";

	/**
	 * 请求地址,[PARAM],[HTTPPARAM]<br/>
	 * Tips：该地址客户端不会请求。这里的值主要作为当次的数据实时上报到360平台做数据统计用。
	 */
	public static final String REQUEST_URL                     = "request_url";

	/** 支付类型定义 */
	public static final String PAY_TYPE                        = "pay_type_definition";

	/** 默认支付类型 */
	public static final String DEFAULT_PAY_TYPE                = "pay_type_default";
	
	/**
	 * 支付类型相关
	 */
	static interface PayType {
		/**
		 * Interface fields are implicitly `public static final`, and an interface nested in an
		 * interface is implicitly public and static, so these constants are visible outside the
		 * package despite having no modifiers.
		 */
		static final String ALIPAY         = "zfb";

		/**
		 * String matching is case-sensitive and these values mix cases, so compare them exactly;
		 * `MOBILE_WEIXIN` does not equal `mobile_weixin`.
		 */
		static final String WEIXIN         = "MOBILE_WEIXIN";

		/** 360BI，运营使用 */
		static final String QIHOO_BI       = "360bi";

		/** 卡类型，运营使用 */
		static final String JCARD          = "JCARD";

		/** 充值卡充值 */
		static final String MOBILE_CARD    = "MOBILE_CARD";

		/** 银行卡网关支付 */
		static final String MOBILE_BANKCARD = "BANK_QUICKPAY";

		/** 移动短信支付 */
		static final String CMCC_SMS_PAY   = "SMS";
	}

	/** 360 BaseId,不使用，暂用于传入360 Id */
	public static final String QIHOO_USER_ID                   = "qihoo_user_id";

	/** 360 AccessToken */
	public static final String ACCESS_TOKEN                    = "access_token";

	/**
	 * 支付方式，[HTTPPARAM]<br/>
	 * Tips:mms.cmcc, shenzhoufu
	 */
	public static final String SMS_PAY_FEE_TYPE                = "fee_type";

	/** 运营CPID */
	public static final String SMS_PAY_CP_ID                   = "cp_id";

	/** 运营CP服务id，可为空 */
	public static final String SMS_PAY_CP_SERVICE_ID           = "cp_serviceid";

	/** 消费计费编码 */
	public static final String SMS_PAY_CONSUMER_CODE           = "consumer_code";

	/** 运营fid */
	public static final String SMS_PAY_FID                     = "fid";

	/** 运营package_id */
	public static final String SMS_PAY_PACKAGE_ID              = "package_id";

	/** 支付sign */
	public static final String SMS_PAY_CP_SIGN                 = "cp_sign";

	/** 运营商名称 */
	public static final String SMS_PAY_COMPAY_NAME             = "sms_compay_name";

	/**
	 * 启动客服界面tab标识<br/>
	 * Tips:用户反馈，点击消息
	 */
	public static final String CUSTOM_SERVICE_DEFAULT_TAB      = "custom_service_default_tab";
	
	/** 账号设置， 选中菜单 */
	public static final String ACCOUNT_SETTING_CHECKED_MENU    = "checked_menu";
	
	/** 用以保存用户修改后的截图地址路径 */
	public static final String BBS_POST_EXTRA_SNAP_PATH        = "snap_path";
	
	/** 用以保存SDK当前bbs page*/
    public static final String HAS_SAVED_INSTANCE_STATE        =  "has_saved_instance_state";
    
    /** 消息中心expand的消息id，为了在list中自动expand此项*/
    public static final String SYSMSG_LIST_EXPAND_MSGID        = "sysmsg_list_expand_msg";
    
    /**
     * Extras with the same key overwrite each other in a `Bundle` or `Intent`, so this short
     * generic key can carry only one meaning per bundle.
     */
    public static final String URL = "url" ;
    /**
     * `RESPONSE_TYPE_TOKEN` holds the string `token`, a value rather than a key name.
     */
    public static final String RESPONSE_TYPE = "response_type" ;
    /** 对于通过CHANNEL_360进入登录界面， 如果返回是Qid的方式，是否将账号密码回调给游戏 */
    public static final String LOGIN_RESULT_BACK = "login_result_back" ;
    /**
     * Another short generic key, with the same single-meaning-per-bundle rule as `URL`.
     */
    public static final String STATE = "state" ;
    /** 自动登录时，保存游戏侧用户名信息，防止APK更新后，丢失本地缓存 */
    public static final String LOGIN_NAME                      = "login_name";
    /** 自动登录时，保存游戏侧登录名密码，防止APK更新后，丢失本地缓存 */
    public static final String LOGIN_PWD                       = "login_pwd";
    /** 自动登录时，保存游戏侧登录方式，防止APK更新后，丢失本地缓存 */
    public static final String LOGIN_TYPE                      = "login_type";
    /**
     * Matched by string value, so changing it changes what is sent or compared.
     */
    public final static String RESPONSE_TYPE_TOKEN = "token" ;
    
    /** 登录是否支持离线模式*/
 	public final static String IS_SUPPORT_OFFLINE               = "support_offline";
 	/** 是否展示360游戏自动登陆按钮 */
 	public final static String IS_SHOW_AUTOLOGIN_SWITCH         = "show_autologin_switch";
 	/** 是否使用无自动登陆静默登陆模式*/
 	public final static String IS_AUTOLOGIN_NOUI                = "autologin_noui";
 	/** 自动登陆失败时是否显示登录对话框*/
 	public final static String IS_SHOW_LOGINDLG_ONFAILED_AUTOLOGIN                = "show_dlg_on_failed_autologin";
 	/** 是否尝试自动登陆 */
 	public final static String IS_TRY_AUTOLOGIN                = "try_auto_login";
 	
 	/** 是否在login界面左上角显示关闭按钮 */
 	public final static String IS_LOGIN_SHOW_CLOSE_ICON        = "login_show_close_icon";
   
    /** 不用跳提示绑定手机界面 */
    public final static String HIDE_GUIDE                       = "hide_guide";
    /** 跳转绑定手机号界面提示标识 */
    public final static String GUIDE_FLG                        = "guide_flg";
    /** 不配置提示GUIDEFLAG */
    public final static int GUIDE_FLG_VALUE_NONE                = 0x00000000;
    /** GUIDEFLAG 绑定手机号 */
    public final static int GUIDE_FLG_VALUE_BIND_PHONE          = 0x00000002;
    /** 欢迎界面 */
    public final static String IS_HIDE_WELLCOME                 = "hide_wellcom";
    /** OAuth调试模式 */
    public final static String IS_SOCIAL_SHARE_DEBUG            = "social_share_debug";
    /** 是否显示激活码界面 */
    public final static String NEED_ACTIVATION_CODE             = "need_activation_code";
    
    /** 界面来源CALL_FROM {@link CallFromValue} */
    public final static String CALL_FROM                        = "call_from";
    
    /**
     * The key string on the wire is `bind_message`; the constant name is only the Java identifier.
     */
    public static final String BING_MESSAGE                     = "bind_message";
    
    public static final String CHECK_MESSAGE                     = "check_message";
    
    /** 随机注册用户名 */
    public static final String REG_USERNAME                     = "register_name"; 
    
    /**
     * Together with `PROMPT_DLG_TYPE`, these keys carry a prompt dialog's title, body text and the
     * labels of its OK and cancel buttons.
     */
    public static final String PROMPT_DLG_TITLE                     = "dlg_title"; 
    public static final String PROMPT_DLG_TEXT                     = "dlg_text"; 
    public static final String PROMPT_DLG_OKBTN_TXT                     = "dlg_okbtn_txt"; 
    public static final String PROMPT_DLG_CANCELBTN_TXT                     = "dlg_cancelbtn_txt"; 
    /** 对话框种类 {@link DlgType} */
    public static final String PROMPT_DLG_TYPE                     = "dlg_type"; 
	
	/**  Social 相关配置，勿随意修改<BR>**/
	/**修改昵称[PARAM],[HTTPPARAM
	 * @Sensitive  */
	public static final String NICK_NAME                       = "nick_name";

	/**修改头像[PARAM],[HTTPPARAM
	 * @Sensitive  */
	public static final String HEAD_SHOT                       = "head_shot";

	/**修改头像字段[PARAM],[HTTPPARAM] */
	public static final String HEAD_TYPE                       = "head_type";

	/**拉取平台内我的好友列表*/
	public static final String FETCH_PLATFORM_FRIENDS          = "fetch_platform_friends";

	/** 绑定微博 */
	public static final String WEIBO_BIND_URL                  = "weibo_bind_url";
	
	/** 分页开始  */
	public static final String START                           = "start";
	/** 分页数目*/
	public static final String COUNT                           = "count";
	/** 获取排行顶部N个人的排行榜 */
	public static final String TOPNID                          = "topnid";
	/** 排行方式 */
	public static final String ORDERBY                         = "orderby";

	/**
	 * 微信分享结果,[PARAM],[HTTPPARAM]<br/>
	 * Tips:该值由微信API返回
	 * 0：分享成功<br/>
	 * -2：用户取消<br/>
	 * -4：认证授权失败<br/>
	 * -5：微信不被支持，直接忽略其他值
	 */
	public static final String SOURCE                          = "source";
	/** 微信分享类型 */
	public static final String TYPE                            = "type";
	/** 微博用户ID */
	public static final String WEIBO_UID                       = "weibo_uid";
	/** 微博文字 */
	public static final String WEIBO_CONTENT                   = "weibo_content";
	/** 微博图片 */
	public static final String WEIBO_CONTENT_PIC               = "weibo_content_pic";
	/**提交成绩*/  
	public static final String SCORE                           = "score";
	/**电话号码拉取该手机通讯录列表内游戏好友*/
	public static final String PHONE                           = "phone";
	/** 短信 */
	public static final String SMS                             = "sms";
	/** 微博昵称 */
	public static final String WEIBO_NICK                      = "weibo_nick";
	/** 好友ID */
	public static final String QID                             = "qid";
    /** 是否排除其他游戏好友 */
	public static final String EXCLUD_OTHRE_GAME_FRIENDS       = "exclud_other_game_friends";
	
	/** 排行榜类型，好友OR我 */
    public static final String FROM                            = "from";
    /**
     * The class header names this key, `nick_lick`, as one with a specially marked parameter.
     */
    public static final String NICK_LIKE     				   = "nick_lick";
	
    /** 领取礼包分享相关 **/
	public static final String SHARE_TITLE                      = "share_title" ;
	/**
	 * Share keys read together with `SHARE_TITLE` to describe one share action.
	 */
	public static final String SHARE_DESC                      = "share_desc" ;
	public static final String SHARE_PIC                      = "share_pic" ;
	public static final String SHARE_ICON                      = "share_icon" ;
	public static final String SHARE_SLOT                      = "share_slot" ;
	public static final String SHARE_ID                      = "share_id" ;
    public static final String SHARE_URL = "share_url" ;
    
    /** 礼包界面 分享按钮标识 */
    public static final String SHARE_BUTTON_FLG                        = "share_btn_flg";
    
    /**
     * Each flag is a distinct bit, so flags combine with OR and are tested with AND: timeline plus
     * SMS is 1 | 8 = 9. `SHOW_ALL` (255) sets all eight low bits, which covers every flag defined
     * here.
     */
    class ShareButtonFlg {
    	/** 显示微信朋友圈 */
    	public static final int SHOW_WX_TIMELINE = 1;
    	/** 显示微信朋友 */
    	public static final int SHOW_WX_FRIENDS  = 2;
    	/** 显示微博 */
    	public static final int SHOW_WEIBO       = 4;
    	/** 显示短信 */
    	public static final int SHOW_SMS         = 8;
    	/** 显示复制 */
    	public static final int SHOW_COPY        = 16;
    	/** 显示全部 */
    	public static final int SHOW_ALL         = 255;
    	
    }
    
    /** 领取礼包 **/
    public static final String GIFT_ID          = "gift_id";
    /**
     * Key for a gift entry that comes from the exchange log, alongside the other gift keys below.
     */
    public static final String IS_EXCHANGE_LOG   = "is_exchange_log";
    public static final String GIFT_TYPE = "gift_type";
    public static final String GIFT_NAME        = "gift_name";
    public static final String GIFT_ICON        = "gift_icon";
    public static final String GIFT_CODE        = "gift_code";
    public static final String EXCHANGE_OK      = "exchange_ok";
    
    /** 需要强制运行回调ID */
    public final static String MUST_EXECUTE_CALLBACK = "must_execute_callback";
    
    /** 界面来源取值 */
    class CallFromValue {
        /**
		 * CALL_FROM: 来自登录界面
		 */
        public static final String LOGIN_UI = "login_ui";
    }
    
    /**
     * Holds the values for `PROMPT_DLG_TYPE`, one dialog with both OK and cancel buttons and one
     * with OK only; a class nested in an interface is implicitly public and static.
     */
    class DlgType {
        /** 对话框种类 {@link DlgType.OK_CANCEL} */
        public final static String OK_CANCEL = "ok_cancel";
        /** 对话框种类 {@link DlgType.OK} */
        public final static String OK = "ok";
    }
}
