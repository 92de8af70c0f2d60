/*
 * Binds a list of ContentBeen entries to list rows, showing type 1 entries as ad rows and all
 * others as posts with image, time, like, collect, review and share controls. Like and collect
 * state comes from two preference strings of #id# markers, which only notifyDataSetChanged loads;
 * rows bound before the first such call show nothing as liked or collected. Taps on like, collect
 * and share pass a status code and the entry to SectionOnOperate. notifyDataSetChanged(int,
 * String) applies the same codes to the counts held in the list and then refreshes.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.media.UMImage;
import com.rennonix.dunkeng.BaseApplication;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.downloader.ApkLoadTask;
import com.rennonix.dunkeng.downloader.DownloadNotification;
import com.rennonix.dunkeng.ui.AnimationController;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.linyg.diy.DiyManager;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

public class SectionAdapter extends BaseAdapter {
	/**
	 * Held by reference from the constructor; getCount treats null as empty, but getItem does not.
	 */
	private ArrayList<ContentBeen> items;
	private Activity context;
	private SectionOnOperate onOperate;
	private LayoutInflater vInflater;

	private AnimationController animController;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	/**
	 * Screen width in pixels, read once in the constructor and used as the width of every post
	 * image.
	 */
	private int width;

	/**
	 * Liked ids as #id# markers, read from the "operator_love" preference; empty until
	 * notifyDataSetChanged first runs.
	 */
	private String strLove = "";
	/**
	 * Collected ids as #id# markers from the "operator_collect" preference, loaded at the same
	 * time as strLove.
	 */
	private String strColloct = "";
	private String strReView = "";

	public SectionAdapter(Activity context, LayoutInflater vInflater,
			ArrayList<ContentBeen> _items, SectionOnOperate _onOperate) {
		items = _items;
		this.context = context;
		this.vInflater = vInflater;
		this.onOperate = _onOperate;
		// 屏幕
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		imageLoader = ImageLoader.getInstance();
		// Shared by the ad image and the post image: stub while loading, memory and disc caching,
		// 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_small)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		animController = new AnimationController();
	}

	@Override
	public void notifyDataSetChanged() {

		// The marker strings are re-read before super.notifyDataSetChanged so rows rebound by the
		// list see the current like and collect state.
		strLove = SharedPreferenceUtil.getInstance(context).getString(
				"operator_love");

		LogUtil.v("strLove:" + strLove);

		strColloct = SharedPreferenceUtil.getInstance(context).getString(
				"operator_collect");
		super.notifyDataSetChanged();
		LogUtil.i("refresh data yes");
	}

	// 通过点击的动作刷新信息
	public void notifyDataSetChanged(int type, String id) {

		// Codes 1 and 2 add or remove one like, 4 and 5 one collection; type 3 or any other code
		// changes no count but still refreshes. Example: an entry with love 7 and type 2 ends with
		// love 6.
		LogUtil.i("notifyDataSetChanged");
		if (type > 0) {
			for (ContentBeen item : items) {

				if (item.getId().equals(id)) {
					switch (type) {
					case 1: // 点击
						LogUtil.i("click1");
						item.setLove(item.getLove() + 1);
						break;
					case 2:
						LogUtil.i("cancel1");
						item.setLove(item.getLove() - 1);
						break;
					case 4:
						item.setConllet(item.getConllet() + 1);
						break;
					case 5:
						item.setConllet(item.getConllet() - 1);
						break;
					}
					// Leaves the for loop, not just the switch, so only the first entry with a
					// matching id is changed.
					break;
				}
			}
		}
		// Goes through the no-argument version, so the preference strings are re-read as well.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public ContentBeen getItem(int position) {
		// Throws if items is null or position is out of range.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private boolean checkOperator(int type, String id) {
		// Wrapping the id in # on both sides keeps "#12#" from matching inside "#123#".
		String temp = "#" + id + "#";

		// Only codes 1 and 4 have a stored string; any other code reports false.
		if (type == 1) {
			return strLove.contains(temp);

		} else if (type == 4) {

			return strColloct.contains(temp);

		}

		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("TAG", "new sectionmessage");
		ItemHolder holder;
		if (convertView == null) {
			convertView = vInflater.inflate(R.layout.weibo_item, null);

			holder = new ItemHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

			holder.tvLove = (TextView) convertView.findViewById(R.id.tv_love);
			holder.tvCollect = (TextView) convertView
					.findViewById(R.id.tv_collect);

			holder.tvShare = (TextView) convertView.findViewById(R.id.tv_share);

			holder.tvReview = (TextView) convertView
					.findViewById(R.id.tv_review);

			holder.tvContet = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.btnGif = (Button) convertView.findViewById(R.id.btn_gif);

			holder.ad_layout = (LinearLayout) convertView
					.findViewById(R.id.ll_ad);
			holder.weibo_layout = (LinearLayout) convertView
					.findViewById(R.id.ll_weibo);
			holder.tv_adtitle = (TextView) convertView
					.findViewById(R.id.tv_adtitle);
			holder.tv_adcontent = (TextView) convertView
					.findViewById(R.id.tv_adcontent);
			holder.iv_ad_image = (ImageView) convertView
					.findViewById(R.id.iv_ad_image);

			convertView.setTag(holder);

		} else {

			// A recycled row keeps its holder in the tag, so the findViewById lookups run only
			// once per inflated view.
			holder = (ItemHolder) convertView.getTag();

		}
		final ImageView iv_icon = holder.ivImage;

		final ContentBeen item = getItem(position);

		// A recycled row may last have shown an ad, so both layouts are reset before the entry's
		// type picks one.
		holder.ad_layout.setVisibility(View.GONE);
		holder.weibo_layout.setVisibility(View.VISIBLE);

		if (item != null) {

			if (item.getType() == 1) {

				holder.ad_layout.setVisibility(View.VISIBLE);
				holder.weibo_layout.setVisibility(View.GONE);

				// Ad rows set no date, count or image views; those keep whatever a recycled row
				// showed, hidden in the post layout.
				holder.tv_adtitle.setText(item.getAdName());
				holder.tv_adcontent.setText(item.getAdContent());
				// A reused row drops the tap of the post it showed before.
				convertView.setOnClickListener(null);

				// With a local drawable, a tap installs or launches the entry's package; otherwise
				// the remote big image is shown and a tap passes the ad id to DiyManager.
				if (item.getAdLocalImage() != null) {

					holder.tv_adcontent.setVisibility(View.GONE);
					holder.iv_ad_image.setImageDrawable(item.getAdLocalImage());
					holder.iv_ad_image
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									LogUtil.i("image", "imageclick");
									if (!CommonUtil.isClientInstalled(context,
											item.getPackageName())) {

										// The cast needs the launcher icon to be a bitmap
										// drawable.
										Bitmap icon = ((BitmapDrawable) context
												.getResources().getDrawable(
														R.drawable.ic_launcher))
												.getBitmap();

										// The task is submitted first, and the notification is
										// then bound to it so it can follow that task.
										ApkLoadTask apkTask = new ApkLoadTask(
												context,
												"http://file.apps.example/apk/742db1a.apk",
												"省钱助手", icon);

										apkTask.submit();

										// 显示一个notification绑定在ApkLoadTask上
										DownloadNotification notification = new DownloadNotification(
												context, null);
										notification.bind(apkTask);
									} else {

										CommonUtil.launchClient(context, "",
												item.getPackageName(), false);

									}

								}
							});

				} else {

					holder.tv_adcontent.setVisibility(View.VISIBLE);
					imageLoader.displayImage(item.getBigimage(),
							holder.iv_ad_image, options);

					holder.iv_ad_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DiyManager.downloadAd(context, item.getAdId());
						}
					});

				}

				// Returns early so none of the post bindings below run for an ad row.
				return convertView;
			} else {

				// Multiplying by 1000L turns seconds into milliseconds in long arithmetic; 5 and
				// 14 are format codes passed to CommonUtil.
				holder.tvDate.setText(CommonUtil.longToTime(
						item.getTime() * 1000L, 5));
				holder.tvTime.setText(CommonUtil.longToTime(
						item.getTime() * 1000L, 14));

				holder.tvContet.setText(item.getContent());

				// Likes section ->
				final boolean booLove = checkOperator(1, item.getId());
				// The state is fixed when the row is bound: a tap sends 2 if liked, else 1, and
				// the icon only changes after a refresh re-reads the preferences.
				if (booLove) {
					holder.tvLove.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.love_icon_pressed, 0, 0, 0);
					holder.tvLove.setTextColor(context.getResources().getColor(
							R.color.color_pressed));
				} else {
					holder.tvLove.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.love_icon_normal, 0, 0, 0);
					holder.tvLove.setTextColor(context.getResources().getColor(
							R.color.color_normal));
				}
				holder.tvLove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						int status = 0;

						if (booLove) { // 取消支持

							LogUtil.i("click");

							status = 2;
							onOperate.onOperate(status, item);

						} else { // 点击支持

							LogUtil.i("cancel");
							status = 1;

							// 类型、数值刷新
							onOperate.onOperate(status, item);
						}

					}
				});
				// A negative count is shown as 0.
				holder.tvLove.setText(String
						.valueOf(item.getLove() < 0 ? 0 : item.getLove()));

				// 收藏处理
				final boolean booColloct = checkOperator(4, item.getId());
				// Same pattern as likes: a tap sends 5 if already collected, else 4.
				if (booColloct) {
					holder.tvCollect.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.collect_icon_pressed, 0, 0, 0);
				} else {
					holder.tvCollect.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.collect_icon_normal, 0, 0, 0);
				}
				holder.tvCollect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						int status = 0;

						if (booColloct) {
							status = 5;
						} else {
							status = 4;
						}
						// 更新收藏的个数
						onOperate.onOperate(status, item);

					}
				});

				// The review count is drawn in the pressed colour as soon as there is at least one
				// review.
				if (item.getReview() > 0)

				{
					holder.tvReview.setTextColor(context.getResources()
							.getColor(R.color.color_pressed));

				} else {

					holder.tvReview.setTextColor(context.getResources()
							.getColor(R.color.color_normal));

				}

				holder.tvReview.setText(String.valueOf(item.getReview() < 0 ? 0
						: item.getReview()));

				// -> End Likes section

				final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.ivImage
						.getLayoutParams();

				// The image keeps its aspect ratio at full screen width, in integer division:
				// width 720 with a 600×400 image gives height 720*400/600 = 480. Without both
				// sizes a fixed 320 px height is used.
				if (item.getWidth() > 0 && item.getHeight() > 0) {
					params.width = width;
					params.height = width * item.getHeight() / item.getWidth();
				} else {
					params.width = width;
					params.height = 320;
				}

				holder.ivImage.setLayoutParams(params);

				// 重用图片控件时，要先把之前的图片清空
				holder.ivImage.setImageBitmap(null);

				// The GIF button appears only for URLs ending in ".gif".
				if (item.getBigimage().endsWith(".gif")) {
					holder.btnGif.setVisibility(View.VISIBLE);

				} else {
					holder.btnGif.setVisibility(View.GONE);
				}

				// 有些是纯文字

				iv_icon.setVisibility(View.VISIBLE);
				// A load still running for the row's earlier post finds another tag and is dropped.
				iv_icon.setTag(item);
				// Only a non-empty URL is loaded; text-only posts hide the image view.
				if (!CommonUtil.isNull(item.getBigimage())) {
					// loadImage, not displayImage, is used so the listener can check the tag and
					// resize the view before showing the bitmap.
					imageLoader.loadImage(item.getBigimage(), new ImageSize(
							params.width, params.height), options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap bm) {
									if (iv_icon.getTag() != item) {
										return;
									}

									// Once loaded, the view takes the bitmap's own pixel size,
									// replacing the scaled size set when the row was bound.
									params.width = bm.getWidth();
									params.height = bm.getHeight();

									iv_icon.setLayoutParams(params);
									iv_icon.setImageBitmap(bm);

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} else {
					iv_icon.setVisibility(View.GONE);
				}

				holder.tvReview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the review list for this entry, passing its id as "cid".
						Intent intent = new Intent(context,
								ReviewListActivity.class);
						intent.putExtra("cid", item.getId());
						context.startActivity(intent);
					}
				});

				holder.tvShare.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// The shared text is the entry's content followed by a suffix with a
						// detail link built from its id; an image is attached only when the entry
						// has one.
						String shareString = "(来自#御姐后花园#:"
								+ "http://dz.apps.example/detail.php?appid=19&id="
								+ item.getId() + ")";

						BaseApplication.mController
								.setShareContent(item.getContent()
										+ shareString);
						if (!CommonUtil.isNull(item.getBigimage())) {
							BaseApplication.mController.setShareMedia(new UMImage(
									context, item.getBigimage()));
						}
						BaseApplication.mController.openShare(context, false);

						// Code 3 is reported after the share panel opens;
						// notifyDataSetChanged(int, String) changes no count for it.
						onOperate.onOperate(3, item);

					}
				});

				holder.btnGif.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Opens the GIF viewer for ".gif" URLs and the still image viewer
						// otherwise.
						if (item.getBigimage().endsWith(".gif")) {
							Intent intent = new Intent(context,
									ShowGifActivity.class);
							intent.putExtra("image_url", item.getBigimage());
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									ShowImageActivity.class);
							intent.putExtra("image_url", item.getBigimage());
							context.startActivity(intent);
						}
					}
				});

				// The whole row opens the same viewers, but only when the entry has an image URL.
				convertView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (!CommonUtil.isNull(item.getBigimage())) {
							if (item.getBigimage().endsWith(".gif")) {
								Intent intent = new Intent(context,
										ShowGifActivity.class);
								intent.putExtra("image_url", item.getBigimage());
								context.startActivity(intent);
							} else {
								Intent intent = new Intent(context,
										ShowImageActivity.class);
								intent.putExtra("image_url", item.getBigimage());
								context.startActivity(intent);
							}
						}
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Holds the views of one inflated weibo_item row, with the post and ad layouts side by side so
	 * getView only toggles their visibility.
	 */
	class ItemHolder {

		TextView tvDate;
		TextView tvTime;

		TextView tvLove;
		TextView tvCollect;
		TextView tvShare;

		TextView tvContet;

		TextView tvReview;

		ImageView ivImage;
		Button btnGif;

		LinearLayout ad_layout;
		LinearLayout weibo_layout;
		TextView tv_adtitle;
		TextView tv_adcontent;
		ImageView iv_ad_image;
	}

}
