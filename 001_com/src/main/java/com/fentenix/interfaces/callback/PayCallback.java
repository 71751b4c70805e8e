/*
 * Declares the listener that a payment flow notifies as it moves through paying, placing the
 * order, querying the result and cancelling. Every method returns void, so the caller learns
 * nothing back from the listener, and each event carries only strings, integer codes or the
 * pay-type schema.
 */
package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

public interface PayCallback {

    public void onPaying(String message);//支付中的状态

    public void onPaySuccess(String tradeid);//支付成功
    
    public void onPayFail(String message, int errorCode, String tranid);//支付失败

    public void onPayCancel(int cancelCode);//支付取消

    public void onQueryPrev(String message, Paytype_Schema payType, int costShow, String currency);//查询结果

    public void update(int updateCode);

    public void onOrderFail(String message, int errorCode, String errorInfo,
                            Object... objects);//下单失败

    public void updateOrderID(String orderId);

    public void OnorderSuccess();

}
