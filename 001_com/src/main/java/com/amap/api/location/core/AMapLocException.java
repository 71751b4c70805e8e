/*
 * Carries a location error as a message and a numeric code. The message constructor keeps the text
 * and looks up its code by exact match against the message constants. The no-argument constructor
 * keeps the defaults: code 0 and the default message.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	public AMapLocException(String message) {
		// Field initializers run before this body, so this assignment overrides the default
		// message. The text is not passed to Exception, so read it through getErrorMessage.
		this.errorMessage = message;
		parseErrorCode(message);
	}
	
	public AMapLocException(){
		
	}
	
	private String errorMessage = "正常";
	/**
	 * Stays 0 for the no-argument constructor and for any message that equals none of the
	 * constants.
	 */
	private int errorCode = 0;
	
	/**
	 * Callers pass one of these exact strings to the message constructor to get the matching code.
	 */
	public static final String ERROR_IO = "IO 操作异常 - IOException";
	public static final String ERROR_SOCKET = "socket 连接异常 - SocketException";
	public static final String ERROR_SOCKE_TIME_OUT = "socket 连接超时 - SocketTimeoutException";
	public static final String ERROR_INVALID_PARAMETER = "无效的参数 - IllegalArgumentException";
	public static final String ERROR_NULL_PARAMETER = "空指针异常 - NullPointException";
	public static final String ERROR_URL = "url异常 - MalformedURLException";
	public static final String ERROR_UNKNOW_HOST = "未知主机 - UnKnowHostException";
	public static final String ERROR_UNKNOW_SERVICE = "服务器连接失败 - UnknownServiceException";
	public static final String ERROR_PROTOCOL= "协议解析错误 - ProtocolException";
	public static final String ERROR_CONNECTION= "http连接失败 - ConnectionException";
	public static final String ERROR_UNKNOWN= "未知的错误";
	public static final String ERROR_FAILURE_AUTH= "key鉴权失败";
	
	/**
	 * Codes 21 to 32 pair one to one with the message constants above, in the same order.
	 */
	public static final int ERROR_CODE_IO = 21;
	public static final int ERROR_CODE_SOCKET = 22;
	public static final int ERROR_CODE_SOCKE_TIME_OUT = 23;
	public static final int ERROR_CODE_INVALID_PARAMETER = 24;
	public static final int ERROR_CODE_NULL_PARAMETER = 25;
	public static final int ERROR_CODE_URL = 26;
	public static final int ERROR_CODE_UNKNOW_HOST = 27;
	public static final int ERROR_CODE_UNKNOW_SERVICE = 28;
	public static final int ERROR_CODE_PROTOCOL= 29;
	public static final int ERROR_CODE_CONNECTION= 30;
	public static final int ERROR_CODE_UNKNOWN= 31;
	public static final int ERROR_CODE_FAILURE_AUTH= 32;

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public int getErrorCode(){
		return errorCode;
	}
	
	/**
	 * Matching is exact, so a message with extra text, different spacing, or null keeps code 0;
	 * passing ERROR_SOCKET, for example, yields 22.
	 */
	private void parseErrorCode(String errorMessage){
		if(ERROR_IO.equals(errorMessage)){
			errorCode = ERROR_CODE_IO;
		}else if(ERROR_SOCKET.equals(errorMessage)){
			errorCode = ERROR_CODE_SOCKET;
		}else if(ERROR_SOCKE_TIME_OUT.equals(errorMessage)){
			errorCode = ERROR_CODE_SOCKE_TIME_OUT;
		}else if(ERROR_INVALID_PARAMETER.equals(errorMessage)){
			errorCode = ERROR_CODE_INVALID_PARAMETER;
		}else if(ERROR_NULL_PARAMETER.equals(errorMessage)){
			errorCode = ERROR_CODE_NULL_PARAMETER;
		}else if(ERROR_URL.equals(errorMessage)){
			errorCode = ERROR_CODE_URL;
		}else if(ERROR_UNKNOW_HOST.equals(errorMessage)){
			errorCode = ERROR_CODE_UNKNOW_HOST;
		}else if(ERROR_UNKNOW_SERVICE.equals(errorMessage)){
			errorCode = ERROR_CODE_UNKNOW_SERVICE;
		}else if(ERROR_PROTOCOL.equals(errorMessage)){
			errorCode = ERROR_CODE_PROTOCOL;
		}else if(ERROR_CONNECTION.equals(errorMessage)){
			errorCode = ERROR_CODE_CONNECTION;
		}else if(ERROR_UNKNOWN.equals(errorMessage)){
			errorCode = ERROR_CODE_UNKNOWN;
		}else if(ERROR_FAILURE_AUTH.equals(errorMessage)){
			errorCode = ERROR_CODE_FAILURE_AUTH;
		}
		
	}
}
