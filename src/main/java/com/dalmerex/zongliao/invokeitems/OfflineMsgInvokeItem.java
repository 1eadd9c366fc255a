/*
 * Acknowledges unread messages by id. The constructor puts every parameter, stored credentials
 * included, into the URL query string rather than into request params. The reply is parsed into
 * code, timestamp and message.
 */
package com.dalmerex.zongliao.invokeitems;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.PushServiceShareData;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONObject;

public class OfflineMsgInvokeItem extends HttpInvokeItem {

	public OfflineMsgInvokeItemResult getOutput() {
		return (OfflineMsgInvokeItemResult) GetResultObject();
	}

	public OfflineMsgInvokeItem(String msg_ids) {
		StringBuffer sb = new StringBuffer();
		sb.append("type=");
		sb.append("setUnreadMsgListACK");
		sb.append("&method=");
		sb.append("eliteall.chat");
		sb.append("&token=");
		sb.append(PushServiceShareData.getInstance().getToken());
		sb.append("&cust_id=");
		sb.append(PushServiceShareData.getInstance().getCustId());
		sb.append("&display_id=");
		sb.append(PushServiceShareData.getInstance().getDisplayId());
		// msg_ids and the credentials are appended as given, with no URL encoding applied.
		sb.append("&msg_ids=");
		sb.append(msg_ids);
		String url = ZLConfiguration.getApiRootUrl() + sb.toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		JSONObject json = new JSONObject(responseBody);
		OfflineMsgInvokeItemResult result = new OfflineMsgInvokeItemResult();
		result.code = json.optInt("code");
		result.timeStamp = json.optLong("timestamp");
		JSONObject msgJson = json.optJSONObject("msg");
		ResultMessage message = new ResultMessage();
		message.str = msgJson.optString("str");
		message.dialog = msgJson.optString("dialog");
		result.message = message;
		return result;
	}

	public class OfflineMsgInvokeItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}
}
