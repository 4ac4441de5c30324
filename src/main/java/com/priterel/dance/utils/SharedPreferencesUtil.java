/*
 * Static access to one SharedPreferences file chosen by init, which must run first since every
 * method uses the stored instance. get and put pick the typed accessor from the runtime class of
 * the default or value. getList reads a JSON string written through put back as a typed list with
 * Gson.
 */
package com.priterel.dance.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 存取，值的类型由默认值/写入值决定
 */
public class SharedPreferencesUtil {
    private static SharedPreferences preferences = null;

    public static void init(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Integer, Boolean, Float and Long defaults use matching getters; any other default is cast to
     * String and throws ClassCastException if it is not one. get("agreedialog", 0) returns an
     * Integer.
     */
    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types, JSON text included, are stored through toString; a null value is stored
            // as null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but later reads through the same preferences see
        // the new value at once.
        editor.apply();
    }

    /**
     * 以JSON保存的列表，没有时返回空列表
     */
    public static <T> List<T> getList(String key, Class<T> cls) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return new ArrayList<T>();
        }
        // getParameterized builds List<cls> at runtime so Gson creates cls objects instead of
        // generic maps.
        List<T> list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        // Gson returns null for an empty string, which also becomes a new empty list.
        return list == null ? new ArrayList<T>() : list;
    }
}
