package com.taldelor.api;

import com.taldelor.api.bean.CustomerServer;

/**
 * extra is the value given with the request, returned unchanged.
 */
public interface TaldelorServerListener {

    /**
     <p/>
     获取逻辑服务器结果回调
     *
     * @param ls    逻辑服务器
     * @param extra 标记请求时传入的数值
     * @param code  错误码
     */
	public abstract void onGetLogicServer(String appkey, String userName, CustomerServer ls, String extra, int code);
}
