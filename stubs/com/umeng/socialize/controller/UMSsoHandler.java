/* Stand-in for the share and sign-in SDK (com.umeng.socialize), which cannot be had here: it keeps
 * the platform settings and what is to be shared, and shares through Android's own chooser. */
package com.umeng.socialize.controller;

import android.content.Intent;

/**
 * A platform's sign-in handler, found again by the request code of the screen it started.
 * Sign-in itself is not rebuilt: the callback does nothing.
 */
public abstract class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
