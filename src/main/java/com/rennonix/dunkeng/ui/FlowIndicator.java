/*
 * Listens to a ViewFlow's view switches and scroll offsets once bound.
 */
package com.rennonix.dunkeng.ui;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	
	void setViewFlow(ViewFlow view);
	

	public void onScrolled(int h, int v, int oldh, int oldv);
	
}
