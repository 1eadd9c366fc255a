package com.dalmerex.zongliao.activity.movement;

import android.net.Uri;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑活动信息行为
 */
public class UpdateMovementInfoByFieldInvokItem extends HttpInvokeItem {
	
	/***
	 * 编辑活动信息
	 * @param activity_id 活动id
	 * @param field 需要编辑的字段名
	 * @param value 需要编辑的字段值
	 */
	public UpdateMovementInfoByFieldInvokItem(String activity_id, String field, String value) {
		// field is put into the query exactly as given, so it must not contain &, = or spaces;
		// value is URL-encoded as UTF-8. For example, id 12, field title and value Run give
		// "...activity_id=12&field=title&value=Run".
		String tempUrl = "type=saveActivityInfoByField&method=eliteall.activity&activity_id=" + activity_id + "&field=" + field + "&value=" + Uri.encode(value);
		String url = ZLConfiguration.getApiRootUrl() + tempUrl;
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) throws Exception {
		UpdateMovementInfoByFieldInvokItemResult outObj = new UpdateMovementInfoByFieldInvokItemResult();
		// JSON parse errors are only printed; outObj is returned with whatever fields were set
		// before the error.
		try {
			JSONObject json = new JSONObject(result);
			// optInt gives 0 when "code" is missing.
			outObj.code = json.optInt("code");
			outObj.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			// The response must contain a msg object; if it is missing, msgJson is null and this
			// line throws.
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			outObj.message = message;

			json.optJSONObject("data");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outObj;
	}

	public UpdateMovementInfoByFieldInvokItemResult getOutput() {
		return ((UpdateMovementInfoByFieldInvokItemResult) this.GetResultObject());
	}

	public class UpdateMovementInfoByFieldInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
	}

}
