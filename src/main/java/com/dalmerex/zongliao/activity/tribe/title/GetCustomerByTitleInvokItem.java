/*
 * Requests one page of the members who hold a given title in a tribe and parses them into
 * FriendEntity objects. The constructor sets the page, tribe, title and a fixed page size.
 * DeserializeResult fills the result's code, timestamp, message and member list, which callers
 * read through getOutput.
 */
package com.dalmerex.zongliao.activity.tribe.title;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerByTitleInvokItem extends HttpInvokeItem {
	public class GetCustomerByTitleInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		/**
		 * Starts empty, so a response without a data array still gives an empty, non-null list.
		 */
		public ArrayList<FriendEntity> arrayList = new ArrayList<FriendEntity>();
	}

	public GetCustomerByTitleInvokItemResult getOutput()
	{
		return (GetCustomerByTitleInvokItemResult) GetResultObject();
	}
	public GetCustomerByTitleInvokItem(String page,String tribe_id,String rank_title)
	{
		//getCustomerByRank
		String pattern = "type=getCustomerByRank&method=eliteall.tribe";
		HashMap<String,String> mRequestParams = new HashMap<String,String>();
		mRequestParams.put("page",page);
		mRequestParams.put("tribe_id",tribe_id);
		mRequestParams.put("rank_title",rank_title);
		// Page size is fixed at 12; the caller chooses only the page number.
		mRequestParams.put("page_size", "12");
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern ;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		GetCustomerByTitleInvokItemResult result = new GetCustomerByTitleInvokItemResult();

		// Invalid JSON is printed and swallowed, and the caller then sees code 0 and an empty
		// list.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;
			JSONArray data = json.optJSONArray("data");
			if(data!=null){
				int size = data.length();
				for (int i = 0; i < size; i++) {
					result.arrayList.add(desFriendEntity(data.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Copies only cust_id and cust_name; optString turns a missing key into an empty string.
	 */
	private FriendEntity desFriendEntity(JSONObject json){
		FriendEntity entity = new FriendEntity();
		entity.custId = json.optString("cust_id");
		entity.custName = json.optString("cust_name");
		return entity;
	}
}
