/*
 * Callbacks for one request's start, result, error and stop, each tagged with the request type.
 */
package com.galnelia.upgrade;

public interface OnRequestListener {

	public void onStart(int reqType);
	public void onResponse(int reqType, String response);
	public void onErrorResponse(int reqType, String error);
	public void onStop(int reqType);
}
