/*
 * Receives the GetFriends result. Callers should check its code, and check that friends is not
 * null.
 */
package com.dalmerex.zongliao.callback;

import com.dalmerex.zongliao.invokeitems.friends.GetFriends;

/**
 * 从服务器取到好友列表后回调。
 */
public interface OnGetAllClassmate {
	void onSucceeful(GetFriends.getAllFriendResult result);
}
