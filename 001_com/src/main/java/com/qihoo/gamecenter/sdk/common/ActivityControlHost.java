package com.qihoo.gamecenter.sdk.common;

/**
 * The activity that hosts ActivityControls: it forwards its events to the control set last, and
 * hands results back to the caller's callback.
 */
public interface ActivityControlHost {

	/**
	 * 设置页面控制器，页面之后的事件都交给它处理
	 * 
	 * @param control
	 *            控制器
	 */
	public void setActivityControl(ActivityControl control);

	/**
	 * 执行调用方的回调
	 * 
	 * @param data
	 *            回调数据
	 */
	public void execCallback(String data);
}
