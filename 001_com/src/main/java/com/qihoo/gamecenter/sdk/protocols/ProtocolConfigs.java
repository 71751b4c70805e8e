package com.qihoo.gamecenter.sdk.protocols;

/**
 * 通信协议
 * 
 * <p>
 * Note：
 * 请不要理解为什么是int型，why so many code !!!
 * 
 */
@SuppressWarnings("JavadocReference")
public interface ProtocolConfigs {
	// Login module action code
	/** 部分总控函数([LoginProcessControl#login(LoginCallback)])<b>掩码</b> */
	public static final int FUNC_CODE_MASK_LOGIN          = 0x00000100;

	/**
	 * 登录对应的函数([LoginProcessControl#login(LoginCallback)])<b>确定值，
	 * 请勿直接使用，请使用[LoginProcessControl#login(LoginCallback)]</b>
	 */
	public static final int FUNC_CODE_LOGIN               = FUNC_CODE_MASK_LOGIN + 0x01;

	/**
	 * 登录对应的切换账号([LoginProcessControl#swichAccount(LoginCallback)])<b>确定值，
	 * 请勿直接使用，请使用[LoginProcessControl#swichAccount(LoginCallback)]</b>
	 */
	public static final int FUNC_CODE_SWITCH_ACCOUNT      = FUNC_CODE_MASK_LOGIN + 0x02;

	/**
	 * 注册界面([LoginProcessControl#register(LoginCallback)])<b>确定值，
	 * 请勿直接使用，请使用[LoginProcessControl#register(LoginCallback)]</b>
	 */
	public static final int FUNC_CODE_REGISTER            = FUNC_CODE_MASK_LOGIN + 0x03;

	/**
	 * 手机注册界面([LoginProcessControl#phoneRegister(LoginCallback)])<b>确定值，
	 * 请勿直接使用，请使用[LoginProcessControl#phoneRegister(LoginCallback)]</b>
	 */
	public static final int FUNC_CODE_REAL_NAME_REGISTER  = FUNC_CODE_MASK_LOGIN + 0x04;

	/** 绑定手机对话框 */
	@Deprecated
	public static final int FUNC_CODE_BIND_PHONE_NUMBER_DLG = FUNC_CODE_MASK_LOGIN + 0x05;

	/** 用户信息页，包含前往注销账号 */
	@Deprecated
	public static final int FUNC_CODE_SHOW_USER_PROFILE   = FUNC_CODE_MASK_LOGIN + 0x06;

	/**
	 * 开启WebView([LoginProcessControl#loadWebPage(LoginCallback)])<b>确定值，
	 * 请勿直接使用，请使用[LoginProcessControl#loadWebPage(LoginCallback)]</b>
	 */
	public static final int FUNC_CODE_WEBVIEW             = FUNC_CODE_MASK_LOGIN + 0x07;

	/** 编辑昵称 */
	@Deprecated
	public static final int FUNC_CODE_SHOW_MODIFY_NICKNAME = FUNC_CODE_MASK_LOGIN + 0x08;

	/**
	 * 退出登录，注销token([LoginProcessControl#logout(LoginCallback)])<b>确定值，
	 * 请勿直接使用，请使用[LoginProcessControl#logout(LoginCallback)]</b>
	 */
	public static final int FUNC_CODE_LOGOUT              = FUNC_CODE_MASK_LOGIN + 0x09;
	
	/**静默自动登录*/
	public final static int FUNC_CODE_AUTO_LOGIN_SILENT = FUNC_CODE_MASK_LOGIN + 0x0b;
	
    /**是否已有自动登录有效缓存*/
    public final static int FUNC_CODE_CHECK_AUTOLOGIN  = FUNC_CODE_MASK_LOGIN + 0x0a;
    
    /** 登陆插屏模块 */
	public static final int FUNC_CODE_LOGIN_SECOND         = FUNC_CODE_MASK_LOGIN + 0x0c;
	
