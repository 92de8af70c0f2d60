/*
 * Hosts the app's five bottom tabs and swaps one panel at a time into a FrameLayout. Panels are
 * built the first time their tab is selected and kept in fields, so each tab keeps its state when
 * the user switches away. onCreate shows the picture tab, fires the init and banner requests and
 * stores their flags. Each response is parsed by DataModel when its flag matches, then passed to
 * the panel on screen, then to BaseActivity. Two seconds after start, a one-off check reads update
 * info from Common and offers a download, and share-login results come back through
 * onActivityResult.
 */
package com.rennonix.dunkeng;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.rennonix.dunkeng.database.DataModel;
import com.rennonix.dunkeng.downloader.ApkLoadTask;
import com.rennonix.dunkeng.downloader.DownloadNotification;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.DialogUtil;
import com.rennonix.dunkeng.ui.view.ClassifyMain;
import com.rennonix.dunkeng.ui.view.CollectMain;
import com.rennonix.dunkeng.ui.view.MoreMain;
import com.rennonix.dunkeng.ui.view.PictureMain;
import com.rennonix.dunkeng.ui.view.SectionMain;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.zhenbian.R;

public class MainActivity extends BaseActivity implements OnClickListener{
	private FrameLayout mainContainer;
	private TextView tab_section,tab_picture,tab_classify,tab_collect,tab_more;
	private final int COMMON_HANDLER_UPDATE = 10001;
	private long init_flag,banner_flag;
	private BaseView SectionMainView,PictureMainView,classifyMainView,collectMainView,moreMainView;
	/**
	 * Created during field initialization on the main thread, so its messages run on the UI
	 * thread. The update check fires only once: if content or url is still empty at that point, no
	 * dialog appears and the check is not retried.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COMMON_HANDLER_UPDATE:
				String content =  Common.getInstance().update_content;
				String url =  Common.getInstance().update_url;
				if(!CommonUtil.isNull(content)&&!CommonUtil.isNull(url)){
					update(content,url);
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initUi();
		mHandler.sendEmptyMessageDelayed(COMMON_HANDLER_UPDATE, 2000);
		// These share setups need an activity, so they run here rather than in BaseApplication.
		// The SSO handlers set here are looked up again in onActivityResult.
		BaseApplication.mController.getConfig().supportQQPlatform(this,Config.WX_CONTENTURL); 
		BaseApplication.mController.getConfig().setSsoHandler(new QZoneSsoHandler(mActivity));
		BaseApplication.mController.getConfig().setSsoHandler(new SinaSsoHandler());
		 BaseApplication.mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}
	private void initUi(){
		mainContainer = (FrameLayout) findViewById(R.id.main_group);
		tab_section = (TextView) findViewById(R.id.tab_section);
		tab_section.setOnClickListener(this);
		tab_picture = (TextView) findViewById(R.id.tab_picture);
		tab_picture.setOnClickListener(this);
		tab_classify = (TextView) findViewById(R.id.tab_classify);
		tab_classify.setOnClickListener(this);
		tab_collect = (TextView) findViewById(R.id.tab_collect);
		tab_collect.setOnClickListener(this);
		tab_more = (TextView) findViewById(R.id.tab_more);
		tab_more.setOnClickListener(this);
		// The picture tab is the start screen. It is selected before requestData, so its panel is
		// already in the container when responses are forwarded.
		bottonStatus(R.id.tab_picture);
		requestData();
	}
	private void requestData(){
		// Each call returns a flag that identifies its request, and onHttpSuccess compares against
		// these to pick the parser.
		init_flag = HttpRequest.init(mActivity, Config.APPID,Common.getInstance().getUid(mActivity));
		banner_flag = HttpRequest.banner(mActivity, Config.APPID,Common.getInstance().getUid(mActivity));
	}
	protected void onResume() {

		super.onResume();
	}


	public void onPause() {

		super.onPause();
	}
	@Override
	public void onHttpFail(int e, long flag) {
		// The container only ever holds one BaseView, added by bottonStatus, so child 0 is the
		// visible panel. When no panel is shown, the failure goes straight to BaseActivity.
		if(mainContainer.getChildAt(0)!=null){
			((BaseView)mainContainer.getChildAt(0)).onHttpFail(e, flag);
		}
		super.onHttpFail(e, flag);
	}
	@Override
	public void onHttpSuccess(String result, long flag) {
		// Responses with other flags skip parsing but are still forwarded, so each panel must
		// ignore flags it did not issue.
		if(flag == init_flag){
			DataModel.parseInitApp(mActivity, result);
		}else if(flag == banner_flag){
			DataModel.parseBanner(mActivity, result);
		}
		if(mainContainer.getChildAt(0)!=null){
			((BaseView)mainContainer.getChildAt(0)).onHttpSuccess(result, flag);
		}
		super.onHttpSuccess(result, flag);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_picture:
		case R.id.tab_section:
		case R.id.tab_classify:
		case R.id.tab_collect:
		case R.id.tab_more:
			bottonStatus(v.getId());
			break;

		default:
			break;
		}
	}
	/**
	 * Resets all five tabs to the normal color, then selects the tab for id and shows its panel.
	 */
	private void bottonStatus(int id){
		tab_section.setSelected(false);
		tab_section.setTextColor(getResources().getColor(R.color.tab_color_normal));
		tab_classify.setSelected(false);
		tab_classify.setTextColor(getResources().getColor(R.color.tab_color_normal));
		tab_collect.setSelected(false);
		tab_collect.setTextColor(getResources().getColor(R.color.tab_color_normal));
		tab_more.setSelected(false);
		tab_more.setTextColor(getResources().getColor(R.color.tab_color_normal));
		tab_picture.setSelected(false);
		tab_picture.setTextColor(getResources().getColor(R.color.tab_color_normal));
		switch (id) {
		case R.id.tab_picture:
			LogUtil.i("TAG", "tab_picture");
			tab_picture.setSelected(true);
			tab_picture.setTextColor(getResources().getColor(R.color.tab_color_pressed));
			if(PictureMainView==null){
				PictureMainView = new PictureMain(mActivity);
			}
			// Tapping the active tab again leaves the container alone, because removing and
			// re-adding would detach the panel and fire its invisibleWindow and visibleWindow
			// hooks. Switching tabs removes the old panel, which fires its invisibleWindow.
			if (!(mainContainer.getChildAt(0) instanceof PictureMain)) {
				mainContainer.removeAllViews();
				mainContainer.addView(PictureMainView);
			}
			break;
		case R.id.tab_section:
			
			tab_section.setSelected(true);
			tab_section.setTextColor(getResources().getColor(R.color.tab_color_pressed));
			if(SectionMainView==null){
				SectionMainView = new SectionMain(mActivity,BaseApplication.mController);
			}
			if (!(mainContainer.getChildAt(0) instanceof SectionMain)) {
				mainContainer.removeAllViews();
				mainContainer.addView(SectionMainView);
			}
			break;
		case R.id.tab_classify:
			tab_classify.setSelected(true);
			tab_classify.setTextColor(getResources().getColor(R.color.tab_color_pressed));
			if(classifyMainView==null){
				classifyMainView = new ClassifyMain(mActivity);
			}
			if (!(mainContainer.getChildAt(0) instanceof ClassifyMain)) {
				mainContainer.removeAllViews();
				mainContainer.addView(classifyMainView);
			}
			break;
		case R.id.tab_collect:
			tab_collect.setSelected(true);
			tab_collect.setTextColor(getResources().getColor(R.color.tab_color_pressed));
			if(collectMainView==null){
				collectMainView = new CollectMain(mActivity);
			}
			if (!(mainContainer.getChildAt(0) instanceof CollectMain)) {
				mainContainer.removeAllViews();
				mainContainer.addView(collectMainView);
			}
			break;
		case R.id.tab_more:
			tab_more.setSelected(true);
			tab_more.setTextColor(getResources().getColor(R.color.tab_color_pressed));
			if(moreMainView==null){
				moreMainView = new MoreMain(mActivity);
			}
			if (!(mainContainer.getChildAt(0) instanceof MoreMain)) {
				mainContainer.removeAllViews();
				mainContainer.addView(moreMainView);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Confirming builds a download task for url titled with the app name, submits it and binds a
	 * download notification to it. Cancelling does nothing.
	 */
	private void update(final String content,final String url){
		DialogUtil.showOKCancelDialog(mActivity, "版本更新", content, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {//确定
					// The cast requires the launcher icon to be a bitmap drawable; otherwise it
					// throws ClassCastException.
					Bitmap icon = ((BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
					ApkLoadTask task = new ApkLoadTask(mActivity, url, getString(R.string.app_name)+"版本更新", icon);
					task.submit();
					DownloadNotification notification = new DownloadNotification(mActivity, null);
					notification.bind(task);
				}
				
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	public void finish(){
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request code that matches no share login handler gives null, and that result gets only
		// the base handling.
		UMSsoHandler ssoHandler = BaseApplication.mController.getConfig().getSsoHandler(requestCode) ;  
        if(ssoHandler != null){  
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
        }  
	}

}
