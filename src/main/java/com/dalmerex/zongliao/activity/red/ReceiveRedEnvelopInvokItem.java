/*
 * Opens a red envelope by id and parses the reply into a ReceiveRedEntity plus a has_receive flag.
 * The constructor fixes the URL. DeserializeResult fills the shared code, timestamp and message.
 * When a data object exists, it reads has_receive and hands data to desReceiveRedEntity, which
 * merges the envelope header, the caller's own record and the list of all claim records into one
 * entity. getOutput casts the object the HTTP layer stored after parsing.
 */
package com.dalmerex.zongliao.activity.red;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveRedEnvelopInvokItem extends HttpInvokeItem {

	public ReceiveRedEnvelopInvokItemResult getOutput(){
		return (ReceiveRedEnvelopInvokItemResult) GetResultObject();
	}
	public class ReceiveRedEnvelopInvokItemResult{
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ReceiveRedEntity receiveRedEntity;
		public boolean has_receive;//是否领取过 false：表示没领过，true：表示领过了
		
		public ReceiveRedEnvelopInvokItemResult() {
			// Non-null from the start, so callers need no null check even when the reply has no
			// data.
			receiveRedEntity= new ReceiveRedEntity();
			// Defaults to true, so a reply without data reads as already claimed; when data exists
			// optBoolean overwrites it, giving false if the key is missing.
			has_receive = true;
		}
	}
	
	public ReceiveRedEnvelopInvokItem(String red_envelop_id){
		String s1 = "type=receiveRedEnvelop&method=eliteall.customer&red_envelop_id="+red_envelop_id;
		String url = ZLConfiguration.getApiRootUrl() + s1;
		this.SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String result) throws Exception {
		ReceiveRedEnvelopInvokItemResult output = new ReceiveRedEnvelopInvokItemResult();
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
			
			JSONObject dataJson = json.optJSONObject("data");
			if(dataJson != null){
				output.has_receive = dataJson.optBoolean("has_receive");
				output.receiveRedEntity = desReceiveRedEntity(dataJson);
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return output;
	}
	private ReceiveRedEntity desReceiveRedEntity(JSONObject json) {
		ReceiveRedEntity receiveRedEntity = new ReceiveRedEntity();

		//字段：red_envelop_id,create_cust_id,create_cust_name,total,remain,decription,createtime,red_envelop_type,remaincount
		JSONObject red_envelop_json = json.optJSONObject("red_envelop");
		
		//字段：red_envelop_record_id,isbest,create_time,money
		JSONObject your_record_json = null;
		// has() is also true when your_record is JSON null; hasRed is then set while
		// your_record_json stays null, and the share fields keep their defaults.
		if(json.has("your_record")){
			your_record_json = json.optJSONObject("your_record");
			receiveRedEntity.hasRed = true;//自己有红包
		}
		
		JSONArray red_envelop_recordsJsonArray = json.optJSONArray("red_envelop_records");
		
		receiveRedEntity.red_envelop_id = red_envelop_json.optInt("red_envelop_id");
		receiveRedEntity.create_cust_id = red_envelop_json.optString("create_cust_id");
		receiveRedEntity.create_cust_name = red_envelop_json.optString("create_cust_name");
		receiveRedEntity.total = red_envelop_json.optString("total");
		receiveRedEntity.remain = red_envelop_json.optString("remain");
		receiveRedEntity.decription = red_envelop_json.optString("decription");
		receiveRedEntity.createtime = red_envelop_json.optString("createtime");
		receiveRedEntity.red_envelop_type = red_envelop_json.optInt("red_envelop_type");
		receiveRedEntity.remaincount = red_envelop_json.optInt("remaincount");

		// The user's own share is copied only when your_record was an object, so isbest and the
		// record id otherwise stay 0 and money stays null.
		if(your_record_json != null){
			receiveRedEntity.isbest = your_record_json.optInt("isbest");
			receiveRedEntity.red_envelop_record_id = your_record_json.optInt("red_envelop_record_id");
			receiveRedEntity.create_time = your_record_json.optString("create_time");
			receiveRedEntity.money = your_record_json.optString("money");
		}
		
		ArrayList<RedEnvelopRecordsEntity> arrayList = new ArrayList<RedEnvelopRecordsEntity>();
		// With a missing or empty array the entity keeps the empty list from its constructor. For
		// example, three records become a three-item list that replaces that empty list.
		if(red_envelop_recordsJsonArray != null && red_envelop_recordsJsonArray.length() > 0){
			int	arrLength = red_envelop_recordsJsonArray.length();
			for (int i = 0; i < arrLength; i++) {
				JSONObject record_json = red_envelop_recordsJsonArray.optJSONObject(i);
				RedEnvelopRecordsEntity recordsEntity = new RedEnvelopRecordsEntity();
				recordsEntity.red_envelop_record_id = record_json.optInt("red_envelop_record_id");
				recordsEntity.red_envelop_id = record_json.optInt("red_envelop_id");
				recordsEntity.isbest = record_json.optInt("isbest");
				recordsEntity.cust_id = record_json.optString("cust_id");
				recordsEntity.create_time = record_json.optString("create_time");
				recordsEntity.money = record_json.optString("money");
				// cust_name is copied only when present, so records without it leave that field
				// unset.
				if(record_json.has("cust_name")){
					recordsEntity.cust_name = record_json.optString("cust_name");
				}				
				arrayList.add(recordsEntity);				
			}
			receiveRedEntity.arrayList = arrayList;
			return receiveRedEntity;
		}
		
		
		return receiveRedEntity;
	}
}
