/*
 * Builds the request for one page of a chat's payment records and parses the reply into FeeEntity
 * objects. chat_id goes into both the URL query and the request parameters, and page plus a fixed
 * page_size of 12 are sent as parameters. DeserializeResult reads code, timestamp and msg, then
 * maps each element of the data array through desFeeEntity into the result's list. That list
 * starts out empty, so callers get a non-null list from this parser.
 */
package com.dalmerex.zongliao.activity.tribe.fee;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeeListInvokItem extends HttpInvokeItem
{
	public GetFeeListInvokItemResult getOutput()
	{
		return (GetFeeListInvokItemResult) GetResultObject();
	}
	
	public GetFeeListInvokItem(String page,String chat_id)
	{
		String pattern = "type=getPaymentRecordList&method=eliteall.tribe&chat_id="+chat_id;
		 HashMap<String, String> mRequestParams = new HashMap<String, String>();
		 mRequestParams.put("page",page);
		 mRequestParams.put("chat_id", chat_id);
		 // The page size is fixed; FeeListActivity treats an empty page as the end, not a short
		 // one.
		 mRequestParams.put("page_size", "12");
		 this.SetRequestParams(mRequestParams);
		String url = new StringBuilder(String.valueOf(ZLConfiguration.getApiRootUrl())).append(pattern).toString();
		this.SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		GetFeeListInvokItemResult result=new GetFeeListInvokItemResult();
		JSONObject json,json_temp;
		try {
			json = new JSONObject(responseBody);
			result.code=json.optInt("code");
			result.timeStamp=json.optLong("timestamp");
			JSONObject msgJson=json.optJSONObject("msg");
			ResultMessage message=new ResultMessage();
			message.str=msgJson.optString("str");
			message.dialog=msgJson.optString("dialog");
			result.message=message;
			JSONArray array=json.optJSONArray("data");
			// A missing data array leaves the list empty, which the list screen shows as no data
			// on page 1 or as the end on later pages.
			if(array!=null)
			{
				FeeEntity mEntity;
				int len=array.length();
				for(int i=0;i<len;i++)
				{
					json_temp=array.optJSONObject(i);
					mEntity=desFeeEntity(json_temp);
					result.arrayList.add(mEntity);
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Every field is read with optString, so a missing key becomes an empty string rather than
	 * null.
	 */
	private FeeEntity desFeeEntity(JSONObject json)
	{
		FeeEntity entity=new FeeEntity();
		entity.chat_id=json.optString("chat_id");
		entity.cust_name=json.optString("cust_name");
		entity.cust_id=json.optString("cust_id");
		entity.add_time=json.optString("add_time");
		entity.avatar=json.optString("avatar");
		entity.pay_money=json.optString("pay_money");
		entity.payment_record_id=json.optString("payment_record_id");
		entity.tribe_id=json.optString("tribe_id");
		return entity;
	}
	public class GetFeeListInvokItemResult {
		public long timeStamp;
		/**
		 * Created with the result, so the list is never null even when the reply has no data.
		 */
		public ArrayList<FeeEntity> arrayList=new ArrayList<FeeEntity>();
		public ResultMessage message;
		public int code;
	}
}
