package com.dalmerex.zongliao.activity.red;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for one page of the customer's payment records; the server is asked for twelve records
 * per page.
 */
public class GetCustomerPaymentRecordInvokItem extends HttpInvokeItem {

	public GetCustomerPaymentRecordInvokItemResult getOutput(){
		return (GetCustomerPaymentRecordInvokItemResult) GetResultObject();
	}
	public class GetCustomerPaymentRecordInvokItemResult{
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<RedEntity> arrayList;
		public GetCustomerPaymentRecordInvokItemResult() {
			arrayList = new ArrayList<RedEntity>();
		}
	}
	
	/**
	 * The page value is appended to the query as given, so it must already be a valid query value.
	 */
	public GetCustomerPaymentRecordInvokItem(String page){
		String s1 = "type=getCustomerPaymentRecord&method=eliteall.customer&page_size=12&page="+page;
		String url = "" + ZLConfiguration.getApiRootUrl() + s1;
		this.SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String result) throws Exception {
		// On a JSONException the fields parsed so far are kept, and the partly filled result is
		// still returned.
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
			
			json.optJSONArray("data");
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return output;
	}

}
