/* Stand-in for the ad SDK (com.rennonix.linyg), which cannot be had here: it always answers "no ad". */
package com.rennonix.linyg.banner;

import android.content.Context;
import android.view.View;

/**
 * An empty banner view.
 */
public class AdView extends View {
	public AdView(Context context, AdSize size) {
		super(context);
	}
}
