/*
 * Turns an OrderBean into an OrderReq, sends it through HttpReqTask, and maps every reply into an
 * OrderMsgResponse. The OrderMsgResponse is always passed to the caller's callback. Success and
 * error replies are decoded the same way. A reply that cannot be decoded becomes RetCode 1001 with
 * a generic retry message. PayInfo is always copied from the original request, so the caller can
 * match the result to its order.
 */
package com.fentenix.interfaces;

import android.content.Context;

import com.fentenix.http.RequestCallback;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.response.OrderRsp;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

public class OnOrder {
	private static final String TAG = OnOrder.class.getSimpleName();

	/**
	 * 支付请求接口
	 * 
	 * @param orderParam
	 *            支付业务请求参数
	 * @param callback
	 *            支付请求回调接口
	 */
	public void onOrder(Context context, final OrderBean orderParam, final AbstractAsyncTask.Callback callback) {
		// Both arguments are checked up front, so the anonymous callback below can use orderParam
		// and callback without null checks failing.
		if (orderParam == null) {
			throw new IllegalArgumentException("order params is invalid");
		}
		if (callback == null) {
			throw new IllegalArgumentException("order callback is invalid");
		}
		// 消息体
		OrderReq order = new OrderReq(orderParam.getPayChannel().PayType,
				orderParam.getPayInfo(), orderParam.getFeeID(),
				orderParam.getFinalPayPrice(), orderParam.getIgnoreLast(),
				orderParam.getPayPwd(), orderParam.getTransID());

		Logger.info(order.toString());
		// 启动异步网络下单请求
		HttpReqTask.getInstance().order(order, new RequestCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExeute(JSONObject jsonObject) {
				
				// decodeJson yields null when the JSON does not decode as an OrderRsp, which sends
				// control to the 1001 branch.
				OrderRsp response = (OrderRsp) Response.decodeJson(
						OrderRsp.class, jsonObject);
				if (response != null) {
					OrderMsgResponse orderResp = new OrderMsgResponse();
					// Order details are optional; a reply with only a header still reports its
					// RetCode and ErrMsg, leaving OrderID and PayParam unset.
					if (response.getOrderInfo() != null) {
						orderResp.OrderID = response.getOrderInfo().OrderID;
						orderResp.PayChannel_child=response.getOrderInfo().payChannel;
						orderResp.PayParam = response.getOrderInfo().PayParam;
					}
					orderResp.RetCode = response.getmHeader().RetCode;
					orderResp.ErrorMsg = response.getmHeader().ErrMsg;
					orderResp.PayInfo = orderParam.getPayInfo();
					if (callback != null) {
						callback.onCallback(orderResp);
					}
				} else {
					Logger.error("订单请求响应为空或者CmdID不对!!!");
					OrderMsgResponse orderResp = new OrderMsgResponse();
					Logger.error("消息格式错误.json=[" + jsonObject.toString() + "]非下单协议");
					// 1001 is the local code for an unusable success reply, reported together with
					// the raw JSON in the log above.
					orderResp.RetCode = 1001;
					orderResp.ErrorMsg = "支付失败，请重试。";
					if (callback != null) {
						callback.onCallback(orderResp);
					}
				}
			}

			@Override
			public void onError(JSONObject jsonObject) {
			
				Logger.error("订单请求响应onError回调!!!");
				// Error replies may still carry order details and a server header, so they are
				// decoded the same way as success replies before falling back to 1001.
				OrderRsp response =(OrderRsp) Response.decodeJson(OrderRsp.class, jsonObject);
				OrderMsgResponse orderResp = new OrderMsgResponse();
				if (response != null && response.getOrderInfo() != null) {
					orderResp.OrderID = response.getOrderInfo().OrderID;
					orderResp.PayChannel_child=response.getOrderInfo().payChannel;
					orderResp.PayParam = response.getOrderInfo().PayParam;
				}
				if (response != null) {
					orderResp.RetCode = response.getmHeader().RetCode;
					orderResp.ErrorMsg = response.getmHeader().ErrMsg;
				} else {
					orderResp.RetCode = 1001;
					orderResp.ErrorMsg = "支付失败，请重试。";
				}
				orderResp.PayInfo = orderParam.getPayInfo();
				Logger.error(orderResp.ErrorMsg);
				if (callback != null) {
					callback.onCallback(orderResp);
				}
			}

			@Override
			public void dismissPD() {
			
			}
		});
	}
}
