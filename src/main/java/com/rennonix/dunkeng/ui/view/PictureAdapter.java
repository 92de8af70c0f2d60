/*
 * Fills a list with picture posts, where each row is either an ad (type 1) or a post showing date,
 * text, love, collect, review and share controls and a large image. The love and collect
 * highlights come from two '#'-delimited id strings that notifyDataSetChanged reads from shared
 * preferences. Until that method runs, both strings are empty and no row is highlighted. Taps on
 * love, collect and share pass operation codes to the PictureOnOperate callback. The caller can
 * then call notifyDataSetChanged(type, id) to adjust the matching item's counters and reload the
 * stored states.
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
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.been.PictureBeen;
import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.downloader.ApkLoadTask;
import com.rennonix.dunkeng.downloader.DownloadNotification;
import com.rennonix.dunkeng.ui.AnimationController;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.linyg.diy.DiyManager;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

public class PictureAdapter extends BaseAdapter {
	private ArrayList<PictureBeen> items;
	private Activity context;
	private LayoutInflater vInflater;
	private PictureOnOperate onOperate;
	/**
	 * Screen width in pixels, read once in the constructor; every post image is laid out to this
	 * width.
	 */
	private int width;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AnimationController animController;
	/**
	 * Cached copies of the stored love and collect id lists that checkOperator searches; they are
	 * refreshed only by notifyDataSetChanged().
	 */
	private String strLove="";
	private String strRed="";
	private boolean boolReView=false;
	public PictureAdapter(Activity context, LayoutInflater vInflater,
			ArrayList<PictureBeen> _items, PictureOnOperate _onOperate) {
		items = _items;
		this.context = context;
		this.vInflater = vInflater;
		onOperate = _onOperate;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		imageLoader = ImageLoader.getInstance();
		// Shared display options for every image: a stub drawable while loading, memory and disk
		// caching, and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_small)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(300)).build();
		animController = new AnimationController();
	}
	@Override
	public void notifyDataSetChanged() {
		// Re-reads both id lists before the refresh so that getView highlights the latest stored
		// state.
		strLove=SharedPreferenceUtil.getInstance(context).getString("operator_love");
		strRed=SharedPreferenceUtil.getInstance(context).getString("operator_collect");
		super.notifyDataSetChanged();
	}
	/**
	 * Only the first item whose id equals the given id is changed. Codes 1 and 2 add or remove a
	 * love, and 4 and 5 add or remove a collect. Any other code, such as the share code 3, changes
	 * no count but still refreshes. A type of zero or less skips the search entirely.
	 */
	public void notifyDataSetChanged(int type,String id){
		if(type>0){
			for(PictureBeen item: items){
				if(item.getId().equals(id)){
					switch (type) {
					case 1:item.setLove(item.getLove()+1);
						break;
					case 2:item.setLove(item.getLove()-1);
						break;
					case 4:item.setRed(item.getRed()+1);
						break;
					case 5:item.setRed(item.getRed()-1);
						break;

					default:
						break;
					}
					break;
				}
				
			}
		}
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list is reported as empty rather than failing.
		return items != null ? items.size() : 0;
	}

	@Override
	public PictureBeen getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("TAG", "message repeat Veiw");
		ItemHolder holder;
		// Views are looked up once per inflated row and kept in an ItemHolder tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = vInflater.inflate(R.layout.picture_main_item, null);
			holder = new ItemHolder();
			holder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tvLove = (TextView)convertView.findViewById(R.id.tv_love);
			holder.tvCollect = (TextView)convertView.findViewById(R.id.tv_collect);
			holder.tvShare = (TextView)convertView.findViewById(R.id.tv_share);
			holder.tvReview = (TextView)convertView.findViewById(R.id.tv_review);
			holder.tvContet = (TextView)convertView.findViewById(R.id.tv_content);
			holder.ivImage = (ImageView)convertView.findViewById(R.id.iv_image);
			holder.btnGif = (Button)convertView.findViewById(R.id.btn_gif);
			holder.ad_layout=(LinearLayout)convertView.findViewById(R.id.ll_ad);
			holder.weibo_layout=(LinearLayout)convertView.findViewById(R.id.ll_weibo);
			holder.tv_adtitle=(TextView)convertView.findViewById(R.id.tv_adtitle);
			holder.tv_adcontent=(TextView)convertView.findViewById(R.id.tv_adcontent);
			holder.iv_ad_image=(ImageView)convertView.findViewById(R.id.iv_ad_image);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		final ImageView iv_icon = holder.ivImage;
		final PictureBeen item = getItem(position);
		// Both containers are reset on every bind, because a recycled row may have shown the other
		// kind of item before.
		holder.ad_layout.setVisibility(View.GONE);
		holder.weibo_layout.setVisibility(View.VISIBLE);
		if (item != null) {
		    if(item.getType()==1){
		    	holder.ad_layout.setVisibility(View.VISIBLE);
		    	holder.weibo_layout.setVisibility(View.GONE);
		    	holder.tv_adtitle.setText(item.getAdName());
		    	holder.tv_adcontent.setText(item.getAdContent());
		    	// A reused row drops the tap of the post it showed before.
		    	convertView.setOnClickListener(null);
		    	// An ad with a local drawable hides its text. Tapping it downloads an apk with a
		    	// progress notification when the package is not installed, or launches the package
		    	// when it is.
		    	if(item.getAdLocalImage()!=null){
		    		holder.tv_adcontent.setVisibility(View.GONE);
		    		holder.iv_ad_image.setImageDrawable(item.getAdLocalImage());
		    		holder.iv_ad_image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!CommonUtil.isClientInstalled(context, item.getPackageName())){
								Bitmap icon=((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
								ApkLoadTask mTask = new ApkLoadTask(context, "http://files.example/apk/742db1a.apk", "省钱助手", icon);
								mTask.submit();
						        DownloadNotification mDownloadNotification = new DownloadNotification(context, null);
							    mDownloadNotification.bind(mTask);
							}else{
								CommonUtil.launchClient(context, "", item.getPackageName(), false);
							}
						}
					});
		    	}else{
		    		holder.tv_adcontent.setVisibility(View.VISIBLE);
		    		// Without a local drawable, the ad image is fetched by URL, and tapping it
		    		// passes the ad id to DiyManager.downloadAd.
		    		imageLoader.displayImage(item.getBigimage(),
							holder.iv_ad_image, options);
		    		holder.iv_ad_image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DiyManager.downloadAd(context, item.getAdId());
							
						}
					});
		    	}
		    	// Ad rows return early, so none of the post bindings below run for them.
		    	return convertView;
		    }
			// The stored time is in seconds. Multiplying by 1000L converts it to milliseconds as a
			// long, which keeps large values from overflowing in int arithmetic.
			holder.tvDate.setText(CommonUtil.longToTime(item.getTime()*1000L, 5));
			holder.tvTime.setText(CommonUtil.longToTime(item.getTime()*1000L, 14));
			holder.tvContet.setText(item.getContent());
			// Both flags are captured when the row is bound. A tap sends 2 (remove love) if the
			// item was already loved, or 1 otherwise, and the same pattern gives 5 or 4 for
			// collect. The flags stay as they were until the next refresh.
			final boolean booLove=checkOperator(1, item.getId());
 			// A negative love count is shown as 0.
 			holder.tvLove.setText(String.valueOf(item.getLove()<0?0:item.getLove()));
			if(booLove){
				holder.tvLove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.love_icon_pressed, 0, 0, 0);
				holder.tvLove.setTextColor(context.getResources().getColor(R.color.color_pressed));
			}else{
				holder.tvLove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.love_icon_normal, 0, 0, 0);
				holder.tvLove.setTextColor(context.getResources().getColor(R.color.color_normal));
			}
			final boolean boolcollect=checkOperator(4, item.getId());
			if(boolcollect){
				holder.tvCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_icon_pressed, 0, 0, 0);
			}else{
				holder.tvCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect_icon_normal, 0, 0, 0);
			}
			
			holder.tvLove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(booLove)
						onOperate.onOperate(2, item);
					else
						onOperate.onOperate(1, item);
					
				}
			});
			holder.tvCollect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(boolcollect)
						onOperate.onOperate(5, item);
					else
						onOperate.onOperate(4, item);
					
				}
			});
			// The cast requires the image view's parent in picture_main_item to be a FrameLayout.
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.ivImage
					.getLayoutParams();
			int w, h;
			// The height keeps the item's aspect ratio at full screen width, using integer
			// division. For example, a 1080-pixel screen and a 600x400 item give h = 1080*400/600
			// = 720. An item without both dimensions gets a fixed height of 320.
			if (item.getWidth() > 0 && item.getHeight() > 0) {
				w = width;
				h = width * item.getHeight() / item.getWidth();

			} else {
				w = width;
				h = 320;
			}
			params.width = w;
			params.height = h;
			holder.ivImage.setLayoutParams(params);
			// Clears any bitmap left from the recycled row's earlier post, so a slow or failed
			// load shows a blank image.
			iv_icon.setImageBitmap(null);
			// The check is a case-sensitive suffix test on the URL.
			if(item.getBigimage() != null && item.getBigimage().endsWith(".gif"))
			   holder.btnGif.setVisibility(View.VISIBLE);
			else
			   holder.btnGif.setVisibility(View.GONE);
			// A load still running for the row's earlier post finds another tag and is dropped.
			iv_icon.setTag(item);
			if (!CommonUtil.isNull(item.getBigimage())) {
				iv_icon.setVisibility(View.VISIBLE);
				// loadImage is used instead of displayImage so the listener can resize the view.
				// Once the image arrives, the layout takes the bitmap's own pixel size, replacing
				// the w and h computed above.
				imageLoader.loadImage(item.getBigimage(), new ImageSize(w, h),
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (iv_icon.getTag() != item)
									return;
								params.width = loadedImage.getWidth();
								params.height = loadedImage.getHeight();
								iv_icon.setLayoutParams(params);
								iv_icon.setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} else {
				iv_icon.setVisibility(View.GONE);
			} 
			// A post with one or more reviews gets the pressed colour on its review count.
			if(item.getReview()>0){
				holder.tvReview.setTextColor(context.getResources().getColor(R.color.color_pressed));
			}else
				holder.tvReview.setTextColor(context.getResources().getColor(R.color.color_normal));
			holder.tvReview.setText(String.valueOf(item.getReview()));
			holder.tvReview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the review list for this post, passing its id as "cid".
					Intent intent = new Intent(context,ReviewListActivity.class);
					intent.putExtra("cid", item.getId());
					context.startActivity(intent);
				}
			});
			holder.tvShare.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolReView=true;
					// The share text is the post content followed by a link built from
					// Config.APPID and the post id. The post's image is attached when it has one,
					// and code 3 is reported after the share panel opens.
					String  baseUrl="(来自#御姐后花园#:http://share.example/detail.php?appid="+Config.APPID+"&id="+item.getId()+")";
						BaseApplication.mController.setShareContent(item.getContent()+baseUrl);
						if(!CommonUtil.isNull(item.getBigimage())){
							BaseApplication.mController.setShareMedia(new UMImage(context,item.getBigimage()));						}
						BaseApplication.mController.openShare(context, false);
						onOperate.onOperate(3,item);
					    
					
					
				}
			});
			boolReView=false;

			holder.btnGif.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Chooses the viewer by the URL suffix and passes the URL as "image_url".
					if(item.getBigimage().endsWith(".gif")){
						Intent intent = new Intent(context,
								ShowGifActivity.class);
						intent.putExtra("image_url", item.getBigimage());
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context,
								ShowImageActivity.class);
						intent.putExtra("image_url", item.getBigimage());
						context.startActivity(intent);
					}
					
				}
			});
			convertView.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the row opens the same viewers, and does nothing when the post has
					// no image.
					if(!CommonUtil.isNull(item.getBigimage())){
						if(item.getBigimage().endsWith(".gif")){
							Intent intent = new Intent(context,
									ShowGifActivity.class);
							intent.putExtra("image_url", item.getBigimage());
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(context,
									ShowImageActivity.class);
							intent.putExtra("image_url", item.getBigimage());
							context.startActivity(intent);
						}
					}
					
				}
			});

		}

		return convertView;
	}
	
	
	
    /**
     * Holds the child views of one inflated row. The holder is stored as the row's tag and reused
     * whenever the row is recycled.
     */
    class ItemHolder{
    	
    	TextView tvDate;
    	TextView tvTime;
    	TextView tvLove;
    	TextView tvCollect;
    	TextView tvShare;
    	TextView tvReview;
    	TextView tvContet;
    	Button btnGif;
    	ImageView ivImage;
    	LinearLayout ad_layout;
    	LinearLayout weibo_layout;
    	TextView tv_adtitle;
    	TextView tv_adcontent;
    	ImageView iv_ad_image;
    }
    // Checks whether the id, wrapped in '#', is in the stored love (1) or collect (4) list
    private  boolean checkOperator(int type,String cid){
		// The '#' wrapping keeps one id from matching inside another. For example, with a stored
		// "#5#12#", cid 12 matches "#12#" but cid 1 does not find "#1#". Any type other than 1 or
		// 4 returns false.
		String strCid="#"+cid+"#";
		if(type==1){
			if(strLove.contains(strCid))
				return true;
		}else if(type==4){
			if(strRed.contains(strCid))
				return true;
		}
		return false;
	}

}
