/*
 * Builds the request for one tribe's document and parses its JSON reply into a
 * GetTribeInfoInvokItemResult. The constructor puts the tribe id into a query string under the API
 * root and passes it to the base class with SetUrl. DeserializeResult fills the result from the
 * reply's "msg" and "data" objects, and getOutput casts the base class's stored result object back
 * to that same type. If the text is not valid JSON, the JSONException is caught and an empty
 * result with code 0 is returned. Other exceptions leave through the throws clause.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.FriendEntity;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 根据部落id得到部落信息
 */
public class GetTribeInfoInvokItem extends HttpInvokeItem {

	public GetTribeInfoInvokItemResult getOutput() {
		return (GetTribeInfoInvokItemResult) this.GetResultObject();
	}

	public class GetTribeInfoInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public String logo_url;// logo图标url
		public String tribe_name;// 部落名称
		public String introduce;// 部落介绍（背景介绍）
		public String vision;// 部落理念（部落的愿景）
		public String chapter;// 部落纲领（部落理念和盟约的综合）
		public String guide;// 引导语
		public String tribe_type;// 部落类型描述
		public int tribe_type_id;// 部落类型ID

		/**
		 * Filled in reply order from data.history_chief, and stays empty, not null, when that
		 * array is missing.
		 */
		public ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();// 历届部落长
	}

	public GetTribeInfoInvokItem(String tribal_id) {

		// For tribal_id "12" the full URL becomes the API root followed by
		// "type=getTribeDocument&method=eliteall.tribe&tribe_id=12", with the id appended as
		// given.
		String url = "type=getTribeDocument&method=eliteall.tribe&tribe_id="
				+ tribal_id;
		url = ZLConfiguration.getApiRootUrl() + url;
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String param) throws Exception {
		GetTribeInfoInvokItemResult result = new GetTribeInfoInvokItemResult();
		try {
			JSONObject jsonObject = new JSONObject(param);
			// optInt and optLong give 0 when the key is missing, so a reply without a code reads
			// as code 0.
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");

			JSONObject jsonMsg = jsonObject.optJSONObject("msg");

			ResultMessage msg = new ResultMessage();
			// msg is read without a null check, so the reply is expected to carry a msg object.
			msg.str = jsonMsg.optString("str");
			msg.dialog = jsonMsg.optString("dialog");
			result.message = msg;
			JSONObject jsonData = jsonObject.optJSONObject("data");
			if (null != jsonData) {
				result.logo_url = jsonData.optString("logo_url");
				// The text fields stay null when tribe_info is missing, but become empty strings
				// when only a single key is absent, because optString returns "" for absent keys.
				JSONObject json = jsonData.optJSONObject("tribe_info");
				if (null != json) {
					result.tribe_name = json.optString("tribe_name");
					result.introduce = json.optString("introduce");
					result.vision = json.optString("vision");
					result.chapter = json.optString("chapter");
					result.guide = json.optString("guide");
					result.tribe_type = json.optString("tribe_type");
					result.tribe_type_id = json.optInt("tribe_type_id");
				}

				JSONArray history_chief = jsonData.optJSONArray("history_chief");
				if (null != history_chief) {
					int size = history_chief.length();
					for (int i = 0; i < size; i++) {

						FriendEntity friendEntity = new FriendEntity();
						JSONObject jsonObjectTemp = history_chief
								.optJSONObject(i);
						JSONObject cust_info = jsonObjectTemp
								.optJSONObject("cust_info");
						// Each history_chief element is expected to hold both a cust_info and a
						// rank object, and the rank title is stored in schoolName.
						JSONObject rank = jsonObjectTemp.optJSONObject("rank");
						friendEntity.custId = cust_info.optString("cust_id");
						friendEntity.custName = cust_info
								.optString("cust_name");
						friendEntity.schoolName = rank.optString("rank_title");
						result.friends.add(friendEntity);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
