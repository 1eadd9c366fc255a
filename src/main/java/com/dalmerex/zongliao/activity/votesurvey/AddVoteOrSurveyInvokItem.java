/*
 * Request item that creates a vote or survey. The constructor puts the eight form values into
 * request parameters and targets the addVote action, and DeserializeResult turns the reply into an
 * AddVoteOrSurveyInvokItemResult, read through getOutput. AddSurveyActivity builds it with
 * vote_type "1" and timu_type "2".
 */
package com.dalmerex.zongliao.activity.votesurvey;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVoteOrSurveyInvokItem extends HttpInvokeItem {

	public AddVoteOrSurveyInvokItemResult getOutput() {
		return (AddVoteOrSurveyInvokItemResult) GetResultObject();
	}
	
	public AddVoteOrSurveyInvokItem(String title, String vote_type, String validate_type, String end_time, 
			String timu_type,String vote_content, String cover_id, String content  ) {
		String pattern = "type=addVote&method=eliteall.activity";
		
		// Unlike AddVoteAnswerInvokItem, the values travel as a parameter map, not in the URL.
		HashMap<String, String> mRequestParams = new HashMap<String, String>();

		mRequestParams.put("title", title);
		mRequestParams.put("vote_type", vote_type);
		mRequestParams.put("validate_type", validate_type);
		mRequestParams.put("end_time", end_time);// 结束时间
		mRequestParams.put("timu_type", timu_type);
		mRequestParams.put("content", content);
		mRequestParams.put("cover_id", cover_id);
		// vote_content is the JSON array text of option objects built by the caller.
		mRequestParams.put("vote_content", vote_content);

		SetRequestParams(mRequestParams);
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		SetUrl(url);
	}
	
	public class AddVoteOrSurveyInvokItemResult{
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}

	@Override
	protected Object DeserializeResult(String jsonResultString) throws Exception {
		AddVoteOrSurveyInvokItemResult result = new AddVoteOrSurveyInvokItemResult();
		
		try {
		    JSONObject json = new JSONObject(jsonResultString); // 将字符串转为JSONObject

		    // A missing code yields 0, which the caller treats as failure.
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
		
		// If parsing fails, the result is still returned with default values.
		return result;
	}

}
