/*
 * Compile-time constants for app identity, request status codes and share setup. The query of
 * WX_CONTENTURL carries APPID, 19.
 */
package com.rennonix.dunkeng;

public class Config {
	public static final String version_code = "1";
	public static final String APPID = "19";
	public static final boolean DEBUG = false;
	public final static int REQUEST_SUCCESS = 200;
	public final static int REQUEST_FAIL = -100;
	public static final String WX_APPID = "YOUR_WX_APPID";
	public static final String WX_CONTENTURL = "http://dz.example?appid="+APPID;
}
