package com.zentero.framework.http;

/**
 * 请求的结果码，与 ClassRegistry 中异常对应的码一致
 */
public class BaseErrorCodes {
    // 请求被取消
    public static final int ABORTED = -1;
    // 成功
    public static final int SUCCESS = 1;
    // 读写异常
    public static final int IO_ERROR = 2;
    // 超时
    public static final int TIMEOUT = 3;
    // 空指针
    public static final int NULL_POINTER = 4;
    // 其他异常
    public static final int UNKNOWN = 5;
    // SSL 异常
    public static final int SSL_ERROR = 6;
    // 无网络
    public static final int NO_NETWORK = 7;
    // 服务器返回错误
    public static final int SERVER_ERROR = 8;
    // 响应解析失败
    public static final int PARSE_ERROR = 9;
}
