/*
 * Builds a GET-style request to search users by phone number and one page index, then parses the
 * reply. DeserializeResult fills a result with the code, the dialog text from msg and the users
 * from data. A JSONException is printed and the partly filled result is still returned.
 */
package com.dalmerex.zongliao.invokeitems.contacts;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.entities.ZLUserEntity;
import com.dalmerex.zongliao.serializations.FCUserSerializer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches users by phone number, one page at a time.
 */
public class SearchFriendsByPhoneNumInvokeItem extends HttpInvokeItem {

	public SearchFriendsByPhoneNumInvokeItemResult getOutput() {
		return (SearchFriendsByPhoneNumInvokeItemResult) this.GetResultObject();
	}

	public SearchFriendsByPhoneNumInvokeItem(String phone, int page) {
		// The API root URL plus this query fragment selects the friend module's phone search.
		String pattern = "type=searchFriendsByPhoneNum&method=eliteall.friend";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("phone", phone);
		// The page number is sent as its decimal text, for example "2".
		mRequestParams.put("page", "" + page);
		this.SetRequestParams(mRequestParams);
		this.SetUrl(ZLConfiguration.getApiRootUrl() + pattern);
	}

	@Override
	protected Object DeserializeResult(String resultString) throws Exception {
		SearchFriendsByPhoneNumInvokeItemResult result = new SearchFriendsByPhoneNumInvokeItemResult();
		try {
			JSONObject json = new JSONObject(resultString);
			// With optInt, a missing or non-numeric code reads as 0.
			result.code = json.optInt("code");
			JSONObject json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
			// When data is absent, users stays null.
			JSONArray data = json.optJSONArray("data");
			if (data != null) {
				result.users = FCUserSerializer.deserializeUsers(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * An inner class, not a static one, so every result object holds a reference to its request.
	 */
	public class SearchFriendsByPhoneNumInvokeItemResult {
		public int code;
		public ResultMessage message;
		/** null when the reply has no "data" array */
		public ArrayList<ZLUserEntity> users;
	}
}
