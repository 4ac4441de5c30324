/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the key string's
 * bytes as the key and one fixed IV for both directions, so encrypt's Base64 output decrypts again
 * with the same key. Both methods print and swallow any exception and return null instead of
 * throwing.
 */
package com.priterel.paylibrary.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class InitiaAESUtils {
    public static final String AES = "AES";
    public static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
    /**
     * Shared by encrypt and decrypt; its 16 bytes match the AES block size, which CBC requires of
     * an IV.
     */
    public static final String iv = "1234567812345678";

    /**
     * The key string must give 16, 24 or 32 bytes for AES; otherwise init throws and null is
     * returned.
     */
    public static String decrypt(String sKey, String dstStr) {
        try {
            byte[] encryptedData1 = Base64.decode(dstStr, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), AES);
            // 设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            // 执行操作
            byte[] original = cipher.doFinal(encryptedData1);
            // Builds the plaintext with the platform default charset, the same one getBytes uses
            // in encrypt.
            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * 加密字符串
     *
     * @param secureKey 加密的密码
     * @param encryptStr  要加密的字符串
     * @return 加密结果
     */
    public static String encrypt(String secureKey, String encryptStr) {
        try {
            Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(secureKey.getBytes(), AES);
            // 设置为加密模式
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            // 执行操作
            byte[] original = cipher.doFinal(encryptStr.getBytes());
            return Base64.encodeToString(original, Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


}
