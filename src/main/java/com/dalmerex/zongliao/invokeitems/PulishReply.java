/*
 * Posts a reply to an article identified by info_id. The result carries the base status fields
 * plus a score from data.
 */
package com.dalmerex.zongliao.invokeitems;

import com.dalmerex.zongliao.entities.HttpInvokeResult;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PulishReply extends BaseHttpInvokeItem {

	@Override
	public PulishReplyResult getOutput() {
		return (PulishReplyResult) GetResultObject();
	}

	public PulishReply(long info_id, String reply_content) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "replyFeedByArticle");
		mRequestParams.put("method", "eliteall.article");
		// Concatenating with "" turns the long into its decimal text, e.g. 42 becomes "42".
		mRequestParams.put("info_id", info_id+"");
		mRequestParams.put("reply_content", reply_content);
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		PulishReplyResult result = new PulishReplyResult();
		// Unlike the base class, this method never returns null for unparseable JSON: the
		// JSONException is caught and the result keeps its defaults.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			new ResultMessage();
			result.str = msgJson.optString("str");
			result.dialog = msgJson.optString("dialog");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				// score_count stays 0 when data is absent.
				result.score_count = data.optInt("score");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class PulishReplyResult extends HttpInvokeResult {
		public int score_count;
	}
}
