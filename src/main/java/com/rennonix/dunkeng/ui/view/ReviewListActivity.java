/*
 * Shows the paged reviews for the id passed under CID and lets the user open PublishReview for
 * that id. Pull-to-refresh resets pageNo to 1 and load-more advances it, and each call to
 * requestData stores the token returned by HttpRequest in flag_request. The HTTP callbacks drop
 * any response whose token is not the latest one and pass the rest to mHandler. The handler parses
 * the JSON, replaces or extends items, and notifies the adapter. On an error status or a failure,
 * it steps pageNo back by one.
 */
package com.rennonix.dunkeng.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.been.Review;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String CID = "cid";
	private Button btn_back;
	private Button btn_right;
	private XListView listview;
	private ReviewAdapter adapter;
	private ArrayList<Review> items;
	/**
	 * The page last requested. It starts at 1 and is stepped back by the handler when a page after
	 * the first fails.
	 */
	private int pageNo = 1;
	private long flag_request = 0;
	private final int REVIEW_LIST_SUCCESS = 1001;
	private final int REVIEW_LIST_FAIL = 1002;
	private String current_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_list);
		current_id = getIntent().getStringExtra(CID);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_font);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(R.string.publish);
		btn_right.setOnClickListener(this);
		listview = (XListView) findViewById(R.id.listview);
		items = new ArrayList<Review>();
		adapter = new ReviewAdapter(mActivity, mInflater, items);
		listview.setAdapter(adapter);
		// Load-more stays off until a response reports more pages than the one just loaded.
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
				requestData(++pageNo);
			}

		});
		listview.updateHeaderHeight(120);
		listview.startRefresh();
	}

	private void requestData(int pageno) {
		this.flag_request = HttpRequest.reviewlist(mActivity, Config.APPID, Common
				.getInstance().getUid(mActivity), current_id, pageno);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_font:
			Intent intent = new Intent(mActivity, PublishReview.class);
			// PublishReview receives the same id under the key "id", not CID.
			intent.putExtra("id", current_id);
			startActivity(intent);
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REVIEW_LIST_SUCCESS:
				listview.stopRefresh();
				String result = String.valueOf(msg.obj);
				if (!CommonUtil.isNull(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.optInt("status") == Config.REQUEST_SUCCESS) {
							ArrayList<Review> tmpItems = DataModel
									.parseReviews(mActivity, result);
							// The list is cleared only after a successful parse, so the old rows
							// stay on screen when a refresh fails.
							if (pageNo == 1) {
								items.clear();
							}
							int total = json.optInt("allpage");
							if (tmpItems != null && tmpItems.size() > 0) {
								items.addAll(tmpItems);
							}
							// allpage is the page count. With allpage 3, page 2 leaves load-more
							// on and page 3 turns it off.
							if (total > pageNo) {
								listview.setPullLoadEnable(true);
							} else {
								listview.setPullLoadEnable(false);
							}
							// The toast checks the whole list, so it shows only when no review is
							// held at all, not when a later page comes back empty.
							if(items.size() == 0){
								Toast.makeText(mActivity, R.string.no_review, Toast.LENGTH_LONG).show();
							}
							adapter.notifyDataSetChanged();
						} else {
							CommonUtil.showErrorMsg(mActivity, json);
							// A page after the first that returns an error status is rolled back
							// so it can be requested again.
							if (pageNo > 1) {
								pageNo--;
							}
						}
					} catch (JSONException e) {
					}
				}
				break;
			case REVIEW_LIST_FAIL:
				listview.stopRefresh();
				// A failed load-more is asked for again by the next one.
				if (pageNo > 1) {
					pageNo--;
				}
				break;
			}
		};
	};

	@Override
	public void onHttpFail(int errorCode, long flag) {
		if (flag_request == flag) {
			mHandler.sendEmptyMessage(REVIEW_LIST_FAIL);
		}
		// super is still called for every response, whether or not its token matches.
		super.onHttpFail(errorCode, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if (flag_request == flag) {
			Message msg = new Message();
			msg.what = REVIEW_LIST_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}
}
