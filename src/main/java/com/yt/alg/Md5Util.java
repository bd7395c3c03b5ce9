/*
 * Hashes the key followed by the password with MD5 and returns the 16-byte digest as 32 lowercase
 * hex digits, or null on failure.
 */
package com.yt.alg;

import java.security.MessageDigest;

/**
 * MD5工具类
 *
 */
public final class Md5Util {

    /**
     * 密码加密:key与密码拼接后取MD5,输出小写十六进制
     *
     * @param key      拼接在密码前的密钥
     * @param password 密码
     * @return 32位小写MD5,失败时为null
     */
    public static String encryptPassword(String key, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((key + password).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into a value from 0 to 255, and %02x pads it to
                // two digits: byte -1 gives ff and byte 10 gives 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
