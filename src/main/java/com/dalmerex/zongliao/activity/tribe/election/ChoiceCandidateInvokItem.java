/*
 * Builds the vote request for one election and turns the server's JSON reply into a
 * ChoiceCandidateInvokItemResult. The constructor puts the election id and the customer ids into
 * the query string after the API root and passes that URL to the base class. DeserializeResult
 * parses the reply, and getOutput casts the base class's result object back to this result type.
 */
package com.dalmerex.zongliao.activity.tribe.election;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceCandidateInvokItem extends HttpInvokeItem {
	public ChoiceCandidateInvokItem(String candidate_ids, String chat_id,String election_id    ) {

		// candidate_ids is added exactly as given, so callers pass the ids already joined with
		// commas, as ElectionDetailActivity.getCandidateIds does.
		String urlParam = "type=ChoiceCandidate&method=eliteall.tribe&election_id=" + election_id +"&cust_ids="	+ candidate_ids ;
		String url = ZLConfiguration.getApiRootUrl() + urlParam;
		SetUrl(url);
	}

	public ChoiceCandidateInvokItemResult getOutput() {
		return (ChoiceCandidateInvokItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String sjson) throws Exception {
		ChoiceCandidateInvokItemResult result = new ChoiceCandidateInvokItemResult();
		try {
			JSONObject json = new JSONObject(sjson);
			// optInt and optLong give 0 when a key is missing, so a reply without code reads as 0,
			// and callers treat that as failure because they test for 2000.
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");

			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;

		} catch (JSONException e) {
			// A malformed reply is only logged, and the partly filled result is still returned, so
			// its code may stay 0.
			e.printStackTrace();
		}
		return result;
	}

	public class ChoiceCandidateInvokItemResult {
		public int code;
		public ArrayList<ElectionEntity> arrayList = new ArrayList<ElectionEntity>();
		public ResultMessage message;
		public long timeStamp;
	}

}
