/*
 * Activity listing apps from HttpRequest.recommend in a paged XListView. Pull-to-refresh resets
 * pageNo to 1 and load-more increments it, and both call requestData, which stores the request
 * flag. onHttpSuccess and onHttpFail pass only replies with a matching flag to mHandler. The
 * handler replaces or extends items, keeps load-more on while the reply's allpage exceeds pageNo,
 * and rolls pageNo back when a later page fails. initUI starts the first refresh itself.
 */
package com.rennonix.dunkeng.ui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.been.APP;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "RecommendActivity";
	public static final int appid = 12;
	private TextView tv_title;
	private Button btn_back;
	private Button btn_right;

	private RecommendAdapter adapter;
	private ArrayList<APP> items;
	private XListView appListView;
	private int pageNo = 1;
	private long flag_request = 0;
	private final int APP_LIST_SUCCESS = 200;
	private final int APP_LIST_FAIl = -100;
	/**
	 * Runs on the looper of the thread that created the activity, which is where the list and
	 * adapter are updated.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case APP_LIST_FAIl:
				appListView.stopRefresh();
				// A failed load-more is asked for again by the next one.
				if (pageNo > 1) {
					pageNo--;
				}
				break;
			case APP_LIST_SUCCESS:
				appListView.stopRefresh();
				String result = String.valueOf(msg.obj);
				if (!CommonUtil.isNull(result)) {
					// Any parse or data error is swallowed, leaving items and pageNo unchanged.
					try {
						JSONObject json = new JSONObject(result);
						if (json.optInt("status") == Config.REQUEST_SUCCESS) {
							ArrayList<APP> appItems = DataModel
									.parseAPP(mActivity, result);
							// Page 1 replaces the list and later pages append, so items holds
							// every page loaded so far.
							if (pageNo == 1) {
								items.clear();
							}
							int total = json.optInt("allpage");
							LogUtil.i("total:" + total);
							if (appItems != null && appItems.size() > 0) {
								items.addAll(appItems);
							}
							// With allpage 2, load-more is on after page 1 and off after page 2.
							if (total > pageNo) {
								appListView.setPullLoadEnable(true);
							} else {
								appListView.setPullLoadEnable(false);
							}
							// The toast appears only when no page has produced any item.
							if (items.size() == 0) {
								Toast.makeText(mActivity, "没有可下载项", Toast.LENGTH_LONG).show();
							}
							adapter.notifyDataSetChanged();
						} else if (pageNo > 1) {
							pageNo--;
						}
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_main);
		initUI();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.title_recommend);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		// The right button gets a listener but is then hidden, so it never shows on this screen.
		btn_right = (Button) findViewById(R.id.btn_font);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		btn_right.setVisibility(View.GONE);

		appListView = (XListView) findViewById(R.id.recommend_lv);

		// items is shared by reference with RecommendAdapter; notifyDataSetChanged makes the
		// handler's edits visible.
		items = new ArrayList<APP>();
		adapter = new RecommendAdapter(mActivity, mInflater, items);
		appListView.setAdapter(adapter);
		appListView.setPullLoadEnable(false);
		appListView.setDivider(null);
		appListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				requestData(pageNo);
			}

			@Override
			public void onLoadMore() {
				pageNo++;
				requestData(pageNo);
			}
		});
		// The first load comes from this refresh, because requestData is called only from the
		// listener callbacks.
		appListView.updateHeaderHeight(120);
		appListView.startRefresh();
	}

	/**
	 * Each call overwrites flag_request, so a reply to an earlier page is ignored once a newer
	 * request has been sent.
	 */
	private void requestData(int pno) {
		flag_request = HttpRequest.recommend(mActivity, Config.APPID, Common.getInstance()
				.getUid(mActivity), pno);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onHttpFail(int e, long flag) {
		if (flag_request == flag) {
			mHandler.sendEmptyMessage(APP_LIST_FAIl);
		}
		super.onHttpFail(e, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if (flag_request == flag) {
			Message msg = new Message();
			msg.what = APP_LIST_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}

}
