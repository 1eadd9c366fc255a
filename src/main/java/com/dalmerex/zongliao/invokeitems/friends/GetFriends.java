/*
 * Requests the friend list with last_update_id as the only parameter, and parses the reply into a
 * code and a list of FriendEntity. Parse errors from JSON are printed, and the result is returned
 * anyway, so callers must check both the code and whether friends is null.
 */
package com.dalmerex.zongliao.invokeitems.friends;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.serializations.FriendSerializer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the friend list changed since last_update_id (0 = the whole list).
 */
public class GetFriends extends HttpInvokeItem {

	public getAllFriendResult getOutput() {
		return (getAllFriendResult) this.GetResultObject();
	}

	public GetFriends(long last_update_id) {
		String pattern = "type=getFriendList&method=eliteall.friend";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// Sent as text: 0 becomes "0", which asks for the whole list.
		mRequestParams.put("last_update_id", "" + last_update_id);
		this.SetRequestParams(mRequestParams);
		this.SetUrl(ZLConfiguration.getApiRootUrl() + pattern);
	}

	@Override
	protected Object DeserializeResult(String resultString) throws Exception {
		getAllFriendResult result = new getAllFriendResult();
		try {
			JSONObject json = new JSONObject(resultString);
			// A missing code reads as 0, which callers should not take for success.
			result.code = json.optInt("code");
			JSONArray data = json.optJSONArray("data");
			if (data != null) {
				result.friends = FriendSerializer.DeserializeFriends(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class getAllFriendResult {
		public int code;
		/** null when the reply has no "data" array */
		public ArrayList<FriendEntity> friends;
	}
}
