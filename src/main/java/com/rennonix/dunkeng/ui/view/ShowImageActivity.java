/*
 * Shows one picture: the activity sets its layout and back button, then the shared image loader
 * fetches the image_url extra into iv_pic.
 */
package com.rennonix.dunkeng.ui.view;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennonix.dunkeng.BaseActivity;
import com.rennonix.zhenbian.R;

/**
 * Shows the still image named by the image_url extra.
 */
public class ShowImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findViewById below, which finds nothing until the layout is set.
		setContentView(R.layout.activity_show_image);

		showBackButton();

		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image_url"),
				(ImageView) findViewById(R.id.iv_pic));
	}
}
