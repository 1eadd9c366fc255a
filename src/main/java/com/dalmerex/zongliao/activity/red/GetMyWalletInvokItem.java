/*
 * Fetches the current customer's wallet summary and parses the reply into status code, timestamp,
 * message, account ids, balance and the two payment-binding values. The URL is fixed at
 * construction. After the HTTP layer hands the body to DeserializeResult, getOutput returns the
 * stored object cast to the nested result type, as MyWalletActivity reads it.
 */
package com.dalmerex.zongliao.activity.red;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyWalletInvokItem extends HttpInvokeItem{

	public GetMyWalletInvokItemResult getOutput(){
		return (GetMyWalletInvokItemResult) GetResultObject();
	}
	
	public class GetMyWalletInvokItemResult{
		public int code;
		public long timeStamp;
		public ResultMessage message;
		
		public long cust_id;
		public int account_id;
		/**
		 * Kept as the server's string, so MyWalletActivity shows it without any number formatting.
		 */
		public String balance;
		public String bind_wxpay;
		public String bind_alipay;
	}
	
	public GetMyWalletInvokItem(){
		String s1 = "type=myWallet&method=eliteall.customer";
		String url = ZLConfiguration.getApiRootUrl() + s1;
		this.SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String result) throws Exception {
		GetMyWalletInvokItemResult output = new GetMyWalletInvokItemResult();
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
			
			JSONObject data = json.optJSONObject("data");
			// Without a data object the wallet fields keep Java defaults: 0 for the ids and null
			// for the strings.
			if(data != null){
				output.cust_id = data.optLong("cust_id");
				output.account_id = data.optInt("account_id");
				output.balance = data.optString("balance");
				output.bind_wxpay = data.optString("bind_wxpay");
				output.bind_alipay = data.optString("bind_alipay");
			}
			
		}
		catch(JSONException e){
			// Parse errors are logged and the partial output is returned rather than thrown.
			e.printStackTrace();
		}
		return output;
	}

}
