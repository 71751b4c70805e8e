/*
 * Collects the integer return codes used by the payment flow. Negative values are client-side
 * outcomes such as failure, cancel or staying on the current screen, zero is a successful response
 * RetCode, and positive values are server-side card and limit errors. QueryPayResult compares
 * response codes against these to choose between success, retry and failure handling.
 */
package com.fentenix.interfaces.paycode;

/**
 * 定义各种返回码
 */
public class PayRetCode {

    public static final int PAY_FAIL = -100;
	public static final int PAY_CANCEL = -101;
	/**
	 * QueryPayResult reports this when the user declines to keep querying after the retries run
	 * out.
	 */
	public static final int PAY_CANCEL_QUERY = -1010; // 取消查询
	public static final int STAY_CURRENT_UI = -102; // 留在当前界面状态
	public static final int STAY_CURRENT_UI1 = -112; // 留在当前界面状态
	public static final int USER_SHOW_CONFIRMDLG = -103; // 退出时弹出的提示对话框（是否继续支付）
	public static final int DONT_SUPPORT_PAYTYPE = -104; // 不支持的支付方式
    public static final int PLUGIN_UPDATE = -105; // 更新插件

    public static final int PAY_SUCCEED = 0; //支付成功，这是Response的RetCode
    /**
     * QueryPayResult passes this code to onQueryPayResultFail with an empty detail string.
     */
    public static final int OVERDUE_BINDED_CARD_320 = 6420; //绑定卡已过期,请使用其他银行卡或快速支付
    public static final int CANT_DEDUCT_FROM_CARD_321 = 6421; //不能使用该卡扣款,请使用其他银行卡或快速支付
    /**
     * QueryPayResult treats this as still pending and schedules another query instead of failing.
     */
    public static final int ORDER_IN_BUSSINESS_322 = 6900; ///订单处理中,请等待...
    /**
     * For this code QueryPayResult hands the whole response to the failure callback, so the
     * amounts can be read from it.
     */
    public static final int UNENOUGH_BALANCE_IN_CARD_317 = 6903; //本笔交易应收金额XXXX元，用户可用金额XXXX元
    public static final int OVERFLOW_LIMIT_OF_BANK_123 = 123; //超出银行卡额度,请选择其他银行卡
    /**
     * These three names all equal 6999, so a returned 6999 matches each of them and their values
     * cannot tell them apart.
     */
    public static final int OVERDUE_OF_CARD_330 = 6999; //卡过期
    public static final int ILLEAL_STATUS_OF_CARD_331 = 6999; //非法状态卡
    public static final int UNSPPORT_NETWORK_PAYMENT_332 = 6999; //无网络支付功能
    /**
     * The values 6251 to 6255 are also used by the per-transaction limit names below, so each of
     * these values matches two names.
     */
    public static final int OVERFLOW_BINDING_CARD_LIMIT_333 = 6251; //超出绑卡限制
    public static final int OVERFLOW_TIMES_LIMIT_OF_THIS_CARD_TODAY_334 = 6254; //本卡今日支付次数超限
    public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_TODAY_335 = 6252; //本卡今日支付金额超限, 您的银行卡交易超过限额
    public static final int OVERFLOW_TIMES_LIMIT_OF_THIS_CARD_MONTH_336 = 6255; //本卡月支付次数超限
    public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_MONTH_337 = 6253; //本卡月支付金额超限, 您的银行卡交易超过限额
    public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_IN_BANK_338 = 338; //超出银行卡额度,请选择其他银行卡
    public static final int PHONENUM_OF_BINDED_CARD_HAS_CHANGED_339 = 339;
    public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_PAY_340 = 6251; //超出单笔交易限额
    public static final int OVERFLOW_TIMES_LIMIT_IN_ONE_DAY_341 = 6254; //超出当日交易次数限额
    public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_DAY_342 = 6252; //超出当日交易金额限额
    public static final int OVERFLOW_TIMES_LIMIT_IN_ONE_MONTH_343 = 6255; //超出当月交易次数限额
    public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_MONTH_344 = 6253; //超出当月交易金额限额
    public static final int OVERFLOW_PAYMENT_AND_AUTH_PWD_350 = 6410; //超出每日付款金额和认证失败次数,请重试或修改付款限额
    public static final int PASSWORD_AUTHED_FAILED_351 = 6411; //密匙认证失败次数超限,请择日再试

    public static final int PAY_OR_CHARGE = 9876; //支付或充值
}
