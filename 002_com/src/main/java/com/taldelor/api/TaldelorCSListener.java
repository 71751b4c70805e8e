package com.taldelor.api;

import com.taldelor.api.bean.CustomerService;

/**
 * gotye客服相关回调接口
 *
 */
public interface TaldelorCSListener {

    /**
     * 获取客服结果回调
     * @param cs  客户系统信息
     * @param extra 标记请求时传入的数值
     * @param code 错误码
     */
	public void onGetCustomerService(String appkey, String userName, CustomerService cs, String extra, String info, int code);
}