    /** 随机注册帐号登陆结束后提示不能充值*/
    public static final int FUNC_CODE_RANDOM_ACCOUNT_LOGIN_FINISH_PROMPT = FUNC_CODE_MASK_LOGIN + 0x0D;
    
    /** 打开激活码 */
	public static final int FUNC_CODE_ACTIVATIONCODE         = FUNC_CODE_MASK_LOGIN + 0x0e;

	/*****************************************************************/
	// Social well-being module action code
	/** 部分总控函数([SocialProcessControl])<b>掩码</b> */
	public static final int FUNC_CODE_MASK_SOCIAL                    = 0x00000200;

	/**
	 * 申请与好友成为游戏好友关系
	 * (SocialProcessControl#addGameFriend(String,String,CommonCallback))<b>确定值，
	 * 请勿直接使用，请使用SocialProcessControl#addGameFriend(String,String,
	 * CommonCallback)</b>
	 */
	public static final int FUNC_CODE_ADD_FRIENDS                    = FUNC_CODE_MASK_SOCIAL + 0x01;

	/**
	 * 获取游戏好友列表(SocialProcessControl#getGameFriends(GetGameFriendsCallback))
	 * <b>确定值，请勿直接使用，请使用SocialProcessControl#getGameFriends(GetGameFriendsCallback)</b>
	 */
	public static final int FUNC_CODE_GET_GAME_FRIENDS               = FUNC_CODE_MASK_SOCIAL + 0x02;

	/**
	 * 获取用户信息(SocialProcessControl#getUserInfo(CommonCallback))<b>确定值，
	 * 请勿直接使用，请使用SocialProcessControl#getUserInfo(CommonCallback)</b>
	 */
	public static final int FUNC_CODE_GET_USER_INFO                  = FUNC_CODE_MASK_SOCIAL + 0x03;

	/**
	 * 上传游戏分数(SocialProcessControl#uploadScore(int, String, CommonCallback))
	 * <b>确定值，请勿直接使用，请使用SocialProcessControl#uploadScore(int, String,
	 * CommonCallback)</b>
	 */
	public static final int FUNC_CODE_UPLOAD_SCORE                   = FUNC_CODE_MASK_SOCIAL + 0x04;

	/**
	 * 邀请通讯录好友(上传手机通讯录好友,支持微信、短信、微信时间线、复制等方式)
	 * (SocialProcessControl#inviteKon(InviteKonCallback))<b>确定值，请勿直接使用，请使用{@link SocialProcessControl#inviteKon}</b>
	 */
	public static final int FUNC_CODE_INVITE_FRIEND_BATCH            = FUNC_CODE_MASK_SOCIAL + 0x05;

	/**
	 * 通过通讯录内容获取SDK内推荐的好友
	 * (SocialProcessControl#getContactContent(GetContactContentCallback))<b>确定值，
	 * 请勿直接使用，请使用{@link SocialProcessControl#getContactContent}</b>
	 */
	public static final int FUNC_CODE_GET_CONTACT_CONTENT            = FUNC_CODE_MASK_SOCIAL + 0x06;

	/**
	 * 分享到weibo(SocialProcessControl#shareToWeibo(ShareToWeiboCallback))
	 * <b>确定值，请勿直接使用，请使用{@link SocialProcessControl#shareToWeibo}</b>
	 */
	public static final int FUNC_CODE_SINAWEIBO_SHARE                = FUNC_CODE_MASK_SOCIAL + 0x07;

	/**
	 * 通过分数的排行数据对象(SocialProcessControl#getRanks(int, GetRanksCallback))<b>确定值，
	 * 请勿直接使用，请使用{@link SocialProcessControl#getRanks}</b>
	 */
	public static final int FUNC_CODE_GET_RANK                       = FUNC_CODE_MASK_SOCIAL + 0x09;

	/**
	 * 通过分数的排行数据对象
	 * (SocialProcessControl#getRankFriends(CommonCallback))<b>确定值，请勿直接使用，请使用
	 * {@link SocialProcessControl#getRankFriends}</b>
	 */
	public static final int FUNC_CODE_GET_RANK_FRIENDS               = FUNC_CODE_MASK_SOCIAL + 0x0a;

