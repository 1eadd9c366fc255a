/*
 * Fetches one page of the friend dynamic list without switching to POST. The response is parsed
 * into the base result fields plus a list of DynamicEntity, which DynamicSerializer builds from
 * the data array.
 */
package com.dalmerex.zongliao.invokeitems;

import com.dalmerex.zongliao.activity.dynamic.DynamicEntity;
import com.dalmerex.zongliao.entities.HttpInvokeResult;
import com.dalmerex.zongliao.serializations.DynamicSerializer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicsInvokeItem extends BaseHttpInvokeItem {
	
	@Override
	public GetDynamicsResult getOutput() {
		return (GetDynamicsResult) GetResultObject();
	}

	public GetDynamicsInvokeItem(int page) {
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "getFriendDynamicList");
		mRequestParams.put("method", "eliteall.friend");
		// page is sent as its decimal text, e.g. 3 becomes "3".
		mRequestParams.put("page", String.valueOf(page));
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(false);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetDynamicsResult result = new GetDynamicsResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unparseable JSON or a missing msg gives a null result, as in the base class.
		if (json == null) {
			result = null;
		} else {
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			if (msgJson == null) {
				result = null;
			} else {
				result.str = msgJson.optString("str");
				result.dialog = msgJson.optString("dialog");
				// dynamics stays null unless code is 2000 and data is a JSON array, so callers
				// must null-check it even when the result itself is non-null.
				if (result.code == 2000) {
					JSONArray array = json.optJSONArray("data");
					if (array != null) {
						result.dynamics=DynamicSerializer.deserializeUsers(array);
					}
				}
			}
		}
		return result;
	}

	public class GetDynamicsResult extends HttpInvokeResult {
		public ArrayList<DynamicEntity> dynamics;
	}
}
