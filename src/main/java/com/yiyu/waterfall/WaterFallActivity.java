package com.yiyu.waterfall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.been.LoveImageBean;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.view.LoveImageAdapter;
import com.rennonix.zhenbian.R;

import org.json.JSONObject;

/**
 * The pictures of LoveImageActivity as a wall of three columns; the next page loads when the wall
 * is scrolled to its end.
 */
@SuppressWarnings("deprecation")
public class WaterFallActivity extends BaseActivity {

	private ScrollView waterfall_scroll;
	private LinearLayout waterfall_container;
	private LinearLayout[] columns = new LinearLayout[3];
	/** Pictures placed so far; gives the column while the column heights are still unknown. */
	private int count = 0;
	/** Holds no rows; only its image click handler is used. */
	private LoveImageAdapter adapter;
	private DisplayImageOptions options;

	/** Pages shown so far and the page count of the last answer, e.g. 3 of 3 stops loading. */
	private int pageNo = 0;
	private int allpage = 1;
	private boolean loading = false;

	private long flag_request = 0;
	private final int LOVEIMAGE_LIST_SUCCESS = 200;
	private final int LOVEIMAGE_LIST_FAIL = -100;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A failed page is asked for again at the next scroll to the end.
			loading = false;
			if (msg.what == LOVEIMAGE_LIST_SUCCESS) {
				String js = String.valueOf(msg.obj);
				try {
					JSONObject json = new JSONObject(js);
					if (json.optInt("status") == Config.REQUEST_SUCCESS) {
						pageNo++;
						allpage = json.optInt("allpage");
						for (LoveImageBean bean : DataModel.parseLoveImage(mActivity, js)) {
							addImage(bean);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_fall_main);

		showBackButton();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.classify_title1));

		waterfall_scroll = (ScrollView) findViewById(R.id.waterfall_scroll);
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(this);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			waterfall_container.addView(columns[i], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		adapter = new LoveImageAdapter(mActivity, mInflater, null);
		// The stub gives a picture its height before it loads, so the columns stay measurable.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_small)
				.cacheInMemory(true).cacheOnDisc(true).build();

		waterfall_scroll.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						if (!loading && allpage > pageNo && waterfall_scroll.getScrollY()
								+ waterfall_scroll.getHeight() >= waterfall_container.getHeight()) {
							request();
						}
					}
				});

		request();
	}

	private void request() {
		loading = true;
		flag_request = HttpRequest.loveimage(mActivity, Config.APPID, Common.getInstance().getUid(mActivity),
				1, pageNo + 1);
	}

	/**
	 * Puts the picture in the shortest column. The columns are measured now because a page is
	 * added before any layout pass; before the first layout all widths are 0, so every column
	 * measures 0 and the round-robin pick stays.
	 */
	private void addImage(LoveImageBean bean) {
		LinearLayout column = columns[count++ % columns.length];
		for (LinearLayout c : columns) {
			c.measure(MeasureSpec.makeMeasureSpec(c.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.UNSPECIFIED);
		}
		for (LinearLayout c : columns) {
			if (c.getMeasuredHeight() < column.getMeasuredHeight()) {
				column = c;
			}
		}
		View item = mInflater.inflate(R.layout.water_fall_item, column, false);
		ImageView iv = (ImageView) item.findViewById(R.id.waterfall_image);
		ImageLoader.getInstance().displayImage(bean.getSmallimage_url(), iv, options);
		iv.setOnClickListener(adapter.new ImageOnClick(bean));
		column.addView(item);
	}

	@Override
	public void onHttpFail(int e, long flag) {
		if (flag_request == flag) {
			handler.sendEmptyMessage(LOVEIMAGE_LIST_FAIL);
		}
		super.onHttpFail(e, flag);
	}

	@Override
	public void onHttpSuccess(String js, long flag) {
		if (flag_request == flag) {
			Message msg = new Message();
			msg.what = LOVEIMAGE_LIST_SUCCESS;
			msg.obj = js;
			handler.sendMessage(msg);
		}
		super.onHttpSuccess(js, flag);
	}
}
