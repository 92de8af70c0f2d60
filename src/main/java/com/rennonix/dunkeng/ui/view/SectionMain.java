/*
 * Shows a pull-to-refresh list of content items under a three-label drop-down and sends per-item
 * operations to the server. List replies come back through onHttpSuccess or onHttpFail, are
 * matched against the latest request flag and posted to mHandler, which parses the JSON, fills
 * items and notifies SectionAdapter. The adapter calls back through onOperate, and that reply,
 * matched against operate_flag, updates the local collection store. The first page of each
 * successful reply is saved in shared preferences and replayed at start-up, so the list can show
 * content before the network answers. pageNo and current_select are shared by the click, request
 * and handler paths.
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
import com.rennonix.dunkeng.been.ContentBeen;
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

public class SectionMain extends BaseView implements View.OnClickListener, SectionOnOperate{
    
    /**
     * Top, middle and bottom labels of the drop-down; select rewrites their texts, so each field
     * name matches its text only in the starting order.
     */
    private TextView tv_zuixin;//最新
    private TextView tv_remei;//最热
    private TextView tv_chuanyue;//穿越
    private ProgressBar pb_refresh_anim;
    private LinearLayout ll_select;
    private Animation animShow;
    private Animation animDismiss;

    /**
     * Which choice is shown in the top label: 1 for picture_zuixin, 2 for picture_remei, 3 for
     * picture_chuanyue; select keeps the labels in step with it.
     */
    private int current_select=1;

    private XListView listview;
    private SectionAdapter adapter;
    private ArrayList<ContentBeen> items;
    /**
     * Page last requested, starting at 1; when the handler sees 1, the reply replaces the list and
     * the cache instead of being appended.
     */
    private int pageNo=1;

    private final int LIST_REQUEST_SUCCESS=1001;
    private final int LIST_REQUEST_FAIL=1002;
    
    /**
     * Flags returned by HttpRequest for the latest list request and the latest operation; a reply
     * whose flag matches neither is passed only to the base class.
     */
    private long list_flag_request=0;
    private long operate_flag=0;
    private final int OPERATE_REQUEST_SUCCESS =1003;
    /**
     * Item from the last onOperate call; the operation reply is applied to it, so a second
     * operation sent before the first reply replaces it.
     */
    private ContentBeen content;
    private UMSocialService mController;
    /**
     * Field initializers, mHandler among them, run before initUI, so the cached-content message
     * sent there has a handler to reach.
     */
    public SectionMain(BaseActivity context, UMSocialService mController){
        super(context, R.layout.section_main);
        this.mController = mController;
        initUI();
    }

    private void initUI(){
        animDismiss= AnimationUtils.loadAnimation(vActivity, R.anim.selecte_dismiss);
        animShow=AnimationUtils.loadAnimation(vActivity, R.anim.selecte_show);

        pb_refresh_anim=(ProgressBar)findViewById(R.id.pb_flesh_anim);
        ll_select=(LinearLayout)findViewById(R.id.ll_select);
        tv_zuixin=(TextView)findViewById(R.id.tv_title);
        tv_zuixin.setOnClickListener(this);
        tv_remei=(TextView)findViewById(R.id.tv_select1);
        tv_remei.setOnClickListener(this);
        tv_chuanyue=(TextView)findViewById(R.id.tv_select2);
        tv_chuanyue.setOnClickListener(this);



        listview=(XListView)findViewById(R.id.listview);
        findViewById(R.id.btn_flesh).setOnClickListener(this);
        items=new ArrayList<ContentBeen>();
        adapter=new SectionAdapter(vActivity, vInflater, items, this);
        listview.setAdapter(adapter);
        // Load-more stays off until a successful reply reports more pages than pageNo.
        listview.setPullLoadEnable(false);
        listview.setDivider(null);
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page, so its success replaces items and
                // rewrites the cache.
                pageNo=1;
                requestData(1);
            }

            @Override
            public void onLoadMore() {
                // pageNo is advanced before the request. The handler reads it when the reply
                // arrives to tell a first page from a later one, and steps it back when that page
                // fails.
                requestData(++pageNo);
            }
        });

        //加载缓存
        String cacheResult=SharedPreferenceUtil.getInstance(vActivity).getString("main_section_content");
        if(!CommonUtil.isNull(cacheResult)){
            // Cached JSON is replayed as if it were a fresh first-page reply; pageNo is still 1
            // here, so the handler clears items and writes the same string back to the cache.
            Message msg=new Message();
            msg.what=LIST_REQUEST_SUCCESS;
            msg.obj=cacheResult;
            mHandler.sendMessage(msg);
        }else{
            listview.updateHeaderHeight(120);
        }

        // select(0) keeps current_select, redraws the labels, hides the drop-down and starts a
        // refresh on the list.
        select(0);
            
        LogUtil.i("init ui finish");
    }

    /**
     * Rotates the three labels so the top one names the current choice. Index 1 means the middle
     * label was tapped and index 2 the bottom one; the tapped choice becomes current and moves to
     * the top, while index 0 only redraws the present order. Example: with current_select 1 the
     * order is zuixin, remei, chuanyue; select(2) taps chuanyue, sets current_select to 3 and
     * redraws chuanyue, zuixin, remei.
     */
    private void select(int index){
        int top;
        int middle;
        int bottom;
        if(index==1){
            if(current_select==1){
                top = R.string.picture_remei;
                middle = R.string.picture_zuixin;
                bottom = R.string.picture_chuanyue;
                current_select=2;

            }else if(current_select==2){
                top = R.string.picture_zuixin;
                middle = R.string.picture_remei;
                bottom = R.string.picture_chuanyue;
                current_select=1;


            }else{
                top = R.string.picture_zuixin;
                middle = R.string.picture_remei;
                bottom = R.string.picture_chuanyue;
                current_select=1;
            }
        }else if(index==0){
            if(current_select==1){
                top = R.string.picture_zuixin;
                middle = R.string.picture_remei;
                bottom = R.string.picture_chuanyue;


            }else if(current_select==2){
                top = R.string.picture_remei;
                middle = R.string.picture_zuixin;
                bottom = R.string.picture_chuanyue;
            }else{
                top = R.string.picture_chuanyue;
                middle = R.string.picture_zuixin;
                bottom = R.string.picture_remei;
            }
        }else{
            if(current_select==1){
                top = R.string.picture_chuanyue;
                middle = R.string.picture_zuixin;
                bottom = R.string.picture_remei;
                current_select=3;

            }else if(current_select==2){
                top = R.string.picture_chuanyue;
                middle = R.string.picture_zuixin;
                bottom = R.string.picture_remei;
                current_select=3;

            }else{
                // Here current_select is 3, whose order is chuanyue, zuixin, remei, so the tapped
                // bottom label is remei and it becomes current 2.
                top = R.string.picture_remei;
                middle = R.string.picture_zuixin;
                bottom = R.string.picture_chuanyue;
                current_select=2;
            }
        }

        tv_zuixin.setText(top);
        tv_remei.setText(middle);
        tv_chuanyue.setText(bottom);

        // Each selection closes the drop-down before refreshing, the first select(0) from initUI
        // included.
        pageSelectDismiss();
        listview.startRefresh();

    }

    /**
     * Hides the refresh button and shows the spinner until a reply or a failure swaps them back.
     * Only the latest flag is kept, so replies to earlier list requests are ignored.
     */
    private void requestData(int pageno){
        findViewById(R.id.btn_flesh).setVisibility(View.INVISIBLE);
        pb_refresh_anim.setVisibility(View.VISIBLE);
       
        list_flag_request=HttpRequest.classifycontent(vActivity, Config.APPID, Common.getInstance().getUid(vActivity), "7", pageno);
    }
    private String randomDateString(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date=randomDate("2013-03-01", format.format(new Date()));
        if(date==null){
            return format.format(new Date());
        }else{
            return format.format(date);
        }
    }
    private Date randomDate(String beginDate, String endDate) {

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date start = format.parse(beginDate);//构造开始日期
            Date end = format.parse(endDate);//构造结束日期
            //getTime()表示返回自 1970年1月1日起的毫秒数
            if (start.getTime() >= end.getTime()){
                return null;
            }
            long date = random(start.getTime(), end.getTime());
            return new Date(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private long random(long begin, long end) {
        long rtn = begin + (long) (Math.random() * (end - begin));
        if (rtn == begin || rtn == end) {
            return random(begin, end);
        }
        return rtn;
    }
    private void pageSelectDismiss(){
        ll_select.startAnimation(animDismiss);
        ll_select.setVisibility(View.GONE);
    }
    private void pageSelectShow(){
        ll_select.setVisibility(View.VISIBLE);
        // bringToFront makes the drop-down draw over its siblings, such as the list, while it is
        // open.
        ll_select.bringToFront();
        ll_select.startAnimation(animShow);
    }
    @Override
    public void onClick(View v) {
        // The title label toggles the drop-down; the refresh button and the two lower labels set
        // the header height and go through select, which also closes the drop-down.
        switch (v.getId()) {
        case R.id.tv_title:
            if(ll_select.getVisibility()==View.VISIBLE){
                pageSelectDismiss();
            }else{
                pageSelectShow();
            }
        break; 
        case R.id.tv_select1: 
            listview.updateHeaderHeight(120);
            select(1);
        break; 
        case R.id.btn_flesh: 
            listview.updateHeaderHeight(120);
            select(0);
        break; 
        case R.id.tv_select2: 
            listview.updateHeaderHeight(120);
            select(2);
        break;
        default:
            break;
        }
      
    }
    
    /**
     * Handles messages on the thread whose Looper it was created on, where the views can be
     * touched; messages come from onHttpSuccess, onHttpFail and the cache replay in initUI.
     */
    private Handler mHandler=new Handler(){
          
          public void handleMessage(android.os.Message msg) {
              switch (msg.what) {
              case LIST_REQUEST_FAIL:
                  listview.stopRefresh();
                  pb_refresh_anim.setVisibility(View.INVISIBLE);
                  findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
                  if(pageNo>1) pageNo--;
                  break;
              case LIST_REQUEST_SUCCESS:
                  listview.stopRefresh();
                  pb_refresh_anim.setVisibility(View.INVISIBLE);
                  findViewById(R.id.btn_flesh).setVisibility(View.VISIBLE);
                  String result=String.valueOf(msg.obj);
                  LogUtil.i("result225:"+result.toString());
                  
                  // A reply that CommonUtil.isNull rejects stops here, after the spinner and
                  // refresh button have already been reset.
                  if(CommonUtil.isNull(result)) break;
                  try {
                      JSONObject root=new JSONObject(result);
                      int status=root.optInt("status");
                      // Any status other than 200 leaves the list untouched and gives back a
                      // later page, so the next load-more asks for it again.
                      if(status==Config.REQUEST_SUCCESS){
                          ArrayList<ContentBeen> tmpItems=DataModel.parseContentList(vActivity, result);
                          // First page: earlier items are dropped and the raw reply becomes the
                          // new cache. Later pages get the ad item DataModel returns for that page
                          // placed ahead of their items, if one is returned.
                          if(pageNo==1){
                              items.clear();
                              SharedPreferenceUtil.getInstance(vActivity).putString("main_section_content", result);
                          }else{
                              ContentBeen tmpBeen=DataModel.getAdContent(vActivity, pageNo);
                              if(tmpBeen!=null) items.add(tmpBeen);
                          }
                          int total=root.optInt("allpage");
                    
                          if(tmpItems!=null && tmpItems.size()>0)items.addAll(tmpItems);
                          
                          // On the first page the ad goes in at position 5 only when more than
                          // five items are present; with five or fewer none is inserted.
                          if(pageNo==1){
                              ContentBeen tmpBeen=DataModel.getAdContent(vActivity, pageNo);
                              if(items.size()>5)items.add(5, tmpBeen);
                          }
                          // allpage is the page count from the reply: allpage 3 keeps load-more on
                          // at pageNo 2 and turns it off at pageNo 3. A missing allpage reads as 0
                          // and turns it off.
                          if(total>pageNo){
                              listview.setPullLoadEnable(true);
                          }else{
                              listview.setPullLoadEnable(false);
                          }
                          adapter.notifyDataSetChanged();
                      }else if(pageNo>1){
                          pageNo--;
                      }
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  break;
              // Reply to the request sent by onOperate. On status 200 the reply's type 4 saves
              // content to the local collection and type 5 removes it by id, then the adapter is
              // given the type and id.
              case OPERATE_REQUEST_SUCCESS:
            	  LogUtil.v("######*******************############");
                  try {
                      JSONObject root=new JSONObject(String.valueOf(msg.obj));
                      int status=root.optInt("status");
                      if(status==Config.REQUEST_SUCCESS){
                    	  LogUtil.i("notifyDataSetChanged 200");
                    	  adapter.notifyDataSetChanged();
                    	  int type = root.optInt("type");
                    	  if(content != null){
                    		  LogUtil.v("######ddddddddddddddd############");
                    		  if(type == 4)
                    		  DataModel.addContentColloct(vActivity, content);
                    		  else if(type == 5)
                    		  DataModel.delContentColloct(vActivity, content.getId());
                    	  }
                    	  if(content != null){
                    		  LogUtil.i("adapter notifyDataSetChanged");
                    		  adapter.notifyDataSetChanged(type,content.getId());
                    		  LogUtil.i("adapter notifyDataSetChanged");
                    	  }
                      }
                  } catch (Exception e) {
                	  e.printStackTrace();
                  }

                  break;
              }
              
          }
      };

      @Override
      public void onHttpFail(int e, long flag) {
          LogUtil.i("request fail");
          if(flag==list_flag_request){
              mHandler.sendEmptyMessage(LIST_REQUEST_FAIL);
          }
          super.onHttpFail(e, flag);
      }

      @Override
      public void onHttpSuccess(String result, long flag) {
          LogUtil.i("request success");
          if(flag==list_flag_request){
	              LogUtil.i("LIST_REQUEST_SUCCESS:" + flag);
	              Message msg=new Message();
	              msg.what=LIST_REQUEST_SUCCESS;
	              msg.obj=result;
	              mHandler.sendMessage(msg);
          }else if(flag==operate_flag){
	              LogUtil.i("OPERATE_REQUEST_SUCCESS" + flag);
                  Message msg=new Message();
                  msg.what=OPERATE_REQUEST_SUCCESS;
                  msg.obj=result;
                  mHandler.sendMessage(msg);
          }
          super.onHttpSuccess(result, flag);
      }

	@Override
	public void onOperate(int type, ContentBeen content) {
		if(content == null){
			
			LogUtil.v("content null:" +type);
		}else{
			LogUtil.v("content no null:" +type);			
		}
		this.content = content;
		operate_flag=HttpRequest.operatorCount(vActivity, Config.APPID, Common.getInstance().getUid(vActivity), type, content.getId());
	}
}
