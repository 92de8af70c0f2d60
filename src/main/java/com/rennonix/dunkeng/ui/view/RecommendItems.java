/*
 * Holds one recommendation row's child views so getView looks them up only once.
 */
package com.rennonix.dunkeng.ui.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class RecommendItems {
	TextView tv_name;
	ImageView iv_icon;
	TextView tv_discription;
	Button btn_downloadurl;

}
