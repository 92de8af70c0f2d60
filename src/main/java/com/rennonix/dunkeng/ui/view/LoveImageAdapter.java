/*
 * Lays out a flat list of image beans two to a row, loading thumbnails through Universal Image
 * Loader with memory and disk caching and rounded corners. getCount reports rows, and getView maps
 * row n to list indexes 2n and 2n+1 through getItem. getItem returns null past the end, which
 * hides the second slot on an odd final row. A tap on an image opens a GIF viewer or a plain image
 * viewer, chosen by URL suffix. A share button loads text and the big image into the shared social
 * controller and opens its share panel.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.media.UMImage;
import com.rennonix.dunkeng.BaseApplication;
import com.rennonix.dunkeng.been.LoveImageBean;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

public class LoveImageAdapter extends BaseAdapter {

	private ArrayList<LoveImageBean> items;
	private LayoutInflater vInflater;
	private Activity context;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@SuppressWarnings("deprecation")
	public LoveImageAdapter(Activity _context, LayoutInflater _vInflater,
			ArrayList<LoveImageBean> _items) {
		// The list is held by reference and is owned and filled by the caller.
		items = _items;
		context = _context;
		vInflater = _vInflater;
		imageLoader = ImageLoader.getInstance();
		// default_small shows while a thumbnail loads; RoundedBitmapDisplayer(10) rounds corners
		// with radius 10.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_small).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10)).build();
		
		
	}

	@Override
	public int getCount() {
		// Rows are half the items, rounded up: 5 items give 3 rows, 4 give 2, and a null list
		// gives 0.
		return items != null ? (items.size() % 2 == 0 ? items.size() / 2
				: items.size() / 2 + 1) : 0;
	}

	@Override
	public LoveImageBean getItem(int position) {
		LogUtil.v(position + "itemBean:" + items.size());
		// Indexes past the end return null instead of throwing; getView depends on this for an odd
		// last row.
		if (position > items.size() - 1) {
			return null;
		} else {
			LoveImageBean itemBean = items.get(position);
			LogUtil.v(position + "itemBean:" + itemBean.getId());
			return itemBean;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LogUtil.i("getView:"+position);
		
		// The holder is kept in the view's tag, so a recycled row skips the findViewById lookups.
		MeituItems item;
		if (convertView == null) {
			convertView = vInflater.inflate(R.layout.meitu_main_item, null);
			item = new MeituItems();
			item.iv_1 = (ImageView) convertView.findViewById(R.id.iv_title_1);
			item.iv_2 = (ImageView) convertView.findViewById(R.id.iv_title_2);
			item.btn_shared_1 = (Button) convertView.findViewById(R.id.btn_share_1);
			item.btn_shared_2 = (Button) convertView.findViewById(R.id.btn_share_2);
			item.ll_2 = (RelativeLayout) convertView.findViewById(R.id.ll_2);
			convertView.setTag(item);
		} else {
			item = (MeituItems) convertView.getTag();
		}
		
		// each row shows two images: positions 2n and 2n+1
		LoveImageBean ib =  getItem(position * 2);
		if(ib != null){
			imageLoader.displayImage(ib.getSmallimage_url(), item.iv_1,options);
			// New listeners are bound on every call because a recycled row would otherwise keep
			// the previous bean.
			item.iv_1.setOnClickListener(new ImageOnClick(ib));
			item.btn_shared_1.setOnClickListener(new ShareOnClick(ib));
		}
		
		// Example: with 5 items, row 2 asks for indexes 4 and 5; index 5 is null, so the second
		// slot is hidden.
		LoveImageBean ib2 =  getItem(position * 2 + 1);
		if(ib2 != null){
			item.ll_2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(ib2.getSmallimage_url(), item.iv_2, options);
			item.iv_2.setOnClickListener(new ImageOnClick(ib2));
			item.btn_shared_2.setOnClickListener(new ShareOnClick(ib2));
		}else{
			// INVISIBLE rather than GONE keeps the slot's space, so the row layout does not shift.
			item.ll_2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class MeituItems{
		ImageView iv_1;
		ImageView iv_2;
		Button btn_shared_1;
		Button btn_shared_2;
		RelativeLayout ll_2;
	}
	
	public class ImageOnClick implements View.OnClickListener {
		private LoveImageBean item;

		public ImageOnClick(LoveImageBean item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// The suffix test is case-sensitive, so a URL ending in ".GIF" opens
			// ShowImageActivity.
			if(item.getBigimage_url().endsWith(".gif")){
				Intent gifIntent = new Intent(context,ShowGifActivity.class);
				gifIntent.putExtra("image_url",item.getBigimage_url());
				context.startActivity(gifIntent);
			}else{
				Intent jpgIntent = new Intent(context, ShowImageActivity.class);
				jpgIntent.putExtra("image_url", item.getBigimage_url());
				context.startActivity(jpgIntent);
			}
		}
	}
	
	class ShareOnClick implements View.OnClickListener{
		private LoveImageBean item;

		public ShareOnClick(LoveImageBean item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// The controller is application-wide, so the share text is set again before every
			// share; the image is attached only when the big-image URL is not empty.
			BaseApplication.mController.setShareContent(context.getString(R.string.share_picture));
	        if(!CommonUtil.isNull(item.getBigimage_url())){
	            BaseApplication.mController.setShareMedia(new UMImage(context, item.getBigimage_url()));
	        }
	        BaseApplication.mController.openShare(context, false);
		}
		
	}
}
