package com.zalrelor.uac.android.api;

import java.util.concurrent.TimeUnit;

/**
 * 接口{@code Future}用于检索请求的结果
 * @see OnResultListener
 */
public interface ResultFuture {

	/**
	 * 是否已经完成，包括被取消和发生错误。
	 */
	public boolean isDone();

	/**
	 * 是否已经取消。
	 */
	public boolean isCanceled();

	/**
	 * @return 结果的错误信息
	 */
	public ErrInfo getError();

	/**
	 * 等待直到结果被设定，获取这个结果。
	 * 
	 * @return 结果
	 */
	public Object getResult();

	/**
	 * 等待直到结果被设定，获取这个结果。有一定的时间限制。
	 * 
	 * @param timeLong 最长等待时间长度
	 * @param timeUnit 等待时间单位
	 * @return 结果
	 */
	public Object getResult(long timeLong, TimeUnit timeUnit);
}
