/*
 * Requests a tribe's member list and converts each data entry into a CustomerEntity, parsing the
 * code, timestamp and message header the same way as the other tribe requests. Unlike the apply
 * list, it sends no paging parameters, and each item nests its customer fields inside a customer
 * object.
 */
package com.dalmerex.zongliao.activity.tribe.customer;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTribeCustomerListInvokItem extends HttpInvokeItem {

	public GetTribeCustomerListInvokItemResult getOutput() {
		return (GetTribeCustomerListInvokItemResult) GetResultObject();
	}

	public GetTribeCustomerListInvokItem(String tribal_id) {
		StringBuilder params = new StringBuilder();
		params.append("type=getTribeCustomerList")
				.append("&method=eliteall.tribe")
				.append("&tribe_id=" + tribal_id);

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(ZLConfiguration.getApiRootUrl()).append(
				params.toString());
		SetUrl(strBuilder.toString());
	}

	@Override
	protected Object DeserializeResult(String str) throws Exception {

		GetTribeCustomerListInvokItemResult result = new GetTribeCustomerListInvokItemResult();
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
			// A missing data array leaves the pre-created empty list in place, so callers get a
			// non-null list.
			if (mJson != null) {
				int size = mJson.length();
				for (int i = 0; i < size; i++) {
					JSONObject itemJsonObject = mJson.optJSONObject(i);
					CustomerEntity custom = desCustomerEntity(itemJsonObject);
					result.mArrayList.add(custom);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads the nested customer object of one item. Here register_date comes straight from the
	 * register_date key, whereas the apply list maps creation_date into it.
	 */
	private CustomerEntity desCustomerEntity(JSONObject json) {
		CustomerEntity customerEntity = new CustomerEntity();
		JSONObject customerObject = json.optJSONObject("customer");
		// optString yields an empty string for a missing key, so absent fields appear as blank
		// text rather than null.
		customerEntity.cust_id = customerObject.optString("cust_id");
		customerEntity.cust_name = customerObject.optString("cust_name");
		customerEntity.avatar_l4 = customerObject.optString("avatar_l4");
		customerEntity.last_login_date = customerObject.optString("last_login_date");
		customerEntity.register_date = customerObject.optString("register_date");
		return customerEntity;
	}

	public class GetTribeCustomerListInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<CustomerEntity> mArrayList = new ArrayList<CustomerEntity>();
	}

}
