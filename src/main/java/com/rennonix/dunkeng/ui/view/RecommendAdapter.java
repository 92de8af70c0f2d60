/*
 * Binds a list of APP entries to rows showing a name, a description and an icon, and starts an APK
 * download when a row's button is pressed. getView inflates a row once, keeps its child views in a
 * RecommendItems holder stored as the view's tag, and reuses that holder when the list hands back
 * a recycled row. Icons come through the shared ImageLoader with a stub image and memory and disk
 * caching. A button press builds an ApkLoadTask from the row's app, submits it, and then binds a
 * DownloadNotification to that task.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonix.dunkeng.been.APP;
import com.rennonix.dunkeng.downloader.ApkLoadTask;
import com.rennonix.dunkeng.downloader.DownloadNotification;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter{
	private static final String TAG = "RecommendAdapter";
	private Activity context;
	private LayoutInflater vInflater;
	private ArrayList<APP> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public RecommendAdapter(Activity _context,LayoutInflater _vInflater,ArrayList<APP> _items){
		items = _items;
		context = _context;
		vInflater = _vInflater;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_small)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks this adapter for no rows.
		return (items!=null?items.size():0);
	}

	@Override
	public APP getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart by position alone.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendItems item;
		if(convertView == null){
			convertView = vInflater.inflate(R.layout.recommend_main_item, null);
			item = new RecommendItems();
			item.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			item.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			item.tv_discription = (TextView)convertView.findViewById(R.id.tv_decription);
			item.btn_downloadurl = (Button)convertView.findViewById(R.id.btn_downloadurl);
			convertView.setTag(item);
		}else{
			item = (RecommendItems)convertView.getTag();
		}
		// Declared final so the click listener below can capture it.
		final APP app = getItem(position);
		if(app!=null){
			item.tv_name.setText(app.getName());
			item.tv_discription.setText(app.getDescription());
			imageLoader.displayImage(app.getIcon(), item.iv_icon, options);
			// The listener is replaced on each bind because a recycled row would otherwise still
			// download the app it showed before.
			item.btn_downloadurl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The bitmap handed to the task comes from the launcher drawable, not from the
					// icon loaded into the row.
					Bitmap bmp = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
					ApkLoadTask task = new ApkLoadTask(context, app.getDownloadUrl(), app.getName(), bmp);
					task.submit();
					DownloadNotification not=new DownloadNotification(context, null);
					not.bind(task);
				}
			});
		}
		return convertView;
	}

}
