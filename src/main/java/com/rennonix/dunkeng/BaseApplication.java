/*
 * Sets up process-wide services at app start: the shared image loader, the social share controller
 * and a receiver for in-app message broadcasts. onCreate runs before any activity exists, so the
 * static share controller is ready when MainActivity adds its own share handlers. A broadcast with
 * the message action carries a JSON string, and its n_content field is shown as a long toast. Text
 * that does not parse is shown raw in a short toast.
 */
package com.rennonix.dunkeng;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
	private static final String TAG = "BaseApplication";
	/**
	 * Set once in initShare and read statically by activities; it stays null until onCreate has
	 * run.
	 */
	public static UMSocialService mController;

	/**
	 * The receiver acts only on this action and reads its text from the KEY_MESSAGE extra.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.mile.zhuanqian.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		// Uses three loader threads at normal priority and a memory cache of 2500000 bytes that
		// keeps one size per image. Disk-cache files are named by the MD5 of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY)
				.memoryCacheSize(2500000).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		ImageLoader.getInstance().init(config);
		registerMessageReceiver();
		initShare();
	}

	private void initShare() {
		mController = UMServiceFactory
				.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// Both WX platforms use the same app id and content URL from Config. setPlatformOrder then
		// fixes the order of the five share targets.
		mController.getConfig().supportWXPlatform(this, Config.WX_APPID,
				Config.WX_CONTENTURL);
		mController.getConfig().supportWXCirclePlatform(this, Config.WX_APPID,
				Config.WX_CONTENTURL);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ);
	}

	public void onTerminate() {
		unregisterReceiver(mMessageReceiver);
		super.onTerminate();
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				// Concatenation turns a missing extra into the text "null", which fails JSON
				// parsing and is shown as-is.
				setCostomMsg("" + messge);
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	private MessageReceiver mMessageReceiver;

	private void setCostomMsg(String msg) {
		try {
			JSONObject obj = new JSONObject(msg);
			String n_content = obj.optString("n_content");
			Toast.makeText(this, n_content, Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

	}
}
