/*
 * Requests the skills recorded for one customer and converts the JSON reply into a list of
 * SkillEntity. The constructor builds the URL from the API root and show_cust_id.
 * DeserializeResult reads code, timestamp and msg, then maps each data element through
 * deserializeSkillEntity, and getOutPut casts the stored result.
 */
package com.dalmerex.zongliao.invokeitems.person;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.entities.SkillEntity;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心 -- 获取所有有效技能 参数：show_cust_id
 */
public class GetSkillListInvokeItem extends BaseHttpInvokeItem {
	public GetSkillListInvokeItemResult getOutPut() {
		return (GetSkillListInvokeItemResult) GetResultObject();
	}

	public GetSkillListInvokeItem(String show_cust_id) {
		
		String part = "type=getSkill&method=eliteall.customer&show_cust_id="+show_cust_id;
		String url = ZLConfiguration.getApiRootUrl() + part;
		SetUrl(url);

	}

	@Override
	protected Object DeserializeResult(String str) {
		GetSkillListInvokeItemResult result = new GetSkillListInvokeItemResult();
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
			// Without a data array the list stays empty; when the array is present, elements keep
			// its order.
			if (dataJsonArray != null) {
				for (int i = 0; i < dataJsonArray.length(); i++) {
					result.experiences.add(deserializeSkillEntity(dataJsonArray
							.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			// JSON errors are only logged, and whatever was filled before the error is returned.
			e.printStackTrace();
		}
		return result;
	}

	private SkillEntity deserializeSkillEntity(JSONObject optJSONObject) {
		SkillEntity skillEntity =new SkillEntity();
		// Keys map as follows: cust_id to id, skill_name to name and get_time to date. Absent keys
		// give empty strings.
		skillEntity.id = optJSONObject.optString("cust_id");
		skillEntity.name = optJSONObject.optString("skill_name");
		skillEntity.date = optJSONObject.optString("get_time");
		return skillEntity;
	}

	public class GetSkillListInvokeItemResult {
		public int code;
		public ResultMessage message;
		public long timeStamp;
		/**
		 * Holds SkillEntity items; it is created in the constructor, so it is never null.
		 */
		public ArrayList<SkillEntity> experiences;

		public GetSkillListInvokeItemResult() {
			experiences = new ArrayList<SkillEntity>();
		}

	}
}
