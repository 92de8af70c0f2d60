/*
 * Lists favourites stored in the local database, 20 rows per page, with pull-to-refresh and
 * load-more. requestData reads a page on a worker thread and posts it to mHandler, which fills
 * items and the adapter that shares them. Rows can be un-favourited through onOperate. Its HTTP
 * reply, matched by operator_flag, removes the row from the database and from the list; type 4
 * (add) is ignored here.
 */
package com.rennonix.dunkeng.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseView;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CollectMain extends BaseView implements View.OnClickListener,
		SectionOnOperate {
	private XListView listview;
	private SectionAdapter adapter;
	private ArrayList<ContentBeen> items;
	private int pageNo = 1;
	private ProgressBar pb_refresh_anim;
	private long operator_flag = 0;
	private ContentBeen content;

	public CollectMain(BaseActivity context) {
		super(context, R.layout.collect_main);
		initUI();
	}

	private void initUI() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.title_collect);
		pb_refresh_anim = (ProgressBar) findViewById(R.id.pb_flesh_anim);

		findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_flesh).setOnClickListener(this);
		listview = (XListView) findViewById(R.id.listview);
		items = new ArrayList<ContentBeen>();
		// The adapter holds this same items list, so the handler edits items in place and then
		// notifies it.
		adapter = new SectionAdapter(vActivity, vInflater, items, this);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(false);
		listview.setDivider(null);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				requestData(pageNo);
			}

			@Override
			public void onLoadMore() {
				pageNo = pageNo + 1;
				requestData(pageNo);
			}
		});
		// The first page loads as soon as the view is built, with the header height set to 120
		// before the refresh starts.
		listview.updateHeaderHeight(120);
		listview.startRefresh();

	}

	private final int FLESH_ADAPTER = 1003;
	private final int LIST_REQUEST_SUCCESS = 1001;
	private long list_flag_request = 0;

	/**
	 * The offset is (pageno - 1) * 20; for example, page 3 reads at most 20 rows starting at row
	 * 40. The database read runs on a new thread, and the list is touched only once the message
	 * reaches mHandler.
	 */
	private void requestData(final int pageno) {
		findViewById(R.id.btn_flesh).setVisibility(View.INVISIBLE);
		pb_refresh_anim.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				super.run();
				ArrayList<ContentBeen> beens = DataModel.getContentFromDB(
						vActivity, (pageno - 1) * 20,
						20);
				Message msg = new Message();
				msg.obj = beens;
				msg.what = LIST_REQUEST_SUCCESS;
				mHandler.sendMessage(msg);
			};
		}.start();
	};

	@Override
	public void onHttpFail(int errorCode, long flag) {
		super.onHttpFail(errorCode, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if (flag == operator_flag) {
			Message msg = new Message();
			msg.what = FLESH_ADAPTER;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}

	@Override
	public void onClick(View v) {
		pb_refresh_anim.setVisibility(View.INVISIBLE);
		switch (v.getId()) {
		case R.id.btn_flesh:
			// A refresh restores the list in case an earlier empty result replaced it with the
			// empty-content view.
			findViewById(R.id.empty_content).setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			listview.updateHeaderHeight(120);
			listview.startRefresh();
			break;

		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LIST_REQUEST_SUCCESS:
				listview.stopRefresh();
				pb_refresh_anim.setVisibility(View.INVISIBLE);
				findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
				if (msg.obj != null) {
					ArrayList<ContentBeen> beens = (ArrayList<ContentBeen>) msg.obj;
					if (beens != null) {
						// An empty first page swaps the list for the empty-content view and stops
						// there, before load-more or the adapter are touched.
						if (pageNo == 1) {
							items.clear();
							if (beens.size() == 0) {
								findViewById(R.id.empty_content).setVisibility(
										View.VISIBLE);
								listview.setVisibility(View.GONE);
								break;
							}
						}
						// A full page of 20 may have more rows behind it, so load-more is enabled;
						// 13 rows, for example, disables it. When the total is an exact multiple
						// of 20, one more load returns 0 rows and then turns load-more off.
						if (beens.size() == 20) {
							listview.setPullLoadEnable(true);
						} else {
							listview.setPullLoadEnable(false);
						}
						items.addAll(beens);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case FLESH_ADAPTER:
				try {
					JSONObject json = new JSONObject(String.valueOf(msg.obj));
					if (json.optInt("status") == Config.REQUEST_SUCCESS) {
						int type = json.optInt("type");
						// On a successful type 5 reply, the row is removed from the database and
						// from the list by id. The loop breaks right after the remove, so the list
						// is not iterated further once it has changed.
						if (content != null && type == 5) {
							DataModel.delContentColloct(vActivity,
									content.getId());
							for (ContentBeen item : items) {
								if (item.getId() == content.getId()) {
									items.remove(item);
									break;
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	public void onOperate(int type, ContentBeen content) {
		// Only removals are sent from this screen.
		if(type != 4){
			// 4加入收藏 5取消收藏
			this.content = content;
			operator_flag = HttpRequest.operatorCount(vActivity, Config.APPID,
					Common.getInstance().getUid(vActivity), type,
					content.getId());
		}
	}

}
