/*
 * Request item that submits one vote answer. vote_id and vote_content_id are appended to the query
 * string, and the JSON reply becomes an AddVoteAnswerInvokItemResult, which getOutput returns.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票
 */
public class AddVoteAnswerInvokItem extends HttpInvokeItem {

	public AddVoteAnswerInvokItemResult getOutput() {
		return (AddVoteAnswerInvokItemResult) GetResultObject();
	}
	
	/**
	 * 提交投票答案
	 */
	public AddVoteAnswerInvokItem(String vote_id, String vote_content_id) {
		// Both ids are concatenated into the URL exactly as given.
		String pattern = "type=addVoteAnswer&method=eliteall.activity&vote_id="
				+ vote_id + "&vote_content_id=" + vote_content_id;
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}
	
	public class AddVoteAnswerInvokItemResult{
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}

	@Override
	protected Object DeserializeResult(String jsonResultString) throws Exception {
		
		AddVoteAnswerInvokItemResult result = new AddVoteAnswerInvokItemResult();
		
		try {
		    JSONObject json = new JSONObject(jsonResultString); // 将字符串转为JSONObject

		    // optInt and optLong yield 0 when the keys are absent.
		    result.code = json.optInt("code");
		    result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
		    ResultMessage message = new ResultMessage();
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;
			json.optJSONObject("data");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// If the reply cannot be parsed, the result is still returned, with code 0 and no message.
		return result;
	}

}
