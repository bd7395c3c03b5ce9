package com.yt.http;

/**
 * 错误码统一管理
 *
 */
public abstract class ErrorCode {

    /**
     * IO异常
     */
    public static final int ERROR_IOEXCEPTION = 0;

    /**
     * 创建连接失败
     */
    public static final int ERROR_CREATE_CONNECT_FAILD = 1;

    /**
     * 读取响应出错
     */
    public static final int ERROR_READ_RESPONSE = 2;

    /**
     * 连接超时
     */
    public static final int ERROR_TIME_OUT = 3;

    /**
     * 链接错误
     */
    public static final int ERROR_URL = 4;

    /**
     * 服务器出错
     */
    public static final int ERROR_SERVER = 5;

    /**
     * DES加密解析错误
     */
    public static final int ERROR_DES_KEY = 6;

    /**
     * 网络不可用
     */
    public static final int ERROR_NET_WORK = 7;

    /**
     * 回调接口异常
     */
    public static final int ERROR_CALL_BACK = 8;

    /**
     * 未知错误
     */
    public static final int ERROR_OTHERS = 9;

}
