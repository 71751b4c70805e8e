/*
 * A serializable bean holding the result of placing an order: error text, order id, payment
 * parameters, child pay channel, return code and pay info, each with a getter and setter.
 */
package com.fentenix.interfaces.network.protocol.response;

import java.io.Serializable;

/**
 * 订单信息实体
 *
 */
public class OrderMsgResponse implements Serializable {
    public String ErrorMsg = "";
    public String OrderID;
    public String PayParam;
    public Integer PayChannel_child;
    /**
     * Stays -1 until setRetCode is called. ErrorMsg starts empty, and the other fields start null.
     */
    public int RetCode = -1;
    public String PayInfo;

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        ErrorMsg = errorMsg;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getPayParam() {
        return PayParam;
    }

    public void setPayParam(String payParam) {
        PayParam = payParam;
    }

    public Integer getPayChannel_child() {
        return PayChannel_child;
    }

    public void setPayChannel_child(Integer payChannel) {
        PayChannel_child = payChannel;
    }

    public int getRetCode() {
        return RetCode;
    }

    public void setRetCode(int retCode) {
        RetCode = retCode;
    }

    public String getPayInfo() {
        return PayInfo;
    }

    public void setPayInfo(String payInfo) {
        PayInfo = payInfo;
    }


    @Override
    public String toString() {
        // This text labels the child channel as PayChannel, and null fields print as null.
        return "OrderMsgResponse [ErrorMsg=" + ErrorMsg + ", OrderID="
                + OrderID + ", PayParam=" + PayParam + ", PayChannel="
                + PayChannel_child +", RetCode=" +RetCode+ ", PayInfo=" +PayInfo+ "]";
    }

}
