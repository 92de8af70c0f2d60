/*
 * A feedback form where the user types a message, sees its character count and submits it.
 * Submitting sends an HTTP feedback request under a progress dialog. The inherited HTTP callbacks
 * match the reply by request_flag and post it to mHandler. mHandler closes the dialog, then either
 * shows success and closes the screen or shows the error.
 */
package com.rennonix.dunkeng.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_content;
	private TextView tv_content_length;
	private Button btn_back;
	private Button btn_submit;
	private TextView tv_title;// 标题
	private Dialog dialog;
	private long request_flag;

	/**
	 * Message codes for mHandler only. They are separate from Config.REQUEST_SUCCESS, which is
	 * compared with the JSON status.
	 */
	private final int REQUEST_SUCCESS = 200;
	private final int REQUEST_FAIL = -100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initUI();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.feedback_user));
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		// The submit button is the header's btn_font view, which onClick also checks by id.
		btn_submit = (Button) findViewById(R.id.btn_font);
		btn_submit.setVisibility(View.VISIBLE);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_content_length = (TextView) findViewById(R.id.tv_content_maxlengt);

		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts characters as they are typed; for example, "hello" shows 5 followed by 字.
				// Trimming applies only at submit.
				tv_content_length.setText(new StringBuilder(String.valueOf(s.length())).append("字"));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void request(String content) {
		// The dialog is kept so that either reply can dismiss it, and the returned flag identifies
		// this submission for the callbacks.
		dialog = DialogUtil.showProgressDialog(mActivity, "", getString(R.string.submit_message), null);
		request_flag = HttpRequest.feedback(mActivity, Config.APPID, Common.getInstance()
				.getUid(mActivity), content,"");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_font) {
			// The text is trimmed first, so whitespace-only input counts as empty and only shows
			// the toast.
			String content = et_content.getText().toString().trim();
			if (CommonUtil.isNull(content)) {
				Toast.makeText(mActivity, getString(R.string.content_submit),
						Toast.LENGTH_SHORT).show();
				return;
			}

			request(content);
		}
	}

	@Override
	public void onHttpFail(int errorCode, long flag) {
		if (request_flag == flag) {
			Message msg = new Message();
			msg.what = REQUEST_FAIL;
			// The error code travels in arg1, so the handler can show a network message for it.
			msg.arg1 = errorCode;
			mHandler.sendMessage(msg);
		}
		super.onHttpFail(errorCode, flag);
	}

	@Override
	public void onHttpSuccess(String result, long flag) {
		if (request_flag == flag) {
			Message msg = new Message();
			msg.what = REQUEST_SUCCESS;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
		super.onHttpSuccess(result, flag);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
				}
				// A reply that is not valid JSON falls into the catch, which shows the error
				// message built from an empty JSONObject.
				String result = String.valueOf(msg.obj);
				try {
					JSONObject json = new JSONObject(result);
					if (json.optInt("status") == Config.REQUEST_SUCCESS) {
						Toast.makeText(mActivity, getString(R.string.submit_success),
								Toast.LENGTH_LONG).show();
						// The screen closes only on a success status. Any other status keeps the
						// form and its text, so it can be sent again.
						finish();
					} else {
						CommonUtil.showErrorMsg(mActivity, json);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtil.showErrorMsg(mActivity, new JSONObject());
				}
				break;
			case REQUEST_FAIL:
				if (dialog != null) {
					dialog.dismiss();
				}
				CommonUtil.showNetErrorMsg(mActivity, msg.arg1);
				break;
			default:
				break;
			}

		};
	};
}
