/*
 * Callback passed to PictureAdapter for reporting an operation type and its item.
 */
package com.rennonix.dunkeng.ui.view;

import com.rennonix.dunkeng.been.PictureBeen;

public interface PictureOnOperate {
		public void onOperate(int type,PictureBeen content);
}