	/**
	 * 推荐可邀请(空)(目前是空)(SocialProcessControl#getRecommendInvitableList(GetContactContentCallback))
	 * <b>确定值，请勿直接使用，请使用
	 * {@link SocialProcessControl#getRecommendInvitableList}</b>
	 */
	public static final int FUNC_CODE_GET_RECOMMEND_INVITABLELIST    = FUNC_CODE_MASK_SOCIAL + 0x0b;

	/**
	 * 获取通讯录好友(SocialProcessControl#getContactFriend(GetContactContentCallback))
	 * <b>确定值，请勿直接使用，请使用{@link SocialProcessControl#getContactFriend}</b>
	 */
	public static final int FUNC_CODE_GET_CONTACTS_FRIEND            = FUNC_CODE_MASK_SOCIAL + 0x0c;

	/**
	 * 游戏自身SDK内未安装好友是否邀请
	 * (SocialProcessControl#inviteFriendOfSdk(InviteFriendOfSdkCallback))
	 * <b>确定值，请勿直接使用，请使用{@link SocialProcessControl#inviteFriendOfSdk}</b>
	 */
	public static final int FUNC_CODE_INVITE_FRIEND_BY_SDK           = FUNC_CODE_MASK_SOCIAL + 0x0e;

	/**
	 * 显示好友排行榜界面
	 * (SocialProcessControl#showFriendRank(CommonCallback))<b>确定值，请勿直接使用，请使用
	 * {@link SocialProcessControl#showFriendRank}</b>
	 */
	public static final int FUNC_CODE_DISPLAY_GAME_FRIEND_RANK       = FUNC_CODE_MASK_SOCIAL + 0x0f;

	/**
	 * 跳转到360设置 邀请设置界面
	 * (SocialProcessControl#inviteSetting(InviteSettingCallback))<b>确定值，请勿直接使用，请使用
	 * {@link SocialProcessControl#inviteSetting}</b>
	 */
	public static final int FUNC_CODE_INVITE_SETTING                 = FUNC_CODE_MASK_SOCIAL + 0x11;

	/** 测试弹窗专用接口 */
	public static final int FUNC_CODE_PROMPT_DLG                     = FUNC_CODE_MASK_SOCIAL + 0x13;

	/** 获取社交初始化所需的help info信息 */
    public static final int FUNC_CODE_GET_SOCIAL_INIT_INFO = FUNC_CODE_MASK_SOCIAL + 0x14;
	
	/*****************************************************************/
	// Payment module action code
	/**
	 * 部分总控函数([PayController])<b>掩码</b>
	 * 
	 */
	public static final int FUNC_CODE_MASK_PAY         = 0x00000400;

	/**
	 * 支付流程(PayController#pay(RealNameRegCallback))<b>确定值，请勿直接使用，请使用
	 * PayController#pay(RealNameRegCallback)</b>
	 */
	public static final int FUNC_CODE_PAY              = FUNC_CODE_MASK_PAY + 0x01;

	/**
	 * 短信支付(RealNameRegCallback)<b>确定值，请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_SMS_PAY          = FUNC_CODE_MASK_PAY + 0x02;

	/**
	 * 支付sdk预加载流程(PayController#prefetch(CommonCallback))<b>确定值，
	 * 请勿直接使用，请使用PayController#prefetch</b>
	 */
	public static final int FUNC_CODE_PREFETCH         = FUNC_CODE_MASK_PAY + 0x03;

	/**
	 * 账号设置，包含在注册后返回值 (无)<b>确定值，
	 * 请勿直接使用，请使用AccountSettingCallback</b>
	 */
	public static final int FUNC_CODE_ACCOUNT_MGR      = FUNC_CODE_MASK_PAY + 0x04;

	/**
	 * 360币(PayController#buy360BiFlow(int, Intent, RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用PayController#buy360BiFlow</b>
	 */
	public static final int FUNC_CODE_360BI            = FUNC_CODE_MASK_PAY + 0x05;

