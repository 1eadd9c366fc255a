/*
 * Accepts a pending friend request and, on success, returns the new friend's record. The
 * constructor sends the notice_id as a parameter to the acceptFriend endpoint. DeserializeResult
 * reads the status fields and passes the "data" object to FriendSerializer only when code is 2000.
 */
package com.dalmerex.zongliao.invokeitems.contacts;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.serializations.FriendSerializer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptFriendInvokeItem extends HttpInvokeItem {

	public AcceptFriendResult getOutput() {
		return (AcceptFriendResult) this.GetResultObject();
	}

	public AcceptFriendInvokeItem(String notice_id) {
		String pattern = "type=acceptFriend&method=eliteall.friend";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// The notice id is put into the map as given; a null value is allowed because HashMap
		// accepts null values.
		mRequestParams.put("notice_id", notice_id);
		this.SetRequestParams(mRequestParams);
		String url = (ZLConfiguration.getApiRootUrl() + pattern);

		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String resultString) {
		AcceptFriendResult result = new AcceptFriendResult();
		try {

			JSONObject json = new JSONObject(resultString);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
			// Only a 2000 code triggers parsing of the friend, so for any other code friend stays
			// null and callers should check code first.
			if (result.code == 2000) {
				JSONObject json_datas = json.optJSONObject("data");
				result.friend = FriendSerializer.DeserializeFriend(json_datas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class AcceptFriendResult {
		public int code;
		public ResultMessage message;
		public long timeStamp;
		/**
		 * This stays null unless the reply code was 2000.
		 */
		public FriendEntity friend;
	}

}
