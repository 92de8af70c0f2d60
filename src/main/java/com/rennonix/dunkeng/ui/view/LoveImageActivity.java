/*
 * Shows a paged list of images fetched with HttpRequest.loveimage in a pull-to-refresh XListView,
 * drawn two to a row by LoveImageAdapter. A refresh resets pageNo to 1 and a load-more raises it.
 * Each request stores its returned id in flag_request, and the HTTP callbacks pass only a matching
 * response on to the Handler. The Handler parses the response into the items list shared with the
 * adapter, clearing that list for page 1, and lowers pageNo again when a later page fails. The
 * activity also registers social SSO handlers on the shared controller and hands activity results
 * back to them.
 */
package com.rennonix.dunkeng.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseApplication;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.been.LoveImageBean;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoveImageActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private TextView tv_title;
	private XListView li_ListView;
	private ArrayList<LoveImageBean> items;
	private LoveImageAdapter adapter;

	/**
	 * Category value sent with every request; it never changes.
	 */
	private final int type = 1;
	/**
	 * One-based page of the latest request.
	 */
	private int pageNo = 1;

	/**
	 * Id returned by the newest request; a response whose flag differs never reaches the Handler.
	 */
	private long flag_request = 0;
	private final int LOVEIMAGE_LIST_SUCCESS = 200;
	private final int LOVEIMAGE_LIST_FAIL = -100;
	

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LOVEIMAGE_LIST_SUCCESS:

				li_ListView.stopRefresh();
				// msg.obj carries the raw response body put there by onHttpSuccess.
				String js = String.valueOf(msg.obj);

				if(!CommonUtil.isNull(js)){
					try {
						JSONObject json = new JSONObject(js);

						// Beans are parsed only when status equals the success code; otherwise a
						// page above 1 is undone, as on a failed request.
						if (json.optInt("status") == Config.REQUEST_SUCCESS) {
							ArrayList<LoveImageBean> li_items = DataModel
									.parseLoveImage(mActivity, js);
							// Page 1 replaces the list, so a refresh does not append to old rows.
							if (pageNo == 1) {
								items.clear();
							}
							int total = json.optInt("allpage");
							LogUtil.i("total:" + total);

							if (li_items != null && li_items.size() > 0) {
								items.addAll(li_items);
							}

							// Example: with allpage 3, load-more stays on after page 2 and turns
							// off after page 3.
							if (total > pageNo) {
								li_ListView.setPullLoadEnable(true);
							} else {
								li_ListView.setPullLoadEnable(false);
							}

							// The toast shows only when the whole list is empty, not when a later
							// page adds nothing.
							if (items.size() == 0) {
								Toast.makeText(mActivity, "没有可加载项", Toast.LENGTH_LONG).show();
							}
							// The adapter reads this same list object, so notifying it is enough
							// to redraw.
							adapter.notifyDataSetChanged();
						} else if (pageNo > 1) {
							pageNo--;
						}

					} catch (Exception e) {
					}
				}
				break;
			case LOVEIMAGE_LIST_FAIL:

				// The refresh state ends whether or not data came back.
				li_ListView.stopRefresh();
				// A failed load-more is asked for again by the next one.
				if (pageNo > 1) {
					pageNo--;
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meitu_main);
		
		// Sharing platforms are registered on the application-wide controller that the adapter's
		// share buttons later open.
		BaseApplication.mController.getConfig().supportQQPlatform(this, "http://app.example");
		BaseApplication.mController.getConfig().setSsoHandler(new QZoneSsoHandler(mActivity));
		BaseApplication.mController.getConfig().setSsoHandler(new SinaSsoHandler());
		BaseApplication.mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		
		initUI();
	}

	

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.classify_title2));

		li_ListView = (XListView) findViewById(R.id.lv_meitu);

		items = new ArrayList<LoveImageBean>();

		// The adapter keeps this list by reference; the Handler fills it in place.
		adapter = new LoveImageAdapter(mActivity, mInflater, items);

		li_ListView.setAdapter(adapter);
		// Load-more stays off until a response reports more pages than the current one.
		li_ListView.setPullLoadEnable(false);
		li_ListView.setDivider(null);
		li_ListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				request(pageNo);
			}

			@Override
			public void onLoadMore() {
				// Pre-increment: with pageNo at 1, page 2 is requested and pageNo becomes 2 before
				// any reply.
				request(++pageNo);

			}
		});

		li_ListView.updateHeaderHeight(120);
		li_ListView.startRefresh();
	}

	private void request(int pageno) {
		// The returned id is what the HTTP callbacks compare against.
		flag_request = HttpRequest.loveimage(mActivity, Config.APPID, Common
				.getInstance().getUid(mActivity), type, pageno);
	}

	@Override
	public void onHttpFail(int e, long flag) {
		LogUtil.i("LOVEIMAGE_LIST_FAIL");
		// Replies to older requests are dropped here, but super still sees every reply.
		if (flag_request == flag) {
			handler.sendEmptyMessage(LOVEIMAGE_LIST_FAIL);
		}
		super.onHttpFail(e, flag);
	}

	@Override
	public void onHttpSuccess(String js, long flag) {

		LogUtil.i("LOVEIMAGE_LIST_SUCCESS");
		if (flag_request == flag) {
			Message msg = new Message();
			msg.what = LOVEIMAGE_LIST_SUCCESS;
			msg.obj = js;
			handler.sendMessage(msg);
		}
		super.onHttpSuccess(js, flag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/** 使用SSO授权必须添加如下代码 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = BaseApplication.mController.getConfig().getSsoHandler(requestCode) ;
        // Request codes with no registered SSO handler are left to the base class alone.
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
