package com.rennonix.dunkeng.ui.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.zhenbian.R;

/**
 * Shows the page of the url extra under the title extra.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		showBackButton();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getIntent().getStringExtra("title"));

		WebView webview = (WebView) findViewById(R.id.webview);
		// Without a client, links and redirects would leave for the browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
