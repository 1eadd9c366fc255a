/*
 * Two outcomes, each with a status string. Because callbacks come on a background thread,
 * implementations must post to the main thread before touching views.
 */
package com.dalmerex.zongliao.callback;

import com.dalmerex.zongliao.invokeitems.GetGroupMessageDetail;

/**
 * 获取群详情（getNewGroup）的结果，在后台线程回调。
 */
public interface OnGetGroupTalk {
	void onSucceeful(String status, GetGroupMessageDetail.GetGroupMessageDetailResult result);

	void onFailed(String status, String from);
}
