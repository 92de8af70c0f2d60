/*
 * Binds Review entries to list rows showing the author, a formatted time and the content, with a
 * left-hand icon chosen by the author's sex. Rows reuse an ItemHolder kept in the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennonix.dunkeng.been.Review;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

public class ReviewAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater vInflater;
	private ArrayList<Review> items;
	public ReviewAdapter(Activity _context, LayoutInflater _vInflater, ArrayList<Review> _items) {
		items = _items;
		context = _context;
		vInflater = _vInflater;
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (items != null ? items.size() : 0);
	}

	@Override
	public Review getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if(convertView == null){
			convertView = vInflater.inflate(R.layout.review_list_item, null);
			holder = new ItemHolder();
			holder.tvNickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tvContet = (TextView)convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder)convertView.getTag();
		}
		Review info = getItem(position);
		if(info!=null){
			holder.tvNickname.setText(info.getAuthor());
			// getTime is in seconds and is scaled to milliseconds; the long literal keeps the
			// product in long, so 2,000,000,000 seconds becomes 2,000,000,000,000 ms without int
			// overflow.
			holder.tvTime.setText(CommonUtil.longToTime((info.getTime()*1000l),12));
			holder.tvContet.setText(info.getContent());
			// Only 1 selects the male icon; any other value, including 0, gets the female one.
			// Both branches set the drawable, so a recycled row never keeps the previous author's
			// icon.
			if(info.getAuthor_sex() == 1){
				holder.tvNickname.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.male), null, null, null);
			}else{
				holder.tvNickname.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.female), null, null, null);
			}
		}
		return convertView;
	}
	
	class ItemHolder{
		TextView tvNickname;
		TextView tvTime;
		TextView tvContet;
	}

}
