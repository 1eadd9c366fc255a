/*
 * Posts a new dynamic with text content and attached pictures. The constructor fixes type and
 * method in the URL, switches to POST, and sends content plus a pic parameter built from one JSON
 * object per FileMessage. Each object holds name, extension and cache_key. The response is parsed
 * like the base-class items, with an extra score read from data.
 */
package com.dalmerex.zongliao.invokeitems;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.FileMessage;
import com.dalmerex.zongliao.entities.HttpInvokeResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishDynamicInvokeItem extends HttpInvokeItem {

	public PublishResult getOutput() {
		return (PublishResult) GetResultObject();
	}

	public PublishDynamicInvokeItem(String content,
			ArrayList<FileMessage> fileMessages) {
		String url="type=setDynamic&method=eliteall.dynamic";
		SetUrl(ZLConfiguration.getApiRootUrl()+url);
		SetMethod("POST");
		// If fileMessages is null or a JSON put fails, the exception is only printed and no
		// request params are set, so content is not sent either.
		try {
			ArrayList<String> strs=new ArrayList<String>();
			for (FileMessage fileMessage : fileMessages) {
				JSONObject picObject=new JSONObject();
				picObject.put("name", fileMessage.name);
				picObject.put("extension", fileMessage.extension);
				picObject.put("cache_key", fileMessage.cacheKey);
				String str=picObject.toString();
				str.substring(1,str.length()-2);
				strs.add(str);
			}
			HashMap<String, String> mRequestParams = new HashMap<String, String>();
			mRequestParams.put("content", content);
			// ArrayList.toString joins the per-picture JSON strings as [a, b], e.g. [{"name":...},
			// {...}]; an empty list sends [].
			mRequestParams.put("pic", strs.toString());
			SetRequestParams(mRequestParams);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		PublishResult result = new PublishResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same null rule as the base class: bad JSON or no msg gives null.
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
				JSONObject data = json.optJSONObject("data");
				if(data!=null){
					// score_count stays 0 when data is missing or has no score.
					result.score_count=data.optInt("score");
				}
			}
		}
		return result;
	}

	public class PublishResult extends HttpInvokeResult{
		public int score_count;
	}
}
