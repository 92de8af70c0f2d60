/*
 * Builds the "more" view: one click handler wires each menu row to an action, and an image or
 * banner fills the ad slot. Version checks go out through HttpRequest.update, and the returned id
 * is kept so onHttpSuccess and onHttpFail forward only that request's result to mHandler, which
 * shows the update dialog or a network error. Cache clearing runs on a worker thread and reports
 * back to handler after a one-second delay. Both flows share the dialog field, which holds the
 * current progress dialog until a handler message dismisses it.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseView;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.been.BannerBean;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.downloader.ApkLoadTask;
import com.rennonix.dunkeng.downloader.DownloadNotification;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.DialogUtil;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.linyg.banner.AdSize;
import com.rennonix.linyg.banner.AdView;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MoreMain extends BaseView implements View.OnClickListener {

	TextView tv_title;
	TextView tv_recommend;
	TextView tv_about;
	TextView tv_clean;
	TextView tv_idea;
	TextView tv_night;
	TextView tv_night_model;
	TextView tv_sendfriend,tv_version;
	// Id of the pending version-check request, matched in the HTTP callbacks
	private long flag_request = 0;
	/**
	 * Message codes for mHandler; a failure message carries the HTTP error code in arg1.
	 */
	private final int VERSION_REQUEST_SUCCESS = 200,
			VERSION_REQUEST_FAIL = -100;
	/**
	 * Message code for handler, sent by the cache-clearing thread when it is done.
	 */
	private final int FINISH_SHOW = 1;
	/**
	 * Progress dialog of whichever flow ran last; the version check and cache clear both overwrite
	 * it, and their handler cases dismiss it.
	 */
	private Dialog dialog;
	private Handler handler;
	private Handler mHandler;

	private LinearLayout ad_layout;
	private ImageLoader imageLoader;
	private  ImageView iv_shengqian;
	private DisplayImageOptions options;
	/**
	 * Set inside the banner loop, so it ends up holding the last list element; the click listener
	 * reads this field at click time, not a per-item copy.
	 */
	private BannerBean adBanner;
	
	public MoreMain(BaseActivity context) {
		super(context, R.layout.more_main);
		
		// A no-argument Handler binds to the Looper of the thread running this constructor, so
		// messages posted from the worker thread are handled there.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case FINISH_SHOW:
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(getContext(),
							vActivity.getString(R.string.clean_finish),
							Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
			}

		};

		mHandler = new Handler() {
			// Kept as handler fields so the dialog's click listener can still read them after
			// handleMessage has returned.
			private String updateurl;
			private String updatecontent;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case VERSION_REQUEST_SUCCESS:
					if (dialog != null) {
						dialog.dismiss();
					}
					String result = String.valueOf(msg.obj);
					try {
						JSONObject json = new JSONObject(result);
						// optInt gives 0 for a missing status. Any status other than
						// REQUEST_SUCCESS only dismisses the progress dialog and shows nothing
						// else.
						if (json.optInt("status") == Config.REQUEST_SUCCESS) {
							updateurl = json.optString("updateurl");
							updatecontent = json.optString("updatecontent");

							Log.i("TAG", updatecontent + "::" + updateurl);

							DialogUtil.showOKCancelDialog(vActivity, "版本更新",
									updatecontent, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												// An empty updateurl means no newer build, so the
												// positive button just closes the dialog.
												if (updateurl.equals("")) {
													Log.i("TAG", "当前为最新版本");
													dialog.dismiss();
												} else {
													// The launcher icon is handed to the download task,
													// and a notification is bound to the task after
													// submit so it tracks that download.
													Bitmap icon = ((BitmapDrawable) (vActivity
															.getResources()
															.getDrawable(R.drawable.ic_launcher)))
															.getBitmap();
													ApkLoadTask task = new ApkLoadTask(
															vActivity,
															updateurl, "御姐后花园版本更新", icon);
													task.submit();
													DownloadNotification notification = new DownloadNotification(
															vActivity, null);
													notification.bind(task);
												}

											} else {
												dialog.dismiss();
											}

										}
									});
						}
					} catch (Exception e) {
						// Malformed JSON is only printed; the progress dialog was already
						// dismissed above.
						e.printStackTrace();
					}
					break;
				case VERSION_REQUEST_FAIL:
					if (dialog != null) {
						dialog.dismiss();
					}
					// arg1 holds the errorCode copied in onHttpFail.
					CommonUtil.showNetErrorMsg(vActivity, msg.arg1);
					break;
				default:
					break;
				}

			}

		};
		initUI();
	}

	public void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.title_more);

		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
		tv_recommend.setOnClickListener(this);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_about.setOnClickListener(this);
		tv_clean = (TextView) findViewById(R.id.tv_clean);
		tv_clean.setOnClickListener(this);
		tv_idea = (TextView) findViewById(R.id.tv_idea);
		tv_idea.setOnClickListener(this);
		tv_night = (TextView) findViewById(R.id.tv_night);
		tv_night.setOnClickListener(this);
		tv_night_model = (TextView) findViewById(R.id.tv_night_model);
		tv_night_model.setOnClickListener(this);
		tv_sendfriend = (TextView) findViewById(R.id.tv_sendfriend);
		tv_sendfriend.setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setOnClickListener(this);
		
		imageLoader = ImageLoader.getInstance();
		// Banner images are cached in memory and on disk and drawn with a 10-pixel corner radius.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10))
				.build();
		
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		iv_shengqian = (ImageView) findViewById(R.id.iv_shengqian);
		
		showAD();
	}

	private void showAD() {
		iv_shengqian.setVisibility(View.VISIBLE);
		ArrayList<BannerBean> adBannerList=DataModel.adBannerLists;

		// With no banner data, the built-in fallback ad is used instead.
		if (null == adBannerList || adBannerList.size()==0) {
			adShengQian();
		}else {
			adBanner(adBannerList);
		}
	}

	private void adBanner(ArrayList<BannerBean> adBannerList) {
		LogUtil.i("adBannerList"+adBannerList.toString());
		// Every pass loads into the same ImageView and replaces its listener. With two banners,
		// the second one's image request is the last one made and its data is what a click uses.
		for (int i = 0; i < adBannerList.size(); i++) {

			adBanner=adBannerList.get(i);
			LogUtil.i("items222222222222222"+adBannerList.toString());
			LogUtil.i("getSkip_url:" + adBanner.getSkip_url());
			imageLoader.displayImage(adBanner.getImage_url(),
					iv_shengqian, options);
			iv_shengqian.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type 0 downloads an APK from skip_url, type 1 opens skip_url in
					// WebViewActivity, and any other type does nothing on click.
					if (0 == adBanner.getType()) {
						Bitmap icon = ((BitmapDrawable) (vActivity
								.getResources()
								.getDrawable(R.drawable.ic_launcher)))
								.getBitmap();
						ApkLoadTask task = new ApkLoadTask(vActivity,
								adBanner.getSkip_url(), "萌妹不寂寞", icon);
						task.submit();
						DownloadNotification notification = new DownloadNotification(
								vActivity, null);
						notification.bind(task);
					} else if(1==adBanner.getType())
					{
						Intent aboutIntent = new Intent(vActivity,
								WebViewActivity.class);
						aboutIntent.putExtra("url", adBanner.getSkip_url());
						aboutIntent.putExtra("title", adBanner.getTitle());
						vActivity.startActivity(aboutIntent);
					}
				}
			});
		}

	}

	private void adShengQian() {
		// The fixed drawable and its download click are shown only when the checked package is not
		// installed; otherwise an AdView fills ad_layout.
		boolean shengqian = !CommonUtil.isClientInstalled(vActivity,
				"com.mile.zhuanqian");
		if (shengqian) {
			iv_shengqian.setVisibility(View.VISIBLE);
			iv_shengqian.setImageResource(R.drawable.ad_shengqian);
			iv_shengqian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bitmap icon = ((BitmapDrawable) (vActivity.getResources()
							.getDrawable(R.drawable.ic_launcher))).getBitmap();
					ApkLoadTask task = new ApkLoadTask(
							vActivity,
							"http://files.example/apk/742db1a.apk",
							"省钱助手", icon);
					task.submit();
					DownloadNotification notification = new DownloadNotification(
							vActivity, null);
					notification.bind(task);

				}
			});
		} else {
			// In this branch iv_shengqian keeps the visibility set in showAD but gets no image or
			// listener here.
			AdView adView = new AdView(vActivity, AdSize.FIT_SCREEN);
			ad_layout.addView(adView);
		}
	}

	private void request() {
		// The dialog is stored before the request starts so the success or failure message can
		// dismiss it.
		dialog = DialogUtil.showProgressDialog(vActivity, "版本",
				vActivity.getString(R.string.check_version), null);
		flag_request = HttpRequest.update(vActivity, Config.APPID, Common
				.getInstance().getUid(vActivity), Config.version_code);

	}

	@Override
	public void onHttpFail(int errorCode, long flag) {
		Log.i("TAG", "requestFail");
		// Responses for other request ids skip mHandler and only reach the superclass.
		if (flag_request == flag) {
			// Results are passed through mHandler so the dialog and toast work runs on the
			// handler's thread rather than the callback's.
			Message msg = new Message();
			msg.what = VERSION_REQUEST_FAIL;
			msg.arg1 = errorCode;
			mHandler.sendMessage(msg);
		}
		super.onHttpFail(errorCode, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		Log.i("TAG", "request Success");
		if (flag_request == flag) {
			Message msg = new Message();
			msg.obj = result;
			msg.what = VERSION_REQUEST_SUCCESS;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}

	@Override
	public void onClick(View v) {
		// The night-model row is deselected on every click, whichever row was pressed.
		tv_night_model.setSelected(false);
		switch (v.getId()) {
		case R.id.tv_version:
			request();
			break;
		case R.id.tv_night:
			setSelected(true);
			Log.i("TAG", "tv_night");
			break;
		case R.id.tv_night_model:
			setSelected(true);
			Log.i("TAG", "tv_night_model");
			break;
		case R.id.tv_sendfriend:
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					vActivity.getString(R.string.sendfreind_shared_title));
			// Takes five digits of the current millisecond count. For example, "1234567890123"
			// gives "78901". The string needs at least 11 digits or substring throws.
			String time =String.valueOf(System.currentTimeMillis()).substring(6, 11);
			sendIntent.putExtra(
					Intent.EXTRA_TEXT,
					vActivity.getString(R.string.sendfreind_shared_content)
							+ "http://share.example" + "?appid=19" + "&r=" + time);
			// FLAG_ACTIVITY_NEW_TASK lets the chooser start without relying on the caller's task.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			vActivity.startActivity(Intent.createChooser(sendIntent,
					vActivity.getString(R.string.sendfreind_title)));
			break;
		case R.id.tv_idea:
			vActivity.startActivity(new Intent(vActivity,
					FeedbackActivity.class));
			break;
		case R.id.tv_clean:
			dialog = DialogUtil.showProgressDialog(vActivity, "清除缓存",
					vActivity.getString(R.string.clean_cache), null);
			// Clearing the disc cache touches files, so both clears run on a new thread instead of
			// the click thread.
			new Thread() {

				@Override
				public void run() {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					Message msg = new Message();
					msg.what = FINISH_SHOW;
					// The one-second delay keeps the progress dialog up at least that long before
					// handler dismisses it and shows the toast.
					handler.sendMessageDelayed(msg, 1000);
					super.run();
				}

			}.start();

			break;
		case R.id.tv_recommend:
			vActivity.startActivity(new Intent(vActivity,
					RecommendActivity.class));
			break;
		case R.id.tv_about:

			// The about page reuses WebViewActivity with a fixed URL and the about string as its
			// title.
			Intent aboutIntent = new Intent(vActivity, WebViewActivity.class);
			aboutIntent.putExtra("url", "http://app.example/api.php?c=index&a=about&appid=19");
			aboutIntent.putExtra("title", vActivity.getString(R.string.about));
			vActivity.startActivity(aboutIntent);
			break;
		}
	}
}
