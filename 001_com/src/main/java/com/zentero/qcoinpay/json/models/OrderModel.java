/*
 * Holds one order's data as strings. setField fills the fields one at a time, mapping each wire
 * key to a field and ignoring any key it does not know. The hasmobilepwd key and setHasMobilePwd
 * also write the shared static PayConfig.hasMobilePwd. updateSafeQuestion stores a security
 * question and marks the payment password as set.
 */
package com.zentero.qcoinpay.json.models;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.config.PayConfig;

/**
 * 订单信息:Model
 */
public class OrderModel {

    public static final String TAG = "OrderModel";

    public String orderNo;

    public String needLogin;

    public String logged;

    public String logName;

    /**
     * 时间戳
     */
    public String timestamp;

    /**
     * 商品名称
     */
    public String productName;

    /**
     * Starts as "0" so the field is not null before rec_amount arrives; setField can still
     * overwrite it with any value, including null.
     */
    public String recAmount = "0";

    /**
     * 商户显示名称
     */
    public String merDisplayName;

    /**
     * 签名
     */
    public String sign;

    public String orderAmount;


    /**
     * 余额
     */
    public String balance = "0";

    /**
     * 用戶是否已设置支付密码，Y为是
     */
    public String hasPayPwd;

    /**
     * 用戶是否已设置手机支付密码，Y为是
     */
    public String hasMobilePwd;

    /**
     * 绑定的手机号
     */
    public String userBindPhone;

    /**
     * 用户设置的密保问题id
     */
    public String questionKey;

    /**
     * 用户设置的密保问题描述
     */
    public String questionDesc;

    /**
     * 卡支付类型
     */
    public String cardPayType;

    public String supportBank;

    public String qid;

    public String qcookie;

    public String tcookie;

    /**
     * 支付密码设置策略
     */
    public String setPwdType;

    /**
     * 订单可用的支付方式，如 MOBILE_QCOIN
     */
    public String checkoutMethodAvail;

    /**
     * Keys are matched case-sensitively with equals on the literal, so "TS" or a null name changes
     * nothing. The value is stored exactly as given.
     */
    public void setField(String name, String value) {
        if ("support_bank".equals(name)) {
            supportBank = value;
        } else if ("needLogin".equals(name)) {
            needLogin = value;
        } else if ("logged".equals(name)) {
            logged = value;
        } else if ("logName".equals(name)) {
            logName = value;
        } else if ("ts".equals(name)) {
            timestamp = value;
        } else if ("product_name".equals(name)) {
            productName = value;
        } else if ("rec_amount".equals(name)) {
            recAmount = value;
        } else if ("mer_display_name".equals(name)) {
            merDisplayName = value;
        } else if ("sign".equals(name)) {
            sign = value;
        } else if ("card_pay_type".equals(name)) {
            cardPayType = value;
        } else if ("balance".equals(name)) {
            balance = value;
        } else if ("haspaypwd".equals(name)) {
            hasPayPwd = value;
        } else if ("hasmobilepwd".equals(name)) {
            hasMobilePwd = value;

            // Copies the value into the static PayConfig field too, so the global flag follows the
            // last hasmobilepwd key that any order received.
            PayConfig.hasMobilePwd = value;
        } else if ("user_bindphone".equals(name)) {
            userBindPhone = value;
        } else if ("question_key".equals(name)) {
            questionKey = value;
        } else if ("question_desc".equals(name)) {
            questionDesc = value;
        } else if ("qid".equals(name)) {
            qid = value;
        } else if ("qcookie".equals(name)) {
            qcookie = value;
        } else if ("tcookie".equals(name)) {
            tcookie = value;
        } else if ("fsetpwdtype".equals(name)) {
            setPwdType = value;
        } else if ("checkout_method_avail".equals(name)) {
            checkoutMethodAvail = value;
        }
    }

    public void updateSafeQuestion(String q_id, String q_desc) {

        // Logs at error level, with both the id and the question text.
        Logger.e(TAG, "updateSafeQuestion q_id is : " + q_id + " q_desc is : " + q_desc);
        this.questionKey = q_id;
        this.questionDesc = q_desc;
        // Storing a question also sets hasPayPwd to "Y", whatever it was before.
        this.hasPayPwd = "Y";
    }

    public void setHasMobilePwd(String pwd) {
        // Unlike setField, this writes "Y" to PayConfig whatever pwd is. For example,
        // setHasMobilePwd("N") leaves this field "N" and PayConfig "Y".
        PayConfig.hasMobilePwd = "Y";

        this.hasMobilePwd = pwd;
    }

}
