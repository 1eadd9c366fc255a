/*
 * Builds a request for one level of a server dictionary and parses the JSON reply into id/name
 * pairs. The constructor sets fixed "type", "method" and "is_arr" values plus the caller's
 * dictionary type, parent id, level and is_all, sets a one-day cache timeout, and starts the
 * request at once. DeserializeResult turns the body into a GetDictionaryResult, which getOutput
 * returns cast to that type. Each entry is a Parcelable Dictionary, so lists can be put into
 * Intents and Bundles.
 */
package com.dalmerex.zongliao.activity.personl;

import android.os.Parcel;
import android.os.Parcelable;

import com.aswife.json.JSONArray;
import com.aswife.json.JSONObject;
import com.dalmerex.zongliao.entities.HttpInvokeResult;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class GetDictionaryInvokeItem extends BaseHttpInvokeItem {

	@Override
	public GetDictionaryResult getOutput() {
		return (GetDictionaryResult) GetResultObject();
	}

	public GetDictionaryInvokeItem(String dictionary_type, int parentId,int level, int is_all) {
		// 86400 seconds in a day times 1000 gives 86,400,000, one day in milliseconds.
		SetCacheTimeout(86400 * 1000);
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "getDictionary");
		mRequestParams.put("method", "eliteall.dictionary");
		mRequestParams.put("dictionary_type",  dictionary_type);
		// The ints are sent as decimal strings, e.g. parentId 0 becomes "0".
		mRequestParams.put("parent_id",  parentId+"");
		mRequestParams.put("level",  level+"");
		mRequestParams.put("is_arr",  1+"");
		mRequestParams.put("is_all", is_all+"");
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(false);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetDictionaryResult result = new GetDictionaryResult();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A body that is not valid JSON makes the whole result null, so callers must check for
		// null.
		if (jsonObject == null) {
			result = null;
		} else {
			result.code = jsonObject.optInt("code");
			result.timeStamp = jsonObject.optLong("timestamp");
			JSONObject msgObject = jsonObject.optJSONObject("msg");
			// Without a "msg" object the result is also null, even though code and timestamp were
			// already read.
			if (msgObject == null) {
				result = null;
			} else {
				result.str = msgObject.optString("str");
				result.dialog = msgObject.optString("dialog");
				// The list is read only for code 2000; for other codes dictionary stays null and
				// is_end stays 0.
				if (result.code == 2000) {
					JSONObject dataObject = jsonObject.optJSONObject("data");
					if (dataObject != null) {
						result.is_end = dataObject.optInt("is_end");
						JSONArray mainArray = dataObject.optJSONArray("list");
						if (mainArray != null) {
							result.dictionary = new ArrayList<GetDictionaryInvokeItem.Dictionary>();
							for (int i = 0; i < mainArray.length(); i++) {
								Dictionary dictionary = new Dictionary();
								JSONObject obj = mainArray.optJSONObject(i);
								// optString gives "" for a missing "id" or "name", so entries are
								// never given null strings from here.
								dictionary.key = obj.optString("id");
								dictionary.value = obj.optString("name");
								result.dictionary.add(dictionary);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing GetDictionaryInvokeItem.
	 */
	public class GetDictionaryResult extends HttpInvokeResult {
		public ArrayList<Dictionary> dictionary;
		public int is_end;
	}

	public static class Dictionary implements Parcelable {
		public String key;
		public String value;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written key then value, the same order createFromParcel reads them back.
			dest.writeString(key);
			dest.writeString(value);
		}

		public static final Parcelable.Creator<Dictionary> CREATOR = new Parcelable.Creator<Dictionary>() {  
	        public Dictionary createFromParcel(Parcel source) {  
	        	Dictionary dict = new Dictionary();  
	        	dict.key = source.readString();
	        	dict.value = source.readString();
	            return dict;  
	        }  
	  
	        public Dictionary[] newArray(int size) {  
	            return new Dictionary[size];  
	        }  
	    };
	}
}
