package com.ixnenex.conn;

/**
 * Callback of a task: receives the Response when the service call ends.
 */
public interface OnRequestCompleted {
	void onRequestCompleted(Response response);
}
