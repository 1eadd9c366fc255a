/*
 * The result is untyped, so implementers cast it to whatever type the request parses.
 */
package com.evmetro.control.callback;

/**
 * Result of a request: the parsed result object, or the failure reason.
 */
public interface OnCommonCallBack {
	void onSuccess(Object result);

	void onFailed(String reason);
}
