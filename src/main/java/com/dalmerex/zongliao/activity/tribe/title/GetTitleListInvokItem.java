/*
 * Requests one page of a tribe's rank titles, twelve per page, and parses them into TitleEntity
 * objects. The constructor sets the page and tribe parameters and the URL. DeserializeResult fills
 * code, timestamp, message and the title list, which callers read through getOutput once the
 * request has completed.
 */
package com.dalmerex.zongliao.activity.tribe.title;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTitleListInvokItem extends HttpInvokeItem {
	public class GetTitleListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		/**
		 * Empty by default, so a reply without a data array yields an empty list, not null.
		 */
		public ArrayList<TitleEntity> arrayList = new ArrayList<TitleEntity>();
	}

	public GetTitleListInvokItemResult getOutput()
	{
		return (GetTitleListInvokItemResult) GetResultObject();
	}
	public GetTitleListInvokItem(String page,String tribe_id)
	{
		//getTribeRankByTitle 
		String pattern = "type=getTribeRankByTitle&method=eliteall.tribe";
		HashMap<String,String> mRequestParams = new HashMap<String,String>();
		mRequestParams.put("page",page);
		mRequestParams.put("tribe_id",tribe_id);
		mRequestParams.put("page_size", "12");
		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern ;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		GetTitleListInvokItemResult result = new GetTitleListInvokItemResult();

		// On invalid JSON the exception is printed and the result is returned as it stands, with
		// code 0 if parsing failed at once.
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
					result.arrayList.add(desElectionEntity(data.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only rank_title is read, so tribe_id on each returned TitleEntity stays null; a missing key
	 * gives an empty title.
	 */
	private TitleEntity desElectionEntity(JSONObject json){
		TitleEntity entity = new TitleEntity();
		entity.title = json.optString("rank_title");
		return entity;
	}
}
