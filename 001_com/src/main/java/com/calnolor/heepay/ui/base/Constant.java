/*
 * Holds the Message.what codes that the background tasks post, the activity request and result
 * codes, and the library folder and ABI names. It also holds mutable static order fields that are
 * shared process-wide. TOKEN_ID, AGENT_ID, AGENT_BILL_ID and WECHAT_CODE must be assigned before
 * validate or initWechatPay runs, because the tasks pass them unchecked to PayClient. The private
 * constructor keeps the class from being instantiated.
 */
package com.calnolor.heepay.ui.base;

import java.util.List;

public class Constant {
	private Constant() {
	}

	// 版本信息 开始
	// 成功
	public static final int GET_VERSION_SUCCESS = 0x1003;
	// 失败
	public static final int GET_VERSION_FAILED = 0x1004;
	// 版本信息 结束

	// 验单信息 开始
	// 成功
	public static final int VALIDATE_SUCCESS = 0x1013;
	// 失败
	public static final int VALIDATE_FAILED = 0x1014;
	// 验单信息 结束

	// 微信支付信息 开始
	public static final int INIT_WECHAT_PAY_SUCCESS = 0x1053;

	// 失败
	public static final int INIT_WECHAT_PAY_FAIL = 0x1054;
	// 微信支付信息 结束

	// 没有支付渠道信息
	public static final String NONE_PAYTYPE = "";

	// 成功
	public static final int SUCCESS = 0;
	// 失败
	public static final int FAILED = -1;
	public static final int BUFFER_SIZE = 32768;

	/**
	 * Each request code pairs with a result code that has the same low digit: INIT 0, WELCOME 1,
	 * PAY 2.
	 */
	public static final int REQUEST_CODE_INIT = 0X40000;
	public static final int RESULT_CODE_INIT = 0X70000;

	public static final int REQUEST_CODE_WELCOME = 0X40001;
	public static final int RESULT_CODE_WELCOME = 0X70001;
	public static final int RESULT_CODE_WELCOME_ERROR = 0X70011;

	/**
	 * Has the same value as RESULT_CODE_WELCOME_ERROR, so a comparison by value cannot tell the
	 * two apart.
	 */
	public static final int RESULT_CODE_PAY_ERROR = 0X70011;
	public static final int REQUEST_CODE_PAY = 0X40002;
	public static final int RESULT_CODE_PAY = 0X70002;
	public static final int RESULT_CODE_PAY_OVER = 0X70003;

	public static final String MESSAGE_URL = "http://payment.example/api/pay2.php";
	/**
	 * Static and unset until assigned: the Strings start as null and the ints start as 0.
	 */
	public static  String TOKEN_ID;
	public static  int AGENT_ID;
	public static  String AGENT_BILL_ID;
	public static String PAY_TYPE;

	/**
	 * An unset WECHAT_CODE is sent to initWechatPay as the string "0".
	 */
	public static  int WECHAT_CODE;
	public static  String TOTAL_AMTOUT;


	public static  String TRADE_NAME;


	public static final String ASSETS_ROOT = "";
	public static final String ASSETS_FILE1 = "";
	/**
	 * ASSETS_FILE2 to ASSETS_FILE5 are "so/" followed by the matching ABI name below; for example,
	 * ASSETS_FILE3 is "so/" plus ARMEABI_V7A.
	 */
	public static final String ASSETS_FILE2 = "so/armeabi";
	public static final String ASSETS_FILE3 = "so/armeabi-v7a";
	public static final String ASSETS_FILE4 = "so/mips";
	public static final String ASSETS_FILE5 = "so/mips64";
	public static final String ASSETS_FILE6 = "";
	public static final String ASSETS_FILE7 = "";

	public static final String SO_FILE = "libplugin_phone.so";

	public static final String ARM64_V8A = "";
	public static final String ARMEABI = "armeabi";
	public static final String ARMEABI_V7A = "armeabi-v7a";
	public static final String MIPS = "mips";
	public static final String MIPS64 = "mips64";
	public static final String X86 = "";
	public static final String X86_64 = "";

	public static String CPU_TYPE;
	public static List PAYTYPE_LIST;
}
