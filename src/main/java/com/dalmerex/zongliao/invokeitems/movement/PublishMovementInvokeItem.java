/*
 * Publishes a new activity by building one GET-style URL that carries every field in its query
 * string, with no separate request parameters. The constructor adds tribe_id only for a real
 * tribe. DeserializeResult reads the code, timestamp and msg envelope plus the new activity's id,
 * and getOutPut returns that result.
 */
package com.dalmerex.zongliao.invokeitems.movement;

import android.net.Uri;
import android.text.TextUtils;

import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishMovementInvokeItem extends BaseHttpInvokeItem {

	/**
	 * movement_id holds the server-assigned activity id as a string, or null when the reply has no
	 * data object.
	 */
	public class PublishMovementInvokeItemResult {
		public ResultMessage message;
		public String movement_id;
		public long timeStamp;
		public int code;
	}

	/**
	 * All values must already be in the form the server expects, since apart from the three
	 * encoded text fields they are joined into the URL unchanged.
	 */
	public PublishMovementInvokeItem(String title, String registration_end,
			String activity_start, String activity_end, String activity_money,
			String all_join, String join_number, String content,
			String activity_address, String visible_type_id, String movementId,
			String latitude, String longitude, String tribe_id) {
		String pattern = "";
		// isEmpty is checked first, so a null tribe_id never reaches equals. Both empty and "0"
		// mean no tribe: tribe_id "0" sends no tribe_id parameter, while "12" appends
		// "&tribe_id=12".
		if (TextUtils.isEmpty(tribe_id) || tribe_id.equals("0")) {
			// The title, content and address are URL-encoded; the other values are concatenated as
			// given. movementId is sent as cover_id.
			pattern = "type=addActivity&method=eliteall.activity&title="
					+ Uri.encode(title) + "&registration_end=" + registration_end
					+ "&activity_start=" + activity_start + "&activity_end="
					+ activity_end + "&activity_money=" + activity_money
					+ "&all_join=" + all_join + "&content=" + Uri.encode(content)
					+ "&join_number=" + join_number + "&activity_address="
					+ Uri.encode(activity_address) + "&visible_type_id=" + visible_type_id
					+ "&cover_id=" + movementId + "&latitude=" + latitude
					+ "&longitude=" + longitude;
		} else {
			// Same query as above, with tribe_id added as the last parameter.
			pattern = "type=addActivity&method=eliteall.activity&title="
					+ Uri.encode(title) + "&registration_end=" + registration_end
					+ "&activity_start=" + activity_start + "&activity_end="
					+ activity_end + "&activity_money=" + activity_money
					+ "&all_join=" + all_join + "&content=" + Uri.encode(content)
					+ "&join_number=" + join_number + "&activity_address="
					+ Uri.encode(activity_address) + "&visible_type_id=" + visible_type_id
					+ "&cover_id=" + movementId + "&latitude=" + latitude
					+ "&longitude=" + longitude + "&tribe_id=" + tribe_id;
		}

		String url = ZLConfiguration.getApiRootUrl() + pattern;

		SetUrl(url);
	}

	public PublishMovementInvokeItemResult getOutPut() {
		return (PublishMovementInvokeItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		// If parsing fails with JSONException, the fields keep their defaults: code 0, timeStamp
		// 0, message and movement_id null.
		PublishMovementInvokeItemResult object = new PublishMovementInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			object.code = json.optInt("code");
			object.timeStamp = json.optLong("timestamp");
			// msg must be present. A missing one causes NullPointerException, which
			// the JSONException handler does not catch.
			JSONObject msg = json.optJSONObject("msg");
			ResultMessage item = new ResultMessage();
			item.str = msg.optString("str");
			item.dialog = msg.optString("dialog");
			object.message = item;

			JSONObject data = json.optJSONObject("data");
			// With data present but no activity_id key, optString yields the empty string rather
			// than null.
			object.movement_id = data != null ? data.optString("activity_id") : null;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

}
