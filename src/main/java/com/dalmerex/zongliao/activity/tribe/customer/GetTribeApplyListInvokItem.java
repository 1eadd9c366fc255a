/*
 * Requests the customers applying to join a tribe and parses each entry of the reply's data array
 * into a CustomerEntity. The constructor fixes the URL. DeserializeResult fills a result whose
 * list starts empty and only grows, so a missing or empty data array yields an empty list rather
 * than null. TribalApplyListActivity hands that list to TribalApplyCustomerAdapter.
 */
package com.dalmerex.zongliao.activity.tribe.customer;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTribeApplyListInvokItem extends HttpInvokeItem {

	public GetTribeApplyListInvokItemResult getOutput() {
		return (GetTribeApplyListInvokItemResult) GetResultObject();
	}

	public GetTribeApplyListInvokItem(String tribal_id) {
		StringBuilder params = new StringBuilder();
		params.append("type=getTribeApplyList")
				.append("&method=eliteall.tribe")
				.append("&tribe_id=" + tribal_id)
				.append("&page=1&page_size=100");

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(ZLConfiguration.getApiRootUrl()).append(
				params.toString());
		SetUrl(strBuilder.toString());
	}

	@Override
	protected Object DeserializeResult(String str) throws Exception {

		GetTribeApplyListInvokItemResult result = new GetTribeApplyListInvokItemResult();
		try {
			JSONObject json = new JSONObject(str);

			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");

			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;

			JSONArray mJson = json.optJSONArray("data");
			// optJSONArray returns null when data is absent or not an array, and this check leaves
			// mArrayList empty in that case.
			if (mJson != null) {
				int size = mJson.length();
				for (int i = 0; i < size; i++) {
					JSONObject itemJsonObject = mJson.optJSONObject(i);
					CustomerEntity custom = desCustomerEntity(itemJsonObject);
					result.mArrayList.add(custom);
				}
			}
		} catch (JSONException e) {
			// A JSONException is only printed. Any fields set before it stay in the returned
			// result, and code stays 0 if parsing fails at once.
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * In this response the customer fields sit at the top level of each item, and creation_date is
	 * stored as register_date.
	 */
	private CustomerEntity desCustomerEntity(JSONObject json) {
		CustomerEntity customerEntity = new CustomerEntity();
		customerEntity.cust_id = json.optString("cust_id");
		customerEntity.cust_name = json.optString("cust_name");
		customerEntity.avatar_l4 = json.optString("avatar_l4");
		customerEntity.register_date = json.optString("creation_date");
		customerEntity.last_login_date = json.optString("last_login_date");
		return customerEntity;
	}

	public class GetTribeApplyListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<CustomerEntity> mArrayList = new ArrayList<CustomerEntity>();
	}

}
