/* Stand-in for the ad SDK (com.rennonix.linyg), which cannot be had here: it always answers "no ad". */
package com.rennonix.linyg.spot;

import android.app.Activity;
import android.content.Context;

public class SpotManager {
	private static final SpotManager instance = new SpotManager();

	public static SpotManager getInstance(Context context) {
		return instance;
	}

	public void showSpotAds(Activity activity) {
	}
}
