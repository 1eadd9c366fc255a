/*
 * Fetches the full list of tribe types (getTribeALLType, no parameters) and parses each data entry
 * into a TribalTypeEntity holding a name and an id. DeserializeResult has no try block, so
 * malformed JSON throws a JSONException out to the caller instead of producing a default result.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTribalTypeInvokeItem extends HttpInvokeItem {
	public GetTribalTypeInvokeItemResult getOutput() {
		return (GetTribalTypeInvokeItemResult) GetResultObject();
	}

	public GetTribalTypeInvokeItem() {
		String apiParms = "type=getTribeALLType&method=eliteall.tribe";
		String url = ZLConfiguration.getApiRootUrl() + apiParms;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String json) throws Exception {
		GetTribalTypeInvokeItemResult result = new GetTribalTypeInvokeItemResult();

		JSONObject obj = new JSONObject(json);
		result.code = obj.optInt("code");
		result.timeStamp = obj.optLong("timestamp");
		JSONObject msgObject = obj.optJSONObject("msg");
		ResultMessage message = new ResultMessage();
		// msg is required; without it msgObject is null and this line throws.
		message.str = msgObject.optString("str");
		message.dialog = msgObject.optString("dialog");
		result.message = message;
		JSONArray array = obj.optJSONArray("data");
		if (array != null) {
			for (int i = 0, size = array.length(); i < size; i++) {
				// Each element must be a JSON object; otherwise desTribalTypeEntity receives null
				// and throws.
				result.mArrayList.add(desTribalTypeEntity(array
						.optJSONObject(i)));
			}
		}
		return result;
	}

	private TribalTypeEntity desTribalTypeEntity(JSONObject json) {
		TribalTypeEntity entity = new TribalTypeEntity();
		entity.typeName = json.optString("type_name");
		// A missing type_id becomes 0 and a missing type_name becomes "", so a 0 id can mean
		// either an absent key or a real 0.
		entity.typeId = json.optInt("type_id");
		return entity;
	}

	public class GetTribalTypeInvokeItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		public ArrayList<TribalTypeEntity> mArrayList = new ArrayList<TribalTypeEntity>();

		public GetTribalTypeInvokeItemResult() {
		}
	}
}
