/* Stand-in for the ad SDK (com.rennonix.linyg), which cannot be had here: it always answers "no ad". */
package com.rennonix.linyg.banner;

public enum AdSize {
	FIT_SCREEN
}
