/*
 * Process-wide holder for session data, reached through a lazily created singleton: the login uid,
 * last known location, notice text and pending update info. The uid is cached in a static field
 * and mirrored to shared preferences. getChannel reads the build's channel from manifest
 * meta-data.
 */
package com.rennonix.dunkeng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.rennonix.dunkeng.been.GeoData;
import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.utils.CommonUtil;

public class Common {
	private static Common common = null;
	public static String resolution = "";
	private static String uid = "";
	public int lat = 0;
	public int lng = 0;
	public String address = "";
	public boolean newRegister = false;
	public String notice_title = "";
	public String notice_content = "";
	public String update_content = "";
	public String update_url = "";



	public static Common getInstance() {
		if (common == null) {
			common = new Common();
		}
		return common;
	}


	
	public void setUpdate(String content,String url){
		update_content = content;
		update_url = url;
	}
	public void setUid(Context context,String _uid) {
		uid = _uid;
		SharedPreferenceUtil.getInstance(context).putString("login_uid", uid);
	}
	
	/**
	 * Returns the cached uid. On first use after a restart, when the cache is empty, it loads the
	 * uid from preferences under login_uid, which costs one preference read.
	 */
	public String getUid(Context context) {
		String s = "";
		if (!CommonUtil.isNull(uid)) {
			s = uid;
		} else {
			if (CommonUtil.isNull(uid)) {
				uid = SharedPreferenceUtil.getInstance(context).getString("login_uid");
			} 
				s = uid;
			
		}
		return s;
	}


	public GeoData getGeoData(Context context) {
		GeoData geo = new GeoData();
		geo.lat = lat;
		geo.lng = lng;
		geo.address = address;
		return geo;
	}
	
	/**
	 * Any failure, including an app with no meta-data bundle, yields an empty string.
	 */
	public static String getChannel(Context context) {
		String c = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object value = ai.metaData.get("UMENG_CHANNEL");
			if (value != null) {
				c = value.toString();
			}
		} catch (Exception e) {

		}
		return c;
	}
	
}
