/* Stand-in for the share and sign-in SDK (com.umeng.socialize), which cannot be had here: it keeps
 * the platform settings and what is to be shared, and shares through Android's own chooser. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

public class UMSocialService {
	private final Config config = new Config();
	private String shareContent = "";
	private UMImage shareMedia;

	public Config getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	/**
	 * Hands the text, and the image's address when one is set, to the system share chooser.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareMedia == null ? shareContent
				: shareContent + " " + shareMedia.getUrl());
		activity.startActivity(Intent.createChooser(send, "分享"));
	}

	/**
	 * Platform settings and sign-in handlers.
	 */
	public static class Config {
		private final HashMap<String, String> platforms = new HashMap<String, String>();
		private final HashMap<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
		private SHARE_MEDIA[] platformOrder = SHARE_MEDIA.values();

		public void supportWXPlatform(Context context, String appId, String contentUrl) {
			platforms.put(SHARE_MEDIA.WEIXIN.name(), appId + " " + contentUrl);
		}

		public void supportWXCirclePlatform(Context context, String appId, String contentUrl) {
			platforms.put(SHARE_MEDIA.WEIXIN_CIRCLE.name(), appId + " " + contentUrl);
		}

		public void supportQQPlatform(Activity activity, String contentUrl) {
			platforms.put(SHARE_MEDIA.QQ.name(), contentUrl);
		}

		public void setPlatformOrder(SHARE_MEDIA... order) {
			platformOrder = order;
		}

		public void setSsoHandler(UMSsoHandler handler) {
			ssoHandlers.put(handler.getRequestCode(), handler);
		}

		/**
		 * The handler set for that request code, else null.
		 */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return ssoHandlers.get(requestCode);
		}
	}
}
