/* Stand-in for the share and sign-in SDK (com.umeng.socialize), which cannot be had here: it keeps
 * the platform settings and what is to be shared, and shares through Android's own chooser. */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share, by its address.
 */
public class UMImage {
	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
