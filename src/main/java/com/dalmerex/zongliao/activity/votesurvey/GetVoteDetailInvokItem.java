/*
 * Builds the request for one vote's details and turns the JSON reply into a result holding the
 * status code, timestamp, message and a VoteSurveyEntity with its options. The constructor builds
 * the URL from the configured API root plus the vote id. DeserializeResult parses the response
 * body into that result, and getOutput hands it back to the caller. Each element of the reply's
 * vote_content array goes through deserializeVoteContent and is appended to the entity's option
 * list in reply order.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVoteDetailInvokItem extends HttpInvokeItem
{
	/**
	 * Casts the object from GetResultObject to this request's result type, which is the type
	 * DeserializeResult creates.
	 */
	public GetVoteDetailInvokItemResult getOutput()
	{
		return (GetVoteDetailInvokItemResult) GetResultObject();
	}

	public GetVoteDetailInvokItem(String vote_id)
	{
		// vote_id is appended as given, without encoding, so it must already be a valid query
		// value.
		String apiPath = "type=getVoteDetails&method=eliteall.activity&vote_id=" + vote_id;
		String url = ZLConfiguration.getApiRootUrl() + apiPath;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		GetVoteDetailInvokItemResult result = new GetVoteDetailInvokItemResult();
		// Only JSONException is caught. A malformed body returns a result whose code stays 0 and
		// whose entity keeps its defaults, so callers that check for 2000 treat it as a failure.
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			// The opt getters return 0 or an empty string for absent keys, so missing scalar
			// fields do not throw here.
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject msgObject = jsonObject.optJSONObject("msg");

			ResultMessage resultMessage = new ResultMessage();
			resultMessage.str = msgObject.optString("str");
			resultMessage.dialog = msgObject.optString("dialog");
			result.message = resultMessage;
			JSONObject typeObject = jsonObject.optJSONObject("data");
			// Without a data object the result keeps the empty entity it was created with, never
			// null.
			if (typeObject != null)
			{
				result.entity.vote_id = typeObject.optInt("vote_id");
				result.entity.title = typeObject.optString("title");
				result.entity.add_time = typeObject.optString("add_time");
				result.entity.last_chaned_time = typeObject.optString("last_chaned_time");
				result.entity.sort_order = typeObject.optString("sort_order");
				result.entity.validate_type = typeObject.optInt("validate_type");
				result.entity.vote_type = typeObject.optInt("vote_type");
				result.entity.content = typeObject.optString("content");
				// The detail reply names its images cover_url_b and cover_url_o, and they are
				// stored in pic_url_b and pic_url_o, which the detail screen reads.
				result.entity.pic_url_b = typeObject.optString("cover_url_b");
				result.entity.pic_url_o = typeObject.optString("cover_url_o");
				result.entity.cover_url_l = typeObject.optString("cover_url_l");
				JSONArray contentArray = typeObject.optJSONArray("vote_content");
				if (contentArray != null)
				{
					int length = contentArray.length();
					for (int i = 0; i < length; i++)
					{
						result.entity.voteContentEntities.add(deserializeVoteContent(contentArray.optJSONObject(i)));
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps one option object field by field. The option list later shows vote_p and
	 * vote_answer_count as progress and count, and id is the value submitted when the option is
	 * selected.
	 */
	private VoteContentEntity deserializeVoteContent(JSONObject json)
	{
		VoteContentEntity contentEntity = new VoteContentEntity();
		contentEntity.vote_id = json.optInt("vote_id");
		contentEntity.add_time = json.optString("add_time");
		contentEntity.last_chaned_time = json.optString("last_chaned_time");
		contentEntity.vote_content = json.optString("vote_content");
		contentEntity.sort_order = json.optString("sort_order");
		contentEntity.pic_url_b = json.optString("pic_url_b");
		contentEntity.pic_url_o = json.optString("pic_url_o");
		contentEntity.pic_url_s = json.optString("pic_url_s");
		contentEntity.vote_p = json.optInt("vote_p");
		contentEntity.vote_answer_count = json.optInt("vote_answer_count");
		contentEntity.id = json.optInt("id");
		return contentEntity;
	}

	/**
	 * Inner non-static class, so each instance is tied to an enclosing request object.
	 */
	public class GetVoteDetailInvokItemResult
	{
		public int code;

		public long timeStamp;

		public VoteSurveyEntity entity = new VoteSurveyEntity();

		public ResultMessage message;
	}
}
