/*
 * Activity for writing and sending a review of the item whose id arrives in the "id" intent extra.
 * Submitting non-empty text shows a progress dialog and sends the text through
 * HttpRequest.sendreview, keeping the returned flag. Replies with a matching flag reach mHandler,
 * which dismisses the dialog; on success it shows a toast and closes, and otherwise it shows the
 * server's error.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.dunkeng.Common;
import com.rennonix.dunkeng.Config;
import com.rennonix.dunkeng.http.HttpRequest;
import com.rennonix.dunkeng.ui.DialogUtil;
import com.rennonix.dunkeng.utils.CommonUtil;
import com.rennonix.zhenbian.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishReview extends BaseActivity implements View.OnClickListener {

	private EditText et_content;
	private Button btnPublish,btnCancel;
	private String current_id;
	private long flag_request = 0;
	/**
	 * Intent extra key that callers use to pass the reviewed item's id.
	 */
	public static final String PUBLISH_REVIEW_ID = "id";
	private final int SEND_SUCCESS = 1001;
	private final int SEND_FAIL = 1002;
	private Dialog dialog;
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
				}
				// String.valueOf never returns null, so a null obj becomes "null", which fails
				// JSON parsing and shows an error built from an empty object.
				String result = String.valueOf(msg.obj);
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						if(json.optInt("status") == Config.REQUEST_SUCCESS){
							Toast.makeText(mActivity, getString(R.string.review_success), Toast.LENGTH_SHORT).show();
							// The screen closes only on success; on a server error it stays open
							// with the typed text kept.
							finish();
						}else{
							CommonUtil.showErrorMsg(mActivity,json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.showErrorMsg(mActivity, new JSONObject());
					}
				}
				break;
			// On a transport failure only the dialog is closed, and the text stays for another
			// try.
			case SEND_FAIL:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_publish);
		current_id = getIntent().getStringExtra(PUBLISH_REVIEW_ID);
		initUI();
	}

	private void initUI() {
		et_content = (EditText) findViewById(R.id.et_content);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setText(R.string.save);
		
		btnCancel.setOnClickListener(this);
		btnPublish = (Button) findViewById(R.id.btn_font);
		btnPublish.setVisibility(View.VISIBLE);
		btnPublish.setText(R.string.submit);
		btnPublish.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.publish_review);
	}

	/**
	 * The dialog is kept so the handler can dismiss it; each send overwrites flag_request, so only
	 * the latest send's reply is handled.
	 */
	private void send(String content) {
		dialog = DialogUtil.showProgressDialog(mActivity, "",
				getString(R.string.sending), null);
		flag_request = HttpRequest.sendreview(mActivity, Config.APPID, Common.getInstance()
				.getUid(mActivity), current_id, content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// btn_cancel, labelled from R.string.save, closes the screen without sending.
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_font:
			String content = et_content.getText().toString();
			// Text that CommonUtil.isNull reports as empty is rejected with a toast and no
			// request.
			if (CommonUtil.isNull(content)) {
			Toast.makeText(mActivity, R.string.data_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			send(content);
			break;
		}

	}
	
	@Override
	public void onHttpFail(int e, long flag) {
		if(flag_request == flag){
			mHandler.sendEmptyMessage(SEND_FAIL);
		}
		super.onHttpFail(e, flag);
	}
	
	@Override
	public void onHttpSuccess(String result, long flag) {
		if(flag_request == flag){
			Message msg = new Message();
			msg.what = SEND_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}

}
