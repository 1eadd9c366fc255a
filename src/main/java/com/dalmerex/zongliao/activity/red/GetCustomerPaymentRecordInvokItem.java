/*
 * Requests one page of the customer's payment records and turns the JSON reply into a result
 * holding the status code, timestamp, message and a list of RedEntity rows. The constructor builds
 * the full URL with a fixed page size of 12 and the caller's page string. The HTTP layer then
 * passes the body to DeserializeResult, and getOutput casts the stored result back to the nested
 * type.
 */
package com.dalmerex.zongliao.activity.red;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerPaymentRecordInvokItem extends HttpInvokeItem {

	public GetCustomerPaymentRecordInvokItemResult getOutput(){
		return (GetCustomerPaymentRecordInvokItemResult) GetResultObject();
	}
	/**
	 * Built fresh for every parse, and the list starts empty, so callers can iterate it even when
	 * the reply has no data array.
	 */
	public class GetCustomerPaymentRecordInvokItemResult{
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<RedEntity> arrayList;
		public GetCustomerPaymentRecordInvokItemResult() {
			arrayList = new ArrayList<RedEntity>();
		}
	}
	
	public GetCustomerPaymentRecordInvokItem(String page){
		// The page value is appended as given without encoding, so page "2" asks for records 13 to
		// 24 at 12 per page.
		String s1 = "type=getCustomerPaymentRecord&method=eliteall.customer&page_size=12&page="+page;
		String url = ZLConfiguration.getApiRootUrl() + s1;
		this.SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String result) throws Exception {
		GetCustomerPaymentRecordInvokItemResult output = new GetCustomerPaymentRecordInvokItemResult();
		try
		{
			JSONObject json = new JSONObject(result);
			output.code = json.optInt("code");
			output.timeStamp = json.optLong("timestamp");

			JSONObject msg = json.optJSONObject("msg");
			ResultMessage resultmsg = new ResultMessage();
			resultmsg.str = msg.optString("str");
			resultmsg.dialog = msg.optString("dialog");
			output.message = resultmsg;
			
			JSONArray data = json.optJSONArray("data");
			// The null test in the loop condition leaves the list empty when data is missing or is
			// not an array.
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject o = data.optJSONObject(i);
				RedEntity e = new RedEntity();
				e.money = o.optString("money");
				e.datetime = o.optString("datetime");
				e.create_cust_id = o.optString("create_cust_id");
				e.create_cust_name = o.optString("create_cust_name");
				e.count = o.optInt("count");
				e.remaincount = o.optInt("remaincount");
				e.red_envelop_type = o.optInt("red_envelop_type");
				output.arrayList.add(e);
			}
		}
		catch(JSONException e){
			// A malformed body is only logged, and the partly filled output is still returned, so
			// code may stay 0 and the list may be short or empty.
			e.printStackTrace();
		}
		return output;
	}

}
