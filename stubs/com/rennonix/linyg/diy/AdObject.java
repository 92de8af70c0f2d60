/* Stand-in for the ad SDK (com.rennonix.linyg), which cannot be had here: it always answers "no ad". */
package com.rennonix.linyg.diy;

import java.util.ArrayList;

/**
 * An ad as DiyManager would give it; this stand-in never gives one.
 */
public abstract class AdObject {
	public abstract ArrayList<String> getScreenShortcuts();

	public abstract String getAdId();

	public abstract String getAppName();

	public abstract String getAdText();

	public abstract String getPackageName();

	public abstract String getIconUrl();
}
