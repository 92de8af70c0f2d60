package com.rennonix.dunkeng.http;

/**
 * Receives the answer of a request made through HttpRequest; flag is the value that call returned.
 */
public interface HttpCallBackToView {
	public void onHttpSuccess(String result, long flag);

	public void onHttpFail(int e, long flag);
}
