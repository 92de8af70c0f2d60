package com.rennonix.dunkeng.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: uid, cached first pages, loved and collected ids.
 */
public class SharedPreferenceUtil {
	private SharedPreferences preferences;

	private SharedPreferenceUtil(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("dunkeng", Context.MODE_PRIVATE);
	}

	public static SharedPreferenceUtil getInstance(Context context) {
		return new SharedPreferenceUtil(context);
	}

	/**
	 * "" when the key was never set.
	 */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
