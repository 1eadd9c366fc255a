/*
 * Requests one page of a tribe's managers and parses the reply into status fields plus a list of
 * OperatorEntity. Unlike the add and delete requests, page, tribe_id and page_size are sent
 * through SetRequestParams, and only type and method go in the URL. DeserializeResult reads the
 * common status fields first and then passes each element of the data array to desOperatorEntity.
 */
package com.dalmerex.zongliao.activity.tribe.operator;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOperatorListInvokItem extends HttpInvokeItem {

	public GetOperatorListInvokItemResult getOutput() {
		return (GetOperatorListInvokItemResult) this.GetResultObject();
	}

	public GetOperatorListInvokItem(String page, String tribe_id) {
		String something = "type=getTribeManager&method=eliteall.tribe";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("page", page);
		mRequestParams.put("tribe_id", tribe_id);
		// The page size is fixed at 100. The activity stops paging only when a later page comes
		// back empty, not when a page is short.
		mRequestParams.put("page_size", "100");
		this.SetRequestParams(mRequestParams);
		String request_url = ZLConfiguration.getApiRootUrl() + something;
		this.SetUrl(request_url);
	}

	public class GetOperatorListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		/**
		 * Created empty with the result, so a missing data array or an early parse error gives an
		 * empty list rather than null.
		 */
		public ArrayList<OperatorEntity> arrayList = new ArrayList<OperatorEntity>();
	}

	@Override
	protected Object DeserializeResult(String jsonString) throws Exception {
		GetOperatorListInvokItemResult result = new GetOperatorListInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject msg = jsonObject.optJSONObject("msg");
			ResultMessage m = new ResultMessage();
			m.str = msg.optString("str");
			m.dialog = msg.optString("dialog");
			result.message = m;

			JSONArray array = jsonObject.optJSONArray("data");
			int count = 0;
			// With no data array the list stays empty, and the activity then treats page 1 as
			// having no managers.
			if (array != null) {
				count = array.length();
				JSONObject op;
				for (int i = 0; i < count; i++) {
					op = array.optJSONObject(i);
					result.arrayList.add(desOperatorEntity(op));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;

	}

	private OperatorEntity desOperatorEntity(JSONObject object) {
		OperatorEntity object2 = new OperatorEntity();
		// Only identity, cust_id and cust_name are read, so avatar_orginal stays null on every
		// parsed entity.
		object2.identity = object.optInt("identity");
		JSONObject cust_info = null;
		try {
			cust_info = object.optJSONObject("cust_info");
		} catch (Exception e) {
		}
		object2.cust_id = cust_info.optString("cust_id");
		object2.cust_name = cust_info.optString("cust_name");
		return object2;
	}

}
