/*
 * Stores and reads single values in a named private SharedPreferences file. put chooses the typed
 * setter from the runtime type of the value, and get chooses the getter from the type of the
 * default. A key must therefore be read with a default of the same type it was stored with.
 */
package com.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取：值的类型由传入的值（取值时由默认值）决定
 */
public class SharedpreferencesUtils {

	public static void put(Context context, String fileName, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Other types, such as Double or String, are stored as their toString text, so 1.5d is
			// kept as "1.5" and must be read back with a String default.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	public static Object get(Context context, String fileName, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		// A null or non-primitive default reads the key as a String; for example, a default of
		// 0.5d becomes "0.5".
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}
}
