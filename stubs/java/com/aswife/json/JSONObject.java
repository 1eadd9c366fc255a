// Stand-in for the outside com.aswife library (not available): a JSON object read through
// org.json, with the library's own types for nested values.
package com.aswife.json;

import org.json.JSONException;

public class JSONObject {
	private final org.json.JSONObject mJson;

	public JSONObject(String text) throws JSONException {
		mJson = new org.json.JSONObject(text);
	}

	JSONObject(org.json.JSONObject json) {
		mJson = json;
	}

	public int optInt(String name) {
		return mJson.optInt(name);
	}

	public long optLong(String name) {
		return mJson.optLong(name);
	}

	public String optString(String name) {
		return mJson.optString(name);
	}

	public JSONObject optJSONObject(String name) {
		org.json.JSONObject o = mJson.optJSONObject(name);
		return o == null ? null : new JSONObject(o);
	}

	public JSONArray optJSONArray(String name) {
		org.json.JSONArray a = mJson.optJSONArray(name);
		return a == null ? null : new JSONArray(a);
	}

	@Override
	public String toString() {
		return mJson.toString();
	}
}
