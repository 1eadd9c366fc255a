/*
 * Builds the request for one customer's work-experience list and turns the JSON reply into a
 * result object. The constructor puts show_cust_id into a query string appended to the configured
 * API root. After the request runs, DeserializeResult parses the reply, and getOutPut casts the
 * stored result back to its concrete type. Each element of the data array becomes one Experience
 * through deserializeExperience.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.Experience;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心  获取我的工作经历  参数:show_cust_id
 */
public class GetMyExperienceInvokeItem extends BaseHttpInvokeItem {
	public GetMyExperienceInvokeItemResult getOutPut() {
		return (GetMyExperienceInvokeItemResult) GetResultObject();
	}

	public GetMyExperienceInvokeItem(String show_cust_id) {
		
		// For an id of 42 the query ends in &show_cust_id=42.
		String part = "type=getExperience&method=eliteall.customer&show_cust_id="+show_cust_id;
		String url = ZLConfiguration.getApiRootUrl() + part;
		SetUrl(url);

	}

	@Override
	protected Object DeserializeResult(String str) {
		GetMyExperienceInvokeItemResult result = new GetMyExperienceInvokeItemResult();
		try {
			JSONObject jsonObjet = new JSONObject(str);
			result.code = jsonObjet.optInt("code");
			result.timeStamp = jsonObjet.optLong("timestamp");
			JSONObject msg = jsonObjet.optJSONObject("msg");
			ResultMessage resultMessage = new ResultMessage();
			resultMessage.str = msg.optString("str");
			resultMessage.dialog = msg.optString("dialog");
			result.message = resultMessage;

			JSONArray dataJsonArray = jsonObjet.optJSONArray("data");
			// A reply without a data array leaves experiences as the empty list created by the
			// result constructor.
			if (dataJsonArray != null) {
				for (int i = 0; i < dataJsonArray.length(); i++) {
					result.experiences.add(deserializeExperience(dataJsonArray
							.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged, and the partly filled result is still returned; if
			// parsing fails at once, code stays 0 and message stays null.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each absent key becomes an empty string, since optString defaults to "".
	 */
	private Experience deserializeExperience(JSONObject optJSONObject) {
		Experience mExperience =new Experience();
		mExperience.cust_id = optJSONObject.optString("cust_id");
		mExperience.company_name = optJSONObject.optString("company_name");
		mExperience.experience_end = optJSONObject.optString("experience_end");
		mExperience.experience_start = optJSONObject.optString("experience_start");
		mExperience.top_job = optJSONObject.optString("top_job");
		return mExperience;
	}

	public class GetMyExperienceInvokeItemResult {
		public int code;
		public ResultMessage message;
		public long timeStamp;
		/**
		 * Never null, because the constructor creates it; items keep the order of the data array.
		 */
		public ArrayList<Experience> experiences;

		public GetMyExperienceInvokeItemResult() {
			experiences = new ArrayList<Experience>();
		}

	}
}
