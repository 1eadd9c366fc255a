/*
 * Sends a request to save one item as a favorite and parses the server's reply into a status
 * result. The constructor puts every field of the item into the request parameters and appends a
 * fixed query pattern to the API root URL. DeserializeResult keeps only code, timestamp and
 * message.
 */
package com.dalmerex.zongliao.invokeitems.collect;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCollectInvokeItem extends HttpInvokeItem {

	public AddCollectInvokeItem(long target_id, int type_id, String title,
			String content, String pic_url, String url, int module_id,
			String source_cust_id, String source_cust_name) {
		// This pattern is concatenated directly onto the root URL with no separator added.
		String pattern = "type=setFavorite&method=eliteall.favorite";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// Numeric arguments are turned into strings with + "", so a target_id of 42 is sent as
		// "42".
		mRequestParams.put("target_id", target_id + "");
		mRequestParams.put("type_id", type_id + "");
		mRequestParams.put("title", title);
		mRequestParams.put("content", content);
		mRequestParams.put("pic_url", pic_url);
		mRequestParams.put("module_id", module_id + "");
		// This must run before the url parameter is reassigned below, or the map would hold the
		// request URL instead of the caller's link.
		mRequestParams.put("url", url);
		mRequestParams.put("source_cust_id", source_cust_id);
		mRequestParams.put("source_cust_name", source_cust_name);
		this.SetRequestParams(mRequestParams);
		// This reuses the url parameter to hold the request address; the caller's value is already
		// stored in the map.
		url = (ZLConfiguration.getApiRootUrl() + pattern);

		this.SetUrl(url);

	}

	public AddCollectInvokeItemResult getOutput() {
		return (AddCollectInvokeItemResult) this.GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String resultString) throws Exception {
		AddCollectInvokeItemResult result = new AddCollectInvokeItemResult();
		try {
			JSONObject json = new JSONObject(resultString);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			// A missing "msg" object gives null here, and the next line then throws
			// NullPointerException, which the JSONException catch does not handle.
			JSONObject json_msg = json.optJSONObject("msg");
			ResultMessage msg = new ResultMessage();
			msg.str = json_msg.optString("str");
			msg.dialog = json_msg.optString("dialog");
			result.message = msg;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class AddCollectInvokeItemResult {
		public int code;
		public ResultMessage message;
		public long timeStamp;
	}
}
