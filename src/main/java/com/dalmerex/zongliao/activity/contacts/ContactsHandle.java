/*
 * Static helpers that delete a friend, ask to add a friend, or report a friend over HTTP. Each one
 * builds the matching invoke item, wraps it in an HttpTextAsyncTask with a request type, and
 * queues it on the shared HttpRequestAsyncTaskQueue with a listener. On success the listener casts
 * the finished item back to its own type and passes the parsed output to the caller's onSuccess.
 * On failure it passes only the reason string to onFailed, and progress reports are ignored.
 */
package com.dalmerex.zongliao.activity.contacts;

import com.evmetro.control.callback.OnCommonCallBack;
import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.invokeitems.contacts.AppleAddFriendInvokItem;
import com.dalmerex.zongliao.invokeitems.contacts.DeleteFriendsInvokItem;
import com.dalmerex.zongliao.invokeitems.contacts.ReportFriendsInvokItem;

/**
 * 联系人操作接口
 */
public class ContactsHandle {
	
	public static void deleteFriends(String to_cust_id,final OnCommonCallBack mBack){
		DeleteFriendsInvokItem item=new DeleteFriendsInvokItem(to_cust_id);
		// This uses request type 4, as reportFriends does, while applyAddFriend uses 0. The
		// isCache flag in each callback is never examined, so cached and fresh responses are
		// handled alike.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				DeleteFriendsInvokItem.DeleteFriendsInvokItemResult result=((DeleteFriendsInvokItem) item).getOutput();
				mBack.onSuccess(result);
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mBack.onFailed(reason);
			}
		});
	}
	/**
	 * 申请添加为好友
	 * @param cust_id
	 * @param mOnCommonCallBack
	 */
	public static void applyAddFriend(String cust_id,final OnCommonCallBack mOnCommonCallBack){
		AppleAddFriendInvokItem item=new AppleAddFriendInvokItem(cust_id);
		
		// The callback parameter is final because the anonymous listener reads it after this
		// method has returned.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String content) {
				AppleAddFriendInvokItem.AppleAddFriendInvokItemResult result=((AppleAddFriendInvokItem) item).getOutput();
				mOnCommonCallBack.onSuccess(result);
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mOnCommonCallBack.onFailed(reason);
			}
		});
	}
	
	/**
	 * 举报好友
	 * @param content
	 * @param to_cust_id
	 * @param spam_type_id
	 * @param mBack
	 */
	public static void reportFriends(String content,String to_cust_id,int spam_type_id,final OnCommonCallBack mBack){
		ReportFriendsInvokItem item=new ReportFriendsInvokItem(content, to_cust_id, spam_type_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				// The output is forwarded without checking its server code, so the caller must
				// tell a rejected request from an accepted one itself.
				ReportFriendsInvokItem.ReportFriendsInvokItemResult result=((ReportFriendsInvokItem) item).getOutput();
				mBack.onSuccess(result);
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mBack.onFailed(reason);
			}
		});
	}
}
