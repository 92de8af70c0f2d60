package com.rennonix.dunkeng.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Shows the message the server sent with a status other than 200.
	 */
	public static void showErrorMsg(Activity activity, JSONObject json) {
		Toast.makeText(activity, json.optString("msg", "请求失败"), Toast.LENGTH_SHORT).show();
	}

	public static void showNetErrorMsg(Activity activity, int code) {
		Toast.makeText(activity, "网络连接失败(" + code + ")，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	public static boolean isClientInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens an installed app by its launch intent; returns false when it has none.
	 */
	public static boolean launchClient(Context context, String uri, String packageName, boolean newTask) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * format 5: the date a list row shows, 14: its time of day, 12: the time a review row shows.
	 */
	public static String longToTime(long millis, int format) {
		String pattern;
		switch (format) {
		case 5:
			pattern = "yyyy-MM-dd";
			break;
		case 14:
			pattern = "HH:mm";
			break;
		case 12:
			pattern = "MM-dd HH:mm";
			break;
		default:
			pattern = "yyyy-MM-dd HH:mm:ss";
			break;
		}
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
