/*
 * Callback through which list items report an operation type and item.
 */
package com.rennonix.dunkeng.ui.view;

import com.rennonix.dunkeng.been.ContentBeen;

public interface SectionOnOperate {
	public void onOperate(int type, ContentBeen content);
}
