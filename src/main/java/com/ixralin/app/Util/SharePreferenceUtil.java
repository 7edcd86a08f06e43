/*
 * Reads and writes one private SharedPreferences file, choosing the typed put or get from the
 * runtime class of the value or default.
 */
package com.ixralin.app.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values kept in one preferences file. A value is read back with a default of the type it
 * was stored with.
 */
public class SharePreferenceUtil {

	private static final String FILE_NAME = "share_data";

	/**
	 * Integer, Long, Boolean and Float are stored as such; anything else as its string.
	 */
	public static void put(Context context, String key, Object value) {
		// The file is opened by name on every call, and all keys share it, so a key written twice
		// with different types keeps only the last write.
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		// Anything not matched below, such as a Double, is stored as text, so 1.5 becomes "1.5"; a
		// null value removes the key, as putString with null does.
		if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Long)
			editor.putLong(key, (Long) value);
		else if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Float)
			editor.putFloat(key, (Float) value);
		else
			editor.putString(key, value == null ? null : value.toString());
		// commit writes synchronously on the calling thread; its success flag is not checked.
		editor.commit();
	}

	/**
	 * Returns the stored value as the type of defaultValue, or defaultValue when nothing is stored.
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Reading a key with a default of a different type than it was stored with makes
		// SharedPreferences throw ClassCastException.
		if (defaultValue instanceof Integer)
			return sp.getInt(key, (Integer) defaultValue);
		if (defaultValue instanceof Long)
			return sp.getLong(key, (Long) defaultValue);
		if (defaultValue instanceof Boolean)
			return sp.getBoolean(key, (Boolean) defaultValue);
		if (defaultValue instanceof Float)
			return sp.getFloat(key, (Float) defaultValue);
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}
}
