/*
 * Shows a paged picture list in an XListView with three tabs, and sends per-item operations whose
 * replies update the local collection. Pull-to-refresh and load-more move pageNo and call
 * requestData, which records the returned request flag. onHttpSuccess and onHttpFail pass only
 * replies with a matching flag to mHandler, which merges pages into items, inserts extra items
 * from DataModel.getAdPictureContent and turns load-more on or off from the reply's page count.
 * The first page's raw reply is cached in shared preferences and replayed through the same handler
 * at startup, and PictureAdapter reports operations back through onOperate.
 */
package com.rennonix.dunkeng.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseView;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.been.PictureBeen;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.database.SharedPreferenceUtil;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.zhenbian.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureMain extends BaseView implements View.OnClickListener,PictureOnOperate {

	private LinearLayout ll_select;
	private TextView tv_zuixin, tv_remei, tv_chuanyue;
	private XListView listview;
	private ProgressBar pb_refresh_anim;
	private Animation animDismiss, animShow;
	/**
	 * Category sent with each list request; select keeps it at 1, 2 or 3.
	 */
	private int current_select = 1;
	private int pageNo = 1;
	private final int LIST_REQUEST_SUCCESS = 1001;
	private final int LIST_REQUEST_FAIL = 1002;
	/**
	 * Flag of the latest list request; a reply with any other flag is ignored, so an older reply
	 * is dropped once a newer request has replaced this value.
	 */
	private long list_flag_request = 0;
	private ArrayList<PictureBeen> items;
	private PictureAdapter adapter;
	private UMSocialService mController;
	/**
	 * Flag of the latest operation request, matched in onHttpSuccess the same way as
	 * list_flag_request.
	 */
	private long operate_flag = 0;
	private final int OPERATE_REQUEST_SUCCESS = 1003;
	/**
	 * Item of the latest operation; a second onOperate before the first reply overwrites both this
	 * and operate_flag, so only the later reply is handled.
	 */
	private PictureBeen content;
	/**
	 * Messages run on the looper of the thread that builds this view, so all list and adapter
	 * changes happen there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST_REQUEST_SUCCESS:
				listview.stopRefresh();
				pb_refresh_anim.setVisibility(View.INVISIBLE);
				findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
				String result = String.valueOf(msg.obj);
				if (!CommonUtil.isNull(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.optInt("status") == Config.REQUEST_SUCCESS) {
							adapter.notifyDataSetChanged();
							ArrayList<PictureBeen> tmpItems = DataModel
									.parsePictureList(vActivity, result);
							// Page 1 replaces the list and caches the raw reply, which initUI
							// replays at the next startup.
							if (pageNo == 1) {
								items.clear();
								SharedPreferenceUtil.getInstance(vActivity)
										.putString(
												"main_picture_content",
												result);
							} else {
								// For later pages, the extra item from getAdPictureContent goes
								// ahead of that page's items, and only when it is non-null.
								PictureBeen tmpBeen = DataModel
										.getAdPictureContent(vActivity,pageNo);
								if (tmpBeen != null) {
									items.add(tmpBeen);
								}
							}
							int total = json.optInt("allpage");
							LogUtil.i("total" + total);
							if (tmpItems != null && tmpItems.size() > 0) {
								items.addAll(tmpItems);
							}
							// On page 1 an extra item goes in at index 5, but only when more than
							// five items are present: with 10 parsed items it lands between the
							// fifth and sixth, giving 11.
							if(pageNo == 1){
								PictureBeen tmpBeen = DataModel
										.getAdPictureContent(vActivity,pageNo);
								if (items.size() > 5) {
									items.add(5, tmpBeen);
								}
							}
							// Load-more stays on while pages remain: allpage 3 turns it on at
							// pageNo 2 and off at pageNo 3.
							if (total > pageNo) {
								listview.setPullLoadEnable(true);
							} else {
								listview.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
						} else if (pageNo > 1) {
							// A later page that failed is asked for again by the next load-more.
							pageNo--;
						}
					} catch (JSONException e) {
						// A malformed reply is only printed, and items and pageNo stay as they
						// were.
						e.printStackTrace();
					}
				}
				break;
			case LIST_REQUEST_FAIL:
				listview.stopRefresh();
				pb_refresh_anim.setVisibility(View.INVISIBLE);
				findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
				if (pageNo > 1) {
					pageNo--;
				}
				break;
			case OPERATE_REQUEST_SUCCESS:

				try {
					JSONObject json = new JSONObject(String.valueOf(msg.obj));
					if (json.optInt("status") == Config.REQUEST_SUCCESS) {
						int type = json.optInt("type");
						LogUtil.v("######ddddddddddddddd############:" + type);
						if(content == null){
							LogUtil.v("content2 null");
						}else{
							LogUtil.v("content2 no nu                                                                                   ll");
						}
						// Type 4 adds the item to the local collection and type 5 removes it by
						// id; other types go straight to the adapter call.
						if (content != null) {
							if (type == 4) {
								DataModel.addContentCollection(vActivity,
										content);
							} else if (type == 5) {
								DataModel.delContentColloct(vActivity,
										content.getId());
							}

						}
						if (content != null) {
							adapter.notifyDataSetChanged(type, content.getId());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	public PictureMain(BaseActivity mActivity) {
		super(mActivity, R.layout.picture_main);
		initUI();
	}

	private void initUI() {
		animDismiss = AnimationUtils.loadAnimation(vActivity,
				R.anim.selecte_dismiss);
		animShow = AnimationUtils.loadAnimation(vActivity, R.anim.selecte_show);
		pb_refresh_anim = (ProgressBar) findViewById(R.id.pb_flesh_anim);
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		tv_zuixin = (TextView) findViewById(R.id.tv_zuixin);
		tv_zuixin.setOnClickListener(this);
		tv_remei = (TextView) findViewById(R.id.tv_remei);
		tv_remei.setOnClickListener(this);
		tv_chuanyue = (TextView) findViewById(R.id.tv_chuanyue);
		tv_chuanyue.setOnClickListener(this);

		listview = (XListView) findViewById(R.id.listview_1);
		findViewById(R.id.btn_flesh).setOnClickListener(this);
		findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);

		// items is shared by reference with PictureAdapter, so the handler's edits show after
		// notifyDataSetChanged.
		items = new ArrayList<PictureBeen>();
		adapter = new PictureAdapter(vActivity, vInflater, items,this);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(false);
		listview.setDivider(null);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1; requestData is reached only through these two
				// callbacks.
				pageNo = 1;
				requestData(pageNo);
			}

			@Override
			public void onLoadMore() {
				pageNo++;
				requestData(pageNo);
			}
		});

		// A cached first page is posted rather than handled inline, so it is processed after
		// initUI has finished, including select(0); with no cache the header is expanded instead.
		String cacheResult = SharedPreferenceUtil.getInstance(vActivity)
				.getString("main_picture_content");
		if (!CommonUtil.isNull(cacheResult)) {
			Message msg = new Message();
			msg.what = LIST_REQUEST_SUCCESS;
			msg.obj = cacheResult;
			mHandler.sendMessage(msg);
		} else {
			listview.updateHeaderHeight(120);
		}
		// Start on category 1 with tv_zuixin highlighted, the same state onClick gives for that
		// tab.
		select(0);
		tv_zuixin.setSelected(true);
		tv_zuixin.setTextColor(getResources().getColor(
				R.color.color_picture_title_pressed));
	}

	/**
	 * Maps a tab index to current_select: 0 always gives 1; 1 toggles between 1 and 2, and gives 1
	 * from 3; any other index gives 3 from 1 or 2, and 2 from 3. Each call resets the tab labels
	 * and starts a list refresh.
	 */
	private void select(int index) {
		if (index == 1) {
			if (current_select == 1) {
				current_select = 2;
			} else if (current_select == 2) {
				current_select = 1;
			} else {
				current_select = 1;
			}
		} else if (index == 0) {
			if (current_select == 1 || current_select == 2) {

			}
			current_select = 1;
		} else {
			if (current_select == 1) {
				current_select = 3;
			} else if (current_select == 2) {
				current_select = 3;
			} else {
				current_select = 2;
			}
		}
		tv_zuixin.setText(R.string.picture_zuixin);
		tv_remei.setText(R.string.picture_remei);
		tv_chuanyue.setText(R.string.picture_chuanyue);
		listview.startRefresh();
	}

	/**
	 * Swaps the refresh button for the progress bar until the handler restores them, and keeps the
	 * flag so that only this request's reply is used.
	 */
	private void requestData(int pageno) {
		findViewById(R.id.btn_flesh).setVisibility(View.INVISIBLE);
		pb_refresh_anim.setVisibility(View.VISIBLE);
		list_flag_request = HttpRequest.contentlist(vActivity,
				Config.APPID, Common.getInstance().getUid(
						vActivity), current_select,randomDateString(),pageno);
	}

	/**
	 * Formats a random day between 2013-03-01 and today as yyyy-MM-dd for the list request, and
	 * falls back to today when that range is empty or parsing fails.
	 */
	private String randomDateString() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date start = randomDate("2013-03-01",dateFormat.format(new Date()));
		if(start == null){
			return dateFormat.format(new Date());
		}
		return dateFormat.format(start);
	}

	private Date randomDate(String beginDate, String endDate) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date start = format.parse(beginDate);// 构造开始日期
			Date end = format.parse(endDate);// 构造结束日期
			// getTime()表示返回自 1970 年 1 月 1 日 00:00:00 GMT 以来此 Date 对象表示的毫秒数。
			if (start.getTime() >= end.getTime()) {
				return null;
			}
			long date = random(start.getTime(), end.getTime());
			return new Date(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Math.random is in [0, 1), so rtn runs from begin up to end; a draw on either bound, for
	 * example a product below 1 ms, is drawn again. begin must be below end, which randomDate
	 * checks first.
	 */
	private long random(long begin, long end) {
		long rtn = begin + (long) (Math.random() * (end - begin));
		// 如果返回的是开始时不周或结束时间，则递归调用本函数查找随机值
		if (rtn == begin || rtn == end) {
			return random(begin, end);
		}
		return rtn;
	}

	@Override
	public void onClick(View v) {
		// All three tabs are reset first and only the tapped one is highlighted; btn_flesh leaves
		// none highlighted while it reloads category 1.
		tv_chuanyue.setSelected(false);
		tv_chuanyue.setTextColor(getResources().getColor(
				R.color.color_picture_title_normal));
		tv_zuixin.setSelected(false);
		tv_zuixin.setTextColor(getResources().getColor(
				R.color.color_picture_title_normal));
		tv_remei.setSelected(false);
		tv_remei.setTextColor(getResources().getColor(
				R.color.color_picture_title_normal));
		switch (v.getId()) {
		case R.id.tv_zuixin:
			tv_zuixin.setSelected(true);
			tv_zuixin.setTextColor(getResources().getColor(
					R.color.color_picture_title_pressed));
			listview.updateHeaderHeight(120);
			select(0);
			break;
		case R.id.tv_remei:
			tv_remei.setSelected(true);
			tv_remei.setTextColor(getResources().getColor(
					R.color.color_picture_title_pressed));
			listview.updateHeaderHeight(120);
			select(1);
			break;
		case R.id.tv_chuanyue:
			tv_chuanyue.setSelected(true);
			tv_chuanyue.setTextColor(getResources().getColor(
					R.color.color_picture_title_pressed));
			listview.updateHeaderHeight(120);
			select(2);
			break;
		case R.id.btn_flesh:
			listview.updateHeaderHeight(120);
			select(0);
			break;
		}
	}

	@Override
	public void onHttpFail(int e, long flag) {
		// Only list requests react to failure; a failed operation changes nothing here.
		if (flag == list_flag_request) {
			mHandler.sendEmptyMessage(LIST_REQUEST_FAIL);
		}
		super.onHttpFail(e, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if (flag == list_flag_request) {
			Message msg = new Message();
			msg.what = LIST_REQUEST_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		} else if (flag == operate_flag) {
			Message msg = new Message();
			msg.what = OPERATE_REQUEST_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}

	/**
	 * Stores the item for the reply handler and sends the operation count request. content must
	 * not be null, since its id is read for the request.
	 */
	@Override
	public void onOperate(int type, PictureBeen content) {
		if(content == null){
			LogUtil.v("content null:"+type);
		}else{
			LogUtil.v("content no null:"+type);
		}
		this.content = content;
		operate_flag = HttpRequest.operatorCount(vActivity,
				Config.APPID,
				Common.getInstance().getUid(vActivity), type,
				content.getId());

	}

}
