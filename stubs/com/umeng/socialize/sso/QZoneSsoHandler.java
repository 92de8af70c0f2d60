/* Stand-in for the share and sign-in SDK (com.umeng.socialize), which cannot be had here: it keeps
 * the platform settings and what is to be shared, and shares through Android's own chooser. */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity) {
		super(5657);
	}
}
