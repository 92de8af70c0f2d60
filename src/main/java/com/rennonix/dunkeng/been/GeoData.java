/*
 * Holds a location as integer latitude and longitude and an address.
 */
package com.rennonix.dunkeng.been;

/**
 * 地址信息
 */
public class GeoData {
	public int lat;
	public int lng;
	public String address;

}
