/*
 * Builds a signed query string. Each map entry becomes a URL-encoded "key=value" pair, and the
 * pairs are sorted and joined with "&". md5 then hashes the joined text followed by the key, which
 * gives the trailing sign parameter.
 */
package com.ixvevio.pay.net;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SignUtils {


    public static String buildSignedParams(HashMap hashMap, String signKey) {
        ArrayList<String> params = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        try {
            if (hashMap != null) {
                Iterator iterator = hashMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Both key and value are cast to String. A null value makes URLEncoder throw
                    // before anything is appended, so the method returns an empty string.
                    params.add(URLEncoder.encode((String) entry.getKey(), "UTF-8") + "=" + URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                }
                // Sorting compares whole encoded pairs: keys "b" and "A" give "A=1&b=2&", and "a="
                // comes before "ab=" because '=' sorts below letters.
                Collections.sort(params, new ParamKeyComparator());
                for (String param : params) {
                    sb.append(param);
                    sb.append("&");
                }
            }
            if (TextUtils.isEmpty(sb.toString())) {// 请求的参数为空
                sb.append("sign=" + md5(sb.toString(), signKey));
            } else {
                // The trailing "&" is cut before hashing, so "A=1&b=2" plus the key is hashed. A
                // null or empty map gives only "sign=" and the hash of the key.
                sb.append("sign=" + md5(sb.substring(0, sb.length() - 1), signKey));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    public static String md5(String data, String key) {
        byte[] hash;
        StringBuffer hexString = new StringBuffer();
        try {
            String combineStr = data + key;
            hash = MessageDigest.getInstance("MD5").digest(combineStr.getBytes("UTF-8"));
            for (byte b : hash) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, so the
                // 16-byte digest becomes 32 characters.
                hexString.append(String.format("%02x", b & 0xFF));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hexString.toString();
    }
}