	/*
	 * 360余额(PayController#buy360WalletFlow(int, Intent, RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用PayController#buy360WalletFlow</b>
	 */
	public static final int FUNC_CODE_360WALLET            = FUNC_CODE_MASK_PAY + 0x06;
	
	/*
	 * 360红包(PayController#buy360CouponFlow(int, Intent, RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用PayController#buy360CouponFlow</b>
	 */
	public static final int FUNC_CODE_360COUPON            = FUNC_CODE_MASK_PAY + 0x07;
	
	/**
	 * 优惠券列表 (PayController#buy360Coupon(String,double,RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用PayController#buy360Coupon</b>
	 */
	public static final int FUNC_CODE_COUPON_SELECT      = FUNC_CODE_MASK_PAY + 0x08;
	
	/**
	 * 优惠券使用帮助说明 (PayController#buy360CouponFlowByRule(Context, String, boolean))<b>确定值，
	 * 请勿直接使用，请使用PayController#buy360Coupon</b>
	 */
	public static final int FUNC_CODE_COUPON_RULE     = FUNC_CODE_MASK_PAY + 0x09;
	
	/**
	 * 设置支付密码 (PayController#setAccountPayPwdProcess(Context,  => SetPayPwdCallback callback))
	 */
	public static final int FUNC_CODE_SET_PAY_PWD = FUNC_CODE_MASK_PAY + 0x0A;
	
	/*****************************************************************/
	// Other module action code
	/** 部分总控函数(ProcessControl)<b>掩码</b> */
	public static final int FUNC_CODE_MASK_OTHERS             = 0x00000800;

	/**
	 * 跳转论坛(OthersProcessControl#jumpToBbs(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_BBS                     = 0x00000801;

	/**
	 * 退出(OthersProcessControl#quit(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_QUIT                    = 0x00000802;

	/**
	 * 防沉迷查询
	 * (PayController#getAntiAddictionInfo(Context))<b>确定值，
	 * 请勿直接使用</b>
	 */
	public static final int FUNC_CODE_ANTI_ADDICTION_QUERY    = FUNC_CODE_MASK_OTHERS + 0x04;

	/**
	 * 360设置界面(OthersProcessControl#gotoSettings(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_SETTINGS                = FUNC_CODE_MASK_OTHERS + 0x05;

	/**
	 * 绑定手机号(OthersProcessControl#bindPhoneNum(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	@Deprecated
	public static final int FUNC_CODE_BIND_PHONE_NUM          = FUNC_CODE_MASK_OTHERS + 0x06;

	/**
	 * 修改绑定手机号(OthersProcessControl#modifyBindPhoneNum(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	@Deprecated
	public static final int FUNC_CODE_MODIFY_BIND_PHONE_NUM   = FUNC_CODE_MASK_OTHERS + 0x07;

	/**
	 * 跳转到客服界面(OthersProcessControl#gotoCustomerService(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_CUSTOMER_SERVICE        = FUNC_CODE_MASK_OTHERS + 0x09;

	/**
	 * 跳转到系统消息界面(OthersProcessControl#sysMessageList(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_SYSMESSAGE_LIST         = FUNC_CODE_MASK_OTHERS + 0x0b;

	/**
	 * 领取小礼包(OthersProcessControl#gift(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_GIFT                    = FUNC_CODE_MASK_OTHERS + 0x0d;

	/**
	 * 近期热点(OthersProcessControl#strategy(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_STRATEGRY               = FUNC_CODE_MASK_OTHERS + 0x0e;

	/**
	 * 显示菜单账号(OthersProcessControl#accountMenu(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_ACCOUNT                 = FUNC_CODE_MASK_OTHERS + 0x0f;

	/**
	 * 清除缓存(OthersProcessControl#clearMemory(RealNameRegCallback))<b>确定值，
	 * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_MEMORY_CLEAR            = FUNC_CODE_MASK_OTHERS + 0x14;

    /**
	 * 分享入口(OthersProcessControl#share(RealNameRegCallback))<b>确定值，
     * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_SHARE                   = FUNC_CODE_MASK_OTHERS + 0x15;

    /**
	 * 处理微信分享回调(OthersProcessControl#handlerWXCallBack(CommonCallback))<b>确定值，
     * 请勿直接使用，请使用CommonCallback</b>
	 */
	public static final int FUNC_CODE_HANDEL_WEIXIN_CALLBACK  = FUNC_CODE_MASK_OTHERS + 0x16;

