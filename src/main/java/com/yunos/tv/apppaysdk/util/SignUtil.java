/*
 * Signs request parameters by joining the sorted key-value pairs with the secret, hashing the
 * result with MD5, HmacMD5 or HmacSHA256, and returning uppercase hex. sign is the entry point
 * with no extra content: signParams builds the string, the digest helpers hash it, and toHex
 * encodes the bytes. Checked security exceptions are rewrapped as IOException, so callers handle
 * one exception type.
 */
package com.yunos.tv.apppaysdk.util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * 对传入参数进行签名的类
 *
 */
public class SignUtil {

    /**
     *
     * 支持 md5, hmac(HmacMD5), hmac-sha256 三种签名方式
     */
    public static String sign(Map<String, String> params, String secret, String signType) throws IOException {
        return signParams(params, null, secret, signType);
    }

    public static byte[] hmacSha256(String data, String key) throws IOException {
        try {
            SecretKey signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            return mac.doFinal(data.getBytes("UTF-8"));
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }

    public static String signParams(Map<String, String> params, String content, String appSecret, String signMethod) throws IOException {
        // Keys are sorted in natural String order, so the same map signs the same way whatever the
        // HashMap iteration order.
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder query = new StringBuilder();
        // For "md5" the secret is prepended here and appended again in the final else branch, so
        // params {b=2, a=1} with secret S hash the text "Sa1b2S".
        if ("md5".equals(signMethod)) {
            query.append(appSecret);
        }
        for (String key : keys) {
            String value = params.get(key);
            // Despite its name, isAllBlank returns true only when both key and value are
            // non-blank. Pairs with a null, empty or whitespace value are left out of the
            // signature.
            if (isAllBlank(new String[]{key, value})) {
                query.append(key).append(value);
            }
        }
        if (null != content) {
            query.append(content);
        }
        byte[] bytes = null;
        if ("hmac".equals(signMethod)) {
            bytes = hmacMd5(query.toString(), appSecret);
        } else if ("hmac-sha256".equals(signMethod)) {
            bytes = hmacSha256(query.toString(), appSecret);
        } else {
            query.append(appSecret);
            bytes = md5Bytes(query.toString());
        }
        return toHex(bytes);
    }

    public static byte[] md5Bytes(String data) throws IOException {
        return md5(data.getBytes("UTF-8"));
    }

    public static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            // The 0xFF mask avoids sign extension, so each byte becomes two uppercase hex digits:
            // -1 gives "FF" and 10 gives "0A".
            String hex = Integer.toHexString(buffer[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 所有字符串都非空白时返回 true；null 或空数组返回 false
     */
    public static boolean isAllBlank(String... strings) {
        boolean blank = false;
        if ((strings != null) && (strings.length != 0)) {
            blank = true;
            for (String string : strings) {
                blank &= !isBlank(string);
            }
            return blank;
        }
        return blank;
    }

    public static boolean isBlank(String string) {
        if ((string == null) || (string.length() == 0)) {
            return true;
        }
        int l = string.length();
        // Whitespace is judged by Character.isWhitespace, so a string of only spaces, tabs or
        // newlines counts as blank.
        for (int i = 0; i < l; i++) {
            if (!Character.isWhitespace(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static byte[] hmacMd5(String data, String key) throws IOException {
        try {
            SecretKey signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5");
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            return mac.doFinal(data.getBytes("UTF-8"));
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }

    public static byte[] md5(byte[] data) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }

}
