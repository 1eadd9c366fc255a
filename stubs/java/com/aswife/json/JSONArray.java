// Stand-in for the outside com.aswife library (not available): a JSON array read through org.json.
package com.aswife.json;

public class JSONArray {
	private final org.json.JSONArray mJson;

	JSONArray(org.json.JSONArray json) {
		mJson = json;
	}

	public int length() {
		return mJson.length();
	}

	public JSONObject optJSONObject(int index) {
		org.json.JSONObject o = mJson.optJSONObject(index);
		return o == null ? null : new JSONObject(o);
	}

	@Override
	public String toString() {
		return mJson.toString();
	}
}
