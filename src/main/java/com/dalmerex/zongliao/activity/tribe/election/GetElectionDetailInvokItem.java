/*
 * Requests one election's detail by id and parses the JSON reply into a result holding status
 * code, timestamp, message, the election and its candidates. The election id goes into the URL
 * query under the api root from ZLConfiguration. DeserializeResult reads "data" as an object with
 * "election_info" and an "election_candidate" array, handing each to a field-by-field mapper. A
 * JSONException is logged and the result filled so far is still returned.
 */
package com.dalmerex.zongliao.activity.tribe.election;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetElectionDetailInvokItem extends HttpInvokeItem {

	public GetElectionDetailInvokItemResult getOutput() {
		return (GetElectionDetailInvokItemResult) GetResultObject();
	}
	
	public GetElectionDetailInvokItem(String election_id) {
		String methodName = "type=getTribeElectionDetail";
		StringBuilder pattern = new StringBuilder("");
		// The id is appended to the query string exactly as given.
		pattern.append(methodName).append("&method=eliteall.tribe").append("&election_id=").append(election_id);
		String url = ZLConfiguration.getApiRootUrl() + pattern.toString();
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		GetElectionDetailInvokItemResult result = new GetElectionDetailInvokItemResult();
		// Only JSONException is caught here; the result keeps every field set before the failure,
		// and other exceptions leave through the throws clause.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;
			JSONObject data = json.optJSONObject("data");
			// Without a "data" object, electionEntity stays the blank default from the result
			// class and the candidate list stays empty.
			if (data != null) {
				JSONObject election_infoJsonObject = data.optJSONObject("election_info");
				result.electionEntity = desElectionEntity(election_infoJsonObject);
				JSONArray arr = data.optJSONArray("election_candidate");
				if (arr != null) {
					int size = arr.length();
					for (int i = 0; i < size; i++) {
						JSONObject subObject = arr.optJSONObject(i);
						result.arrayList.add(desElectionCandidateEntity(subObject));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Unlike the list parser, this mapper reads tribe_id and skips cust_name. optString yields ""
	 * and optInt 0 for absent keys.
	 */
	private ElectionEntity desElectionEntity(JSONObject json) {
		ElectionEntity entity = new ElectionEntity();
		entity.election_id = json.optString("election_id");
		entity.cust_id = json.optString("cust_id");
		entity.chat_id = json.optString("chat_id");
		entity.tribe_id = json.optString("tribe_id");

		entity.election_name = json.optString("election_name");
		entity.election_end = json.optString("election_end");
		entity.election_rules = json.optString("election_rules");
		entity.radio_or_multiple = json.optInt("radio_or_multiple");
		entity.ispublic = json.optInt("ispublic");
		entity.add_time = json.optString("add_time");
		entity.last_changed_date = json.optString("last_changed_date");
		return entity;
	}
	
	private ElectionCandidateEntity desElectionCandidateEntity(JSONObject json) {
		ElectionCandidateEntity candidateEntity = new ElectionCandidateEntity();
		candidateEntity.candidate_id = json.optString("candidate_id");
		candidateEntity.election_id = json.optString("election_id");
		candidateEntity.candidate_cust_id = json.optString("candidate_cust_id");
		candidateEntity.selection_declaration = json.optString("selection_declaration");
		candidateEntity.select_count = json.optInt("select_count");
		candidateEntity.add_time = json.optString("add_time");
		// cust_name is set only when the key exists; otherwise the entity keeps its own default
		// value.
		if (json.has("cust_name")) {
			candidateEntity.cust_name = json.optString("cust_name");
		}
		candidateEntity.last_changed_time = json.optString("last_changed_time");
		return candidateEntity;
	}
	
	/**
	 * Both election and candidate list start non-null, so callers get empty values rather than
	 * null when "data" is missing.
	 */
	public class GetElectionDetailInvokItemResult{
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ElectionEntity electionEntity = new ElectionEntity();
		public ArrayList<ElectionCandidateEntity> arrayList = new ArrayList<ElectionCandidateEntity>();
	}

}