    /**
	 * 绑定微博(OthersProcessControl#weiboBind(RealNameRegCallback))<b>确定值，
     * 请勿直接使用，请使用RealNameRegCallback</b>
	 */
	public static final int FUNC_CODE_BIND_SINA_WEIBO  = FUNC_CODE_MASK_OTHERS + 0x17;

	/** 附身二期 以下 */
	/* 赛事快报 */
	public static final int FUNC_CODE_COMPETITION_BULLETIN = FUNC_CODE_MASK_OTHERS + 0x18;
	/* 赛事快报详情 */
	public static final int FUNC_CODE_BULLETIN_DETAIL = FUNC_CODE_MASK_OTHERS + 0x19;
	/* 所有礼包(包括礼包和赛事中奖礼包) */
	public static final int FUNC_CODE_GIFT_LIST = FUNC_CODE_MASK_OTHERS + 0x1a;
	/* 金币商店 */
	public static final int FUNC_CODE_GOLD_STORE = FUNC_CODE_MASK_OTHERS + 0x1b;
	/* 确认地址 */
	public static final int FUNC_CODE_CONFIRM_ADDRESS = FUNC_CODE_MASK_OTHERS + 0x1c;
	/* 确认收货 */
	public static final int FUNC_CODE_CONFIRM_OK = FUNC_CODE_MASK_OTHERS + 0x1d;
	/* 兑换记录 */
	public static final int FUNC_CODE_EXCHANGE_LOG = FUNC_CODE_MASK_OTHERS + 0x1e;

	/** 附身三期 **/
	/* 礼包详情 */
	public static final int FUNC_CODE_GIFT_DETAIL = FUNC_CODE_MASK_OTHERS + 0x1f;
	/* 金币兑换礼包列表 */
	public static final int FUNC_CODE_GOLDEARN_TASK_LIST = FUNC_CODE_MASK_OTHERS + 0x20;
	
	// 满额活动入口
	public static final int FUNC_CODE_PERSONAL_CENTER_ACTIVITY = FUNC_CODE_MASK_OTHERS + 0x21;
	
	// 悬浮球 新手引导
	public static final int FUNC_CODE_FLOAT_GUID_ACTIVITY = FUNC_CODE_MASK_OTHERS + 0x22;
	
	// 仅供后台返回嵌套切换功能, 勿本地调用
	public static final int FUNC_CODE_SDK_QINJIA = FUNC_CODE_MASK_OTHERS + 0x23;
	/*****************************************************************/
	// 结果动作值
	/** 支付动作结果值 */
	public static final int RESULT_CODE_PAY                   = 100;

	/** 登录动作结果值 */
	public static final int RESULT_CODE_LOGIN                 = 101;

	/** 注册动作结果值 */
	public static final int RESULT_CODE_REGISTER              = 102;

	/** 实名注册动作结果值 */
	public static final int RESULT_CODE_REAL_NAME_REGISTER    = 103;

	/** 退出动作结果值 */
	public static final int RESULT_CODE_QUIT                  = 104;

	/** 切换用户动作结果值 */
	public static final int RESULT_CODE_SWITCH_ACCOUNT        = 105;

	/** 绑定手机号结果值 */
	public static final int RESULT_CODE_BIND_PHONE_NUM        = 106;

	/** 跳转到客服动作结果值 */
	public static final int RESULT_CODE_CSERVICE              = 107;

	/** 发红包动作结果值 */
	public static final int RESULT_CODE_COUPON                 = 108;
}
