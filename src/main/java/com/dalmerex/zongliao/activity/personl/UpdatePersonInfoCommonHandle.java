/*
 * Sends one field/value change of a personal or a company profile as a queued HTTP request and
 * reports the outcome to an OnCommonCallBack. On failure the callback gets the reason string; on
 * success it gets the parsed result object of the matching request item. Neither method checks the
 * result code, so callers must read it themselves.
 */
package com.dalmerex.zongliao.activity.personl;

import com.evmetro.control.callback.OnCommonCallBack;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.activity.company.UpdateCompanyInfoInvokItem;
import com.dalmerex.zongliao.invokeitems.person.UpdateInfoInvokItem;

/********
 * 个人更新资料辅助类
 * 
 * 
 */
public class UpdatePersonInfoCommonHandle {

	/****
	 * 个人用户资料更新
	 */
	public static void udpatePersonInfo(String field, String value, final OnCommonCallBack mBack) {

		UpdateInfoInvokItem item = new UpdateInfoInvokItem(field, value);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					public void OnFail(boolean format, String reason) {
						// Passes on the failure reason as given by the request queue.
						mBack.onFailed(reason);
					}

					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					public void OnSuccess(HttpInvokeItem mHttpInvokeItem, boolean format, String response) {
						UpdateInfoInvokItem.UpdateInfoInvokItemResult result = ((UpdateInfoInvokItem) mHttpInvokeItem).getOutput();
						// Handed on whatever its code, so a server-side rejection still arrives
						// through onSuccess.
						mBack.onSuccess(result);
					}

				});

	}
	
	/****
	 * 公司用户资料更新
	 */
	public static void udpateCompanyInfo(String field, String value, final OnCommonCallBack mBack) {

		UpdateCompanyInfoInvokItem item = new UpdateCompanyInfoInvokItem(field, value);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					public void OnFail(boolean format, String reason) {
						mBack.onFailed(reason);
					}

					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					public void OnSuccess(HttpInvokeItem mHttpInvokeItem, boolean format, String response) {
						// Cast to the company item, which is the one this method queued.
						UpdateCompanyInfoInvokItem.UpdateCompanyInfoInvokItemResult result = ((UpdateCompanyInfoInvokItem) mHttpInvokeItem).getOutput();
						mBack.onSuccess(result);
					}

				});

	}
}
