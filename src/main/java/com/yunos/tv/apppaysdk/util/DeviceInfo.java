/*
 * Collects device identifiers for the payment SDK: a cloud UUID with a fixed fallback, the model
 * name, a MAC address in uppercase hex, a UTDID, and Android system properties read through
 * reflection. getDeviceModel relies on getSystemProperty, and PayLog relies on
 * getSystemPropertyOrDefault. Most lookups catch their own failures and return a fallback value
 * instead of throwing.
 */
package com.yunos.tv.apppaysdk.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ta.utdid2.device.UTDevice;
import com.yunos.tvtaobao.uuid.CloudUUID;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;

/**
 * 
 * 设备信息
 * 
 */
public class DeviceInfo {
	
	public static String getUuid() {
		String uuid = "";
        try {
            uuid = CloudUUID.getCloudUUID();
        } catch (Throwable e) {
            PayLog.logWarn("app_pay_sdk", "getUUID error, e:" + e.getMessage());
            e.printStackTrace();
            uuid = "";
        }
        // A null or empty result also falls back, so callers always receive a non-empty UUID.
        if (TextUtils.isEmpty(uuid)) {
        	PayLog.logWarn("app_pay_sdk", "getUUID error, use default");
            uuid = "32CF0BD8B69435E2FAADECD2CCD0D3FC";
        }
        PayLog.logInfo("app_pay_sdk", "getUUID uuid=" + uuid);
        return uuid;
    }

    /**
     * 获取设备机型
     */
    public static String getDeviceModel() {
        String subModel = getSystemProperty("ro.product.device");
        String deviceModel = Build.MODEL;
        // Only for this one model name, matched case-insensitively, the ro.product.device value is
        // appended after "_prefix_". If that property read fails, the text "null" is appended.
        boolean cham = "VIDAA_TV".equalsIgnoreCase(deviceModel);
        if (cham) {
            deviceModel = deviceModel + "_prefix_" + subModel;
        } 
        return deviceModel;
    }
    
    public static String getSystemProperty(String key) {  
        try {  
            // Any failure in the class lookup, instance creation, invocation or cast lands in one
            // of the catches, and the method returns null.
            Class<?> cls = Class.forName("android.os.SystemProperties");  
            Method method = cls.getMethod("get", new Class[] { String.class });  
            Object obj = cls.newInstance();  
            Object result = method.invoke(obj, new Object[] { key });  
            return (String)result;  
        } catch (SecurityException e) {  
            e.printStackTrace();  
        } catch (NoSuchMethodException e) {  
            e.printStackTrace();  
        } catch (IllegalAccessException e) {  
            e.printStackTrace();  
        } catch (InstantiationException e) {  
            e.printStackTrace();  
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (InvocationTargetException e) {  
            e.printStackTrace();  
        } catch (ClassNotFoundException e) {  
            e.printStackTrace();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return null;  
    }

	public static String getUtdid(Context context) {
		return  UTDevice.getUtdid(context);
	}
	
	public static String getMacAddress(String interfaceName) {
        // A missing interface, a missing hardware address or any exception returns the
        // four-character text "null", not a null reference.
        String defaultMacAddress = "null";
        try {
            NetworkInterface nic = NetworkInterface.getByName(interfaceName);
            if (nic == null) {
                PayLog.logInfo("app_pay_sdk", "getMacAddress: NIC == null");
                return defaultMacAddress;
            }
            byte[] b = nic.getHardwareAddress();
            if (b == null) {
                PayLog.logInfo("app_pay_sdk", "getMacAddress: b == null");
                return defaultMacAddress;
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
                // "ffffffff". Single digits are zero-padded, so 0x0A gives "0a", which is
                // uppercased at the end. No separators are added.
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            defaultMacAddress = sb.toString().toUpperCase();
        } catch (Exception ex) {
            PayLog.logWarn("app_pay_sdk", "getMacAddress: error:" + ex.toString());
        }
        PayLog.logInfo("app_pay_sdk", "getMacAddress Mac Address : " + defaultMacAddress);
        return defaultMacAddress;
    }
	
	public static String getSystemPropertyOrDefault(String key, String def) {
        String valueStr = def;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The null target works because get is a static method. def is passed on, so the
            // platform returns it when the key is unset, and it is also returned if reflection
            // fails.
            valueStr = (String) get.invoke(null, key, def);
        } catch (Exception ex) {
            ex.printStackTrace();
            PayLog.logWarn("app_pay_sdk", "getSystemProperty fail for key(" + key + ")");
        }
        return valueStr;
    }
}
