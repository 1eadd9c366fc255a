package com.evmetro.control.aidl;

import com.evmetro.control.protocol.QyxMsg;

interface IPushService {
	void regRecvMsgCallback(String cust_id, String display_id, String token, String auth);
	int sendMessage(in QyxMsg msg);
	boolean setLogout(boolean is_logout);
	boolean delSendingMessage(String msg_no);
}
