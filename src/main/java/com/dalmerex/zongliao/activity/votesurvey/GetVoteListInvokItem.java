/*
 * Requests one page of votes or surveys and parses the reply into a list of VoteSurveyEntity
 * summaries plus the status code, timestamp and message. The constructor fixes the page size at 12
 * and passes page and timu_type through as query values. DeserializeResult converts each element
 * of the data array with DeserializeVote, and getOutput returns the parsed object.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVoteListInvokItem extends HttpInvokeItem
{
	public GetVoteListInvokItemResult getOutput()
	{
		return (GetVoteListInvokItemResult) GetResultObject();
	}

	public GetVoteListInvokItem(String timu_type, String page)
	{
		// page and timu_type are concatenated as given, so callers must pass them already
		// formatted as query values; the page size is always 12.
		String apiPath = "type=getVoteList&method=eliteall.activity&page_size=12&page=" + page + "&timu_type=" + timu_type;
		String url = ZLConfiguration.getApiRootUrl() + apiPath;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		GetVoteListInvokItemResult result = new GetVoteListInvokItemResult();
		// A JSONException leaves a partly filled result with code 0 and a possibly empty list,
		// instead of failing the request.
		try
		{
			JSONObject jsonObject = new JSONObject(responseBody);
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject msgObject = jsonObject.optJSONObject("msg");

			ResultMessage resultMessage = new ResultMessage();
			resultMessage.str = msgObject.optString("str");
			resultMessage.dialog = msgObject.optString("dialog");
			result.message = resultMessage;
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			// A missing data array leaves an empty list, not null, because arrayList is created
			// together with the result.
			if (jsonArray != null)
			{
				int length = jsonArray.length();
				for (int i = 0; i < length; i++)
				{
					VoteSurveyEntity voteEntity = DeserializeVote(jsonArray.optJSONObject(i));
					result.arrayList.add(voteEntity);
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
	 * Unlike the detail parser, this reads pic_url_b and pic_url_o under those names and also
	 * reads timu_type, but reads neither content nor options.
	 */
	private VoteSurveyEntity DeserializeVote(JSONObject json)
	{
		VoteSurveyEntity voteEntity = new VoteSurveyEntity();
		voteEntity.vote_id = json.optInt("vote_id");
		voteEntity.title = json.optString("title");
		voteEntity.add_time = json.optString("add_time");
		voteEntity.last_chaned_time = json.optString("last_chaned_time");
		voteEntity.validate_type = json.optInt("validate_type");
		voteEntity.vote_type = json.optInt("vote_type");
		voteEntity.timu_type = json.optInt("timu_type");
		voteEntity.sort_order = json.optString("sort_order");
		voteEntity.pic_url_b = json.optString("pic_url_b");
		voteEntity.pic_url_o = json.optString("pic_url_o");
		voteEntity.cover_url_l = json.optString("cover_url_l");
		return voteEntity;
	}

	public class GetVoteListInvokItemResult
	{
		public int code;

		public long timeStamp;

		/**
		 * Created up front so callers can iterate it even when the reply had no data.
		 */
		public ArrayList<VoteSurveyEntity> arrayList = new ArrayList<VoteSurveyEntity>();

		public ResultMessage message;
	}
}
