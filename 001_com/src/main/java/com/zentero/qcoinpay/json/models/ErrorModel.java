package com.zentero.qcoinpay.json.models;

import com.zentero.qcoinpay.main.BlankAct;

/**
 * 流程结束时带给调用方的错误：来源（PC 本地/支付服务，UC 用户中心）、对应的错误码与提示
 */
public class ErrorModel {

    public BlankAct.ErrorType errorType;

    /**
     * Set when errorType is PC. BlankAct stores the result code, HTTP status or 1400 here.
     */
    public String pcErrorCode;

    public String ucErrorCode;

    public String errorMsg;
}
