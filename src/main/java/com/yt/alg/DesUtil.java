/*
 * Encrypts a UTF-8 string to bytes and decrypts bytes back to a string with DES, deriving the key
 * from the UTF-8 bytes of the key string. Both methods print the stack trace and return null on
 * any failure. A new Cipher is built for each call, so the methods share no state.
 */
package com.yt.alg;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密解密工具类,密钥取key的字节
 *
 */
public final class DesUtil {

    private static final String ALGORITHM = "DES";
    private static final String ENCODING = "UTF-8";

    /**
     * DES加密
     *
     * @param data 明文(UTF-8)
     * @param key  密钥
     * @return 密文,失败时为null
     */
    public static byte[] encrypt(String data, String key) {
        try {
            return getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(ENCODING));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DES解密
     *
     * @param data 密文
     * @param key  密钥
     * @return 明文(UTF-8),失败时为null
     */
    public static String decrypt(byte[] data, String key) {
        try {
            return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(data), ENCODING);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher getCipher(int mode, String key) throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM)
                .generateSecret(new DESKeySpec(key.getBytes(ENCODING)));
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, secretKey);
        return cipher;
    }
}
