/*
 * Builds the request for one activity's applicant list and turns the JSON reply into a result of
 * customer entries. The constructor fixes the full URL. The HttpInvokeItem base passes the reply
 * body to DeserializeResult, and callers read the parsed object back through getOutput.
 */
package com.dalmerex.zongliao.activity.movement;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.activity.tribe.customer.CustomerEntity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMovementApplyListInvokItem extends HttpInvokeItem {
	

	public GetMovementApplyListInvokItem(String activity_id) {
		
		// Always asks for page 1 with page_size 100, so only the first page of up to 100
		// applicants is requested; activity_id goes into the query exactly as given.
		String str = "type=getActivityApply&method=eliteall.activity&activity_id="+activity_id+"&page=1&page_size=100";
		String url = ZLConfiguration.getApiRootUrl() + str;
		this.SetUrl(url);
	}
	

	public class GetMovementApplyListInvokItemResult {
		public int code ;
		public ResultMessage message;
		/**
		 * Starts empty, so a reply without a "data" array gives an empty list rather than null.
		 */
		public ArrayList<CustomerEntity> mArrayList = new ArrayList<CustomerEntity>();
		public long timeStamp;
	}
	
	/**
	 * Casts back the object that DeserializeResult built; callers still check it for null.
	 */
	public GetMovementApplyListInvokItemResult getOutput(){
		return (GetMovementApplyListInvokItemResult)this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String result) throws Exception {
		// Created before parsing, so when a JSONException is caught the fields set before it stay
		// filled and the partial result is still returned.
		GetMovementApplyListInvokItemResult r = new GetMovementApplyListInvokItemResult();
		try {
			JSONObject json_result = new JSONObject(result);
			// optInt gives 0 for a missing code, which callers never treat as the success value
			// 2000.
			r.code=json_result.optInt("code");
			r.timeStamp=json_result.optLong("timestamp");
			JSONObject jsonObject = json_result.optJSONObject("msg") ;
			ResultMessage message = new ResultMessage();
			message.str=jsonObject.optString("str");
			message.dialog=jsonObject.optString("dialog");
			r.message=message;
			
			JSONArray data = json_result.optJSONArray("data") ;
			if(data != null){
				final int size = data.length();
				for (int i = 0; i < size; i++) {
					// Each array element becomes one entity, in the server's order.
					CustomerEntity entity =desCustomerEntity(data.optJSONObject(i));
					r.mArrayList.add(entity) ;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}
	
	
	private CustomerEntity desCustomerEntity(JSONObject data){
		CustomerEntity customerEntity = new CustomerEntity();
		
		customerEntity.cust_id=data.optString("cust_id");
		customerEntity.cust_name=data.optString("cust_name");
		customerEntity.avatar_l4=data.optString("avatar_l4");
		// The server's creation_date is stored as register_date.
		customerEntity.register_date=data.optString("creation_date");
		
		return customerEntity;
	}

}
