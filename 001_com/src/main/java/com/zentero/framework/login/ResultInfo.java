/*
 * Plain holder for a result code, error message and flag.
 */
package com.zentero.framework.login;

public class ResultInfo {
	/**
	 * 结果码
	 */
	public int code;

	/**
	 * 错误消息
	 */
	public String message;

	public int flag;
}
