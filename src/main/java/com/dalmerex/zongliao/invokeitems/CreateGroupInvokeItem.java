/*
 * Creates a new chat for a string of customer ids, sent as a POST to the API root. The response is
 * parsed like the base result, and chat details are added when code is 2000.
 */
package com.dalmerex.zongliao.invokeitems;

import com.dalmerex.zongliao.entities.HttpInvokeResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupInvokeItem extends BaseHttpInvokeItem {
	
	
	@Override
	public CreateGroupResult getOutput() {
		return (CreateGroupResult) GetResultObject();
	}


	/**
	 * ids goes out unchanged as receive_cust_id, and chat_type_id is always 2.
	 */
	public CreateGroupInvokeItem(String ids) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "createNewChat");
		mRequestParams.put("method", "eliteall.chat");
		mRequestParams.put("receive_cust_id", ids);
		mRequestParams.put("chat_type_id", "2");
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		CreateGroupResult result = new CreateGroupResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same null rule as the base class: unparseable JSON or a missing msg gives null.
		if (json == null) {
			result = null;
		} else {
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			if (msgJson == null) {
				result = null;
			} else {
				result.str = msgJson.optString("str");
				result.dialog = msgJson.optString("dialog");
				// Chat fields are read only when code is 2000 and a data object is present.
				// Otherwise the CreateGroupResult defaults stay, e.g. cust_max_count 100,
				// cust_count 0 and display_type_id 0.
				if(result.code==2000){
					JSONObject jo = json.optJSONObject("data");
					if(jo!=null){
						result.chatId=jo.optString("chat_id");
						result.cust_count=jo.optInt("count");
						// A missing display_type_id reads as 1 here, not as the field's default of
						// 0.
						result.display_type_id=jo.optInt("display_type_id", 1);
						result.cust_max_count=jo.optInt("max_count");
						result.name=jo.optString("name");
					}
				}
			}
		}
		return result;
	}

	public class CreateGroupResult extends HttpInvokeResult {
		public String chatId, name;
		public int cust_max_count = 100, cust_count = 0,display_type_id=0;
	}
}
