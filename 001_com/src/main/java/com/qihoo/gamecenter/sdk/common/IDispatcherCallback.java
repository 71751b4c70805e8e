package com.qihoo.gamecenter.sdk.common;

/**
 * 分发回调接口
 * 
 * Receives the result of a Matrix.execute or Matrix.invokeActivity call, as the text (mostly JSON)
 * that the called function reports.
 */
public interface IDispatcherCallback {

	/**
	 * 执行结束
	 * 
	 * @param data
	 *            结果数据
	 */
	public void onFinished(String data);
}
