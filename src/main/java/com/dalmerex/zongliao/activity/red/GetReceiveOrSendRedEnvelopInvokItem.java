/*
 * Requests either the red envelopes the customer received or those they sent on a given date, and
 * parses the reply into totals plus a list of RedEntity rows. The constructor picks the API type
 * from a numeric flag. DeserializeResult reads the common code, timestamp and message, then the
 * totals and the total_record array nested inside data, and hands each row to desRedEntity.
 * getOutput casts the object the HTTP layer stored after parsing.
 */
package com.dalmerex.zongliao.activity.red;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReceiveOrSendRedEnvelopInvokItem extends HttpInvokeItem {

	public GetReceiveOrSendRedEnvelopInvokItemResult getOutput() {
		return (GetReceiveOrSendRedEnvelopInvokItemResult) GetResultObject();
	}

	/**
	 * The three totals are filled only when data carries those keys; otherwise total_money stays
	 * null and the counts stay 0.
	 */
	public class GetReceiveOrSendRedEnvelopInvokItemResult {
		public int code;
		public long timeStamp;
		public int total_best;
		public int total_count;
		public String total_money;
		public ResultMessage message;
		public ArrayList<RedEntity> arrayList;

		public GetReceiveOrSendRedEnvelopInvokItemResult() {
			arrayList = new ArrayList<RedEntity>();
		}
	}

	public GetReceiveOrSendRedEnvelopInvokItem(int type, String date) {
		String s1 = "";
		// Only 1 selects received envelopes; any other value, such as 0 or 2, selects sent ones.
		// The date string is appended without encoding.
		if (type == 1) {// 收取
			s1 = "type=getReceiveRedEnvelop&method=eliteall.customer&date=" + date;
		} else {// 发送
			s1 = "type=getSendRedEnvelop&method=eliteall.customer&date=" + date;
		}
		String url = ZLConfiguration.getApiRootUrl() + s1;
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) throws Exception {
		GetReceiveOrSendRedEnvelopInvokItemResult output = new GetReceiveOrSendRedEnvelopInvokItemResult();
		try {
			JSONObject json = new JSONObject(result);
			output.code = json.optInt("code");
			output.timeStamp = json.optLong("timestamp");

			JSONObject msg = json.optJSONObject("msg");
			ResultMessage resultmsg = new ResultMessage();
			resultmsg.str = msg.optString("str");
			resultmsg.dialog = msg.optString("dialog");
			output.message = resultmsg;

			JSONObject dataJsonObject = json.optJSONObject("data");
			if (dataJsonObject != null) {
				// The has() check keeps total_money null rather than the empty string optString
				// would return for a missing key, so callers can tell absent from empty.
				if(dataJsonObject.has("total_money")){
					output.total_money = dataJsonObject.optString("total_money");
				}
				if(dataJsonObject.has("total_count")){
					output.total_count = dataJsonObject.optInt("total_count");
				}				
				if(dataJsonObject.has("total_best")){
					output.total_best = dataJsonObject.optInt("total_best");
				}
			}
			JSONArray dataJsonArray = null;
			// The records array sits inside data, not at the top level, so both must be present
			// for any rows to be parsed.
			if(dataJsonObject != null && dataJsonObject.has("total_record")){
				dataJsonArray = dataJsonObject.optJSONArray("total_record");
			}
			
			if(dataJsonArray != null){
				int arrLength = dataJsonArray.length();
				for (int i = 0; i < arrLength; i++) {
					JSONObject jsonObject = dataJsonArray.optJSONObject(i);
					RedEntity redEntity = desRedEntity(jsonObject);
					output.arrayList.add(redEntity);
				}
			}
		} catch (JSONException e) {
			// Parse errors are logged and whatever was filled so far is returned.
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Copies the seven display fields of one record; missing keys become empty strings or 0
	 * through the opt getters.
	 */
	private RedEntity desRedEntity(JSONObject json) {
		RedEntity redEntity = new RedEntity();
		redEntity.count = json.optInt("count");
		redEntity.create_cust_id = json.optString("create_cust_id");
		redEntity.create_cust_name = json.optString("create_cust_name");
		redEntity.datetime = json.optString("datetime");
		redEntity.money = json.optString("money");
		redEntity.red_envelop_type = json.optInt("red_envelop_type");
		redEntity.remaincount = json.optInt("remaincount");
		return redEntity;
	}
}
