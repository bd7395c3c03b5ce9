package com.yt.alg;

/**
 * 工具类DES加密解密算法对应枚举类
 *
 */
public enum AlgType {
    /**
     * DES算法
     */
    DES_ONLY,
    /**
     * 利用base64编码加密后的des
     */
    DES_WITH_BASE_64;
}
