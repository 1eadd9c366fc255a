/*
 * Requests one page of the user's chat groups and turns the reply into a list of GroupTalk
 * objects. The constructor sends the page number to the getChatGroupList endpoint.
 * DeserializeResult reads the status fields and then passes the "data" array to
 * GroupListSerializer.
 */
package com.dalmerex.zongliao.invokeitems.contacts;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.serializations.GroupListSerializer;
import com.selrelio.model.GroupTalk;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupsInvokItem extends HttpInvokeItem {

	public MyGroupsInvokItemResult getOutput() {
		return (MyGroupsInvokItemResult) this.GetResultObject();
	}

	@SuppressWarnings("boxing")
	public MyGroupsInvokItem(int page) {
		String pattern = "type=getChatGroupList&method=eliteall.chat";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// The page number is sent as text, so page 2 becomes "2".
		mRequestParams.put("page", "" + page);
		this.SetRequestParams(mRequestParams);
		String url = (ZLConfiguration.getApiRootUrl() + pattern);
		this.SetUrl(url);

	}

	@Override
	protected Object DeserializeResult(String resultString) throws Exception {
		MyGroupsInvokItemResult result = new MyGroupsInvokItemResult();
		try {
			JSONObject json = new JSONObject(resultString);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
			// The has check skips a reply with no "data" key, which leaves groups null instead of
			// throwing. If "data" exists but is not an array, getJSONArray throws, and the catch
			// below leaves groups null.
			if (json.has("data")) {
				JSONArray jsondata = json.getJSONArray("data");
				if (jsondata != null) {
					result.groups = GroupListSerializer
							.deserializeUsers(jsondata);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class MyGroupsInvokItemResult {
		public int code;
		public ResultMessage message;
		public long timeStamp;
		/**
		 * This is null when the reply had no data or parsing failed, so callers must test it
		 * before iterating.
		 */
		public ArrayList<GroupTalk> groups;
	}
}
