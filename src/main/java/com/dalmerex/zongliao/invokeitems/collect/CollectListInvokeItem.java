/*
 * Fetches the user's whole favorites list and turns the reply into a list of MyCollect objects.
 * The constructor sets only the URL, since this request has no parameters. DeserializeResult reads
 * the status fields and then maps each element of the "data" array through deserializeMyCollect.
 * Callers read the list through getOutput.
 */
package com.dalmerex.zongliao.invokeitems.collect;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.activity.mycollect.MyCollect;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListInvokeItem extends HttpInvokeItem
{
	public CollectListInvokeItem()
	{
		String pattern = "type=getAllFavoriteList&method=eliteall.favorite";

		String url = ZLConfiguration.getApiRootUrl()+pattern;

		this.SetUrl(url);
	}

	public CollectListInvokeItemResult getOutput()
	{
		return (CollectListInvokeItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String resultString) throws Exception
	{
		CollectListInvokeItemResult result = new CollectListInvokeItemResult();
		try
		{
			JSONObject json = new JSONObject(resultString);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			
			JSONObject json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
			
			// getJSONArray throws JSONException when "data" is missing or is not an array, so the
			// result keeps its status fields but an empty collect_list.
			JSONArray jsondata= json.getJSONArray("data");
			if(jsondata != null)
			{
				// If one element is not an object, getJSONObject throws and the loop stops; the
				// items added before it stay in the list.
				for(int i = 0;i < jsondata.length();i++){
					result.collect_list.add(deserializeMyCollect(jsondata.getJSONObject(i)));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Maps one favorite object field by field. Missing ints become 0 and missing strings become
	 * "". The server keys creation_date, source_cust_id and source_cust_name fill collect_time,
	 * from_cust_id and from_cust_name.
	 */
	private MyCollect deserializeMyCollect(JSONObject json){
		MyCollect collect = new MyCollect();
		collect.favorite_id = json.optInt("favorite_id");
		collect.target_id = json.optInt("target_id");
		collect.type_id = json.optInt("type_id");
		collect.title = json.optString("title");
		collect.content = json.optString("content");
		collect.pic_url = json.optString("pic_url");
		collect.url = json.optString("url");
		collect.collect_time = json.optString("creation_date");
		collect.module_id = json.optInt("module_id");
		collect.from_cust_id = json.optString("source_cust_id");
		collect.from_cust_name = json.optString("source_cust_name");
		return collect;
	}

	public class CollectListInvokeItemResult
	{
		public int code;
		public ResultMessage message;
		public long timeStamp;
		public ArrayList<MyCollect> collect_list;
		
		/**
		 * The list is created eagerly, so collect_list is never null even when parsing fails.
		 */
		public CollectListInvokeItemResult() {
			collect_list = new ArrayList<MyCollect>();
		}
	}
}
