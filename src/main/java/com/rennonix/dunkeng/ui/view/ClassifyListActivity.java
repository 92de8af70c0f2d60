/*
 * Shows one content category as a paged pull-to-refresh list. It reads the category id and title
 * from the launching intent, shows any cached first page for that id at once, then starts a
 * refresh. requestData sends the HTTP call. The inherited onHttpSuccess and onHttpFail callbacks
 * match each reply to its request flag and post it to mHandler. mHandler parses the reply and
 * updates items, the adapter and the cache on the handler's thread. Favourite actions from list
 * rows come back through onOperate and take the same callback-to-handler path, using their own
 * flag.
 */
package com.rennonix.dunkeng.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseApplication;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.been.ContentBeen;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.linyg.spot.SpotManager;
import com.rennonix.zhenbian.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyListActivity extends BaseActivity implements
		View.OnClickListener, SectionOnOperate {
	private XListView listview;
	private SectionAdapter adapter;
	private ArrayList<ContentBeen> items;
	private String current_title = "";
	private String current_id = "";
	/**
	 * The 1-based page last requested. onRefresh resets it to 1 and onLoadMore raises it before
	 * sending, so the handler reads it as the page the pending reply belongs to.
	 */
	private int pageNo = 1;
	public static final String CLASSIFY_TITLE = "classify_title";
	public static final String CLASSIFY_ID = "classify_id";
	private ProgressBar pb_refresh_anim;
	/*调用接口请求成功*/
	private final int LIST_REQUEST_SUCCESS = 1001;
	/*调用接口请求失败*/
	private final int LIST_REQUEST_FAIL = 1002;
	/**
	 * Flags returned by HttpRequest for the latest list request and the latest row operation. A
	 * reply whose flag matches neither goes only to the base class.
	 */
	private long list_flag_request = 0;
	private long operator_flag = 0;
	/**
	 * The row acted on by the latest onOperate, read when that operation's reply arrives.
	 */
	private ContentBeen content ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_list);
		current_title = getIntent().getStringExtra(CLASSIFY_TITLE);
		current_id = getIntent().getStringExtra(CLASSIFY_ID);

		// Registers the sharing and login platforms on the shared application controller before
		// the UI is built. onActivityResult looks these handlers up by request code.
		BaseApplication.mController.getConfig().supportQQPlatform(this,
				"http://app.example");
		BaseApplication.mController.getConfig().setSsoHandler(new QZoneSsoHandler(mActivity));
		BaseApplication.mController.getConfig().setSsoHandler(new SinaSsoHandler());
		BaseApplication.mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		initUI();
	}

	private void initUI() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(current_title);
		pb_refresh_anim = (ProgressBar) findViewById(R.id.pb_flesh_anim);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_flesh).setOnClickListener(this);
		
		listview = (XListView) findViewById(R.id.listview);
		items = new ArrayList<ContentBeen>();
		// The adapter holds this same items list, so the handler changes items in place and then
		// notifies the adapter rather than replacing the list.
		adapter = new SectionAdapter(mActivity, mInflater, items,this);
		listview.setAdapter(adapter);
		// Load-more stays off until a reply reports more pages than the current one.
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
		
		// The cache key is per category; for example, id 19 uses "classify_content19". A cached
		// reply goes through the same success path as a network reply, so the list fills before
		// the refresh returns. With no cache, the header height is set to 120 before refreshing,
		// as the refresh button also does.
		String cacheResult = SharedPreferenceUtil.getInstance(mActivity).getString("classify_content"+current_id);
		if(!CommonUtil.isNull(cacheResult)){
			Message msg = new Message();
			msg.what = LIST_REQUEST_SUCCESS;
			msg.obj = cacheResult;
			mHandler.sendMessage(msg);
		}else{
			listview.updateHeaderHeight(120);
		}
		listview.startRefresh();
	}

	/**
	 * Shows the progress bar in place of the refresh button until the handler gets a reply. It
	 * keeps the returned flag so that only this request's reply is treated as list data.
	 */
	private void requestData(int pageno) {
		pb_refresh_anim.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_flesh).setVisibility(View.INVISIBLE);
		list_flag_request = HttpRequest.classifycontent(mActivity, Config.APPID, Common
				.getInstance().getUid(mActivity), current_id, pageno);
	};
	
	@Override
	public void onHttpFail(int errorCode, long flag) {
		if (flag == list_flag_request) {
			mHandler.sendEmptyMessage(LIST_REQUEST_FAIL);
		}
		super.onHttpFail(errorCode, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if (flag == list_flag_request) {
			Message msg = new Message();
			msg.what = LIST_REQUEST_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		} else if(flag == operator_flag){
			Message msg = new Message();
			msg.obj = result;
			msg.what = FLESH_ADAPTER;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}
	
	@Override
	public void onClick(View v) {
		pb_refresh_anim.setVisibility(View.INVISIBLE);
		switch (v.getId()) {
		case R.id.btn_flesh:
			listview.updateHeaderHeight(120);
			listview.startRefresh();
			break;
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();

	}
	private final int FLESH_ADAPTER = 1003;
	private final int SHOW_AD = 1004;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LIST_REQUEST_SUCCESS:
				LogUtil.v("tmpItems:");
				listview.stopRefresh();
				pb_refresh_anim.setVisibility(View.INVISIBLE);
				findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
				String result = String.valueOf(msg.obj);
				if (!CommonUtil.isNull(result)) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						if (json.optInt("status") == Config.REQUEST_SUCCESS) {
							ArrayList<ContentBeen> tmpItems = DataModel.parseContentList(mActivity, result);
							// Only a first-page reply replaces the list and is saved as the
							// category's cache; later pages are appended.
							if(pageNo == 1){
								items.clear();
								SharedPreferenceUtil.getInstance(mActivity).putString("classify_content"+current_id, result);
							}
							// allpage is the page count the server reports. For example, allpage 5
							// with pageNo 3 enables load-more, while pageNo 5 disables it.
							int total = json.optInt("allpage");
							if(tmpItems != null && tmpItems.size() > 0){
								items.addAll(tmpItems);
							}
							if (total > pageNo) {
								listview.setPullLoadEnable(true);
							} else {
								listview.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
						} else if (pageNo > 1) {
							pageNo--;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case SHOW_AD:
				//展示插屏广告
				SpotManager.getInstance(mActivity).showSpotAds(mActivity);
				break;
			case LIST_REQUEST_FAIL:
				listview.stopRefresh();
				pb_refresh_anim.setVisibility(View.INVISIBLE);
				findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
				// A failed load-more is asked for again by the next one.
				if (pageNo > 1) {
					pageNo--;
				}
				break;
			// Handles the reply to a row operation. The adapter is told the type and the row id.
			// Type 4 also saves the row to the local collection, and type 5 removes it by id.
			case FLESH_ADAPTER:
				try {
					JSONObject json = new JSONObject(String.valueOf(msg.obj));
					if (json.optInt("status") == Config.REQUEST_SUCCESS) {
						adapter.notifyDataSetChanged(json.optInt("type"), content.getId());
						int type = json.optInt("type");
						if(content != null){
							if(type==4){
								DataModel.addContentColloct(mActivity, content);
							}else if(type == 5){
								DataModel.delContentColloct(mActivity, content.getId());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Remembers the row before sending, so the FLESH_ADAPTER case knows which content to add or
	 * remove. A newer operation replaces both the row and the flag.
	 */
	@Override
	public void onOperate(int type, ContentBeen content) {
		this.content = content;
		operator_flag = HttpRequest.operatorCount(mActivity, Config.APPID, Common
				.getInstance().getUid(mActivity), type, content.getId());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = BaseApplication.mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
