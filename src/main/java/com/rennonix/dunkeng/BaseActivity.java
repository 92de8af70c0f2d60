package com.rennonix.dunkeng;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.rennonix.dunkeng.http.HttpCallBackToView;
import com.rennonix.zhenbian.R;

/**
 * Base of every screen. HttpRequest delivers each answer to the activity passed to it; screens
 * override these callbacks and call up to them.
 */
public class BaseActivity extends Activity implements HttpCallBackToView {
	public BaseActivity mActivity;
	public LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mInflater = LayoutInflater.from(this);
	}

	/**
	 * Shows the title row's back button, which closes the screen.
	 */
	protected void showBackButton() {
		View back = findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onHttpSuccess(String result, long flag) {

	}

	@Override
	public void onHttpFail(int e, long flag) {

	}
}
