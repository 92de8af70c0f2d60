/* Stand-in for the ad SDK (com.rennonix.linyg), which cannot be had here: it always answers "no ad". */
package com.rennonix.linyg.diy;

import android.content.Context;

public class DiyManager {
	public static AdObject getAdObject(Context context) {
		return null;
	}

	public static void downloadAd(Context context, String adId) {
	}
}
