/*
 * A category menu whose six tiles each map to a fixed category id and title string; a click opens
 * the matching screen. Id "2" opens an image screen chosen by platform version. Every other id
 * opens ClassifyListActivity with the id and title as intent extras, which that activity reads in
 * onCreate.
 */
package com.rennonix.dunkeng.ui.view;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.BaseView;
import com.rennonix.dunkeng.utils.LogUtil;
import com.rennonix.zhenbian.R;
import com.yiyu.waterfall.WaterFallActivity;

public class ClassifyMain extends BaseView implements View.OnClickListener {
	public ClassifyMain(BaseActivity context) {
		super(context, R.layout.classify_main);
		initUI();
	}

	private LinearLayout rl_classify1;
	private LinearLayout rl_classify2;
	private LinearLayout rl_classify3;
	private LinearLayout rl_classify4;
	private LinearLayout rl_classify5;
	private LinearLayout rl_classify6;

	/**
	 * Every tile shares this view as its click listener, so onClick tells them apart by view id.
	 */
	private void initUI() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.title_classify);

		rl_classify1 = (LinearLayout) findViewById(R.id.rl_classify1);
		rl_classify1.setOnClickListener(this);
		rl_classify2 = (LinearLayout) findViewById(R.id.rl_classify2);
		rl_classify2.setOnClickListener(this);
		rl_classify3 = (LinearLayout) findViewById(R.id.rl_classify3);
		rl_classify3.setOnClickListener(this);
		rl_classify4 = (LinearLayout) findViewById(R.id.rl_classify4);
		rl_classify4.setOnClickListener(this);
		rl_classify5 = (LinearLayout) findViewById(R.id.rl_classify5);
		rl_classify5.setOnClickListener(this);
		rl_classify6 = (LinearLayout) findViewById(R.id.rl_classify6);
		rl_classify6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Defaults used if the clicked view matches no tile: cid "0" and an empty title, which
		// fall through to the list screen.
		String cid = "0";
        String title = "";
        switch (v.getId()) {
            case R.id.rl_classify1:
                cid = "2";
                title = vActivity.getString(R.string.classify_title1);
                break;
            case R.id.rl_classify2:
                cid = "19";
                title = vActivity.getString(R.string.classify_title2);
                break;
            case R.id.rl_classify3:
                cid = "25";
                LogUtil.i("段子");
                title = vActivity.getString(R.string.classify_title3);
                break;
            case R.id.rl_classify4:
                cid = "22";
                title = vActivity.getString(R.string.classify_title4);
                break;
            case R.id.rl_classify5:
                cid = "26";
                title = vActivity.getString(R.string.classify_title5);
                break;
            case R.id.rl_classify6:
                cid = "20";
                title = vActivity.getString(R.string.classify_title6);
                break;
        }
		
		// For example, tapping the second tile gives cid "19", so a ClassifyListActivity opens
		// with CLASSIFY_ID "19" and the second title string.
		if("2".equals(cid)){
			// Versions newer than 3.0 get the waterfall view
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB){
				vActivity.startActivity(new Intent(vActivity, WaterFallActivity.class));
			}else{
				vActivity.startActivity(new Intent(vActivity,LoveImageActivity.class));
			}
		}else {
			Intent classifyIntent = new Intent(vActivity,
					ClassifyListActivity.class);
			classifyIntent.putExtra(ClassifyListActivity.CLASSIFY_ID, cid);
			classifyIntent.putExtra(ClassifyListActivity.CLASSIFY_TITLE, title);
			vActivity.startActivity(classifyIntent);
		}
	}

}
