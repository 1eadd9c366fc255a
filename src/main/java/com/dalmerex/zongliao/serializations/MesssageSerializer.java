package com.dalmerex.zongliao.serializations;

import com.evmetro.control.protocol.QyxMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MesssageSerializer {
	public static QyxMsg deserializeMsg(JSONObject json) {
		QyxMsg msg = new QyxMsg();
		// Numeric fields arrive as strings and are parsed with valueOf. A missing or non-numeric
		// value throws NumberFormatException out of this method.
		msg.chat_type = Integer.valueOf(json.optString("chat_type"));
		msg.from_cust_id = Long.valueOf(json.optString("from_cust_id"));
		msg.to_cust_id = Long.valueOf(json.optString("to_cust_id"));
		msg.chat_id = Long.valueOf(json.optString("chat_id"));
		msg.msg_time = Long.valueOf(json.optString("msg_time"));
		msg.msg_type = json.optString("msg_type");
		msg.content_json = json.optString("content");
		msg.msg_id = json.optString("msg_id");
		if (json.has("msg_no"))
			msg.msg_no = json.optString("msg_no");
		// content_json keeps the raw content text, and js is the parsed object. If content is not
		// an object, an empty object stands in for it, so the optional fields are skipped and
		// content and type below take their defaults.
		JSONObject js = json.optJSONObject("content");
		if (js == null)
			js = new JSONObject();
		try {
			if (js.has("second")) {
				// If second is not an integer string, the catch stops reading all the optional
				// fields that follow.
				msg.durationTime = Integer.valueOf(js.optString("second"));
			}
			if (js.has("longitude")) {
				msg.longitude = js.optString("longitude");
			}
			if (js.has("latitude")) {
				msg.latitude = js.optString("latitude");
			}
			if (js.has("video")) {
				msg.video = js.optString("video");
			}
            if (js.has("name")) {
                msg.file_name = js.optString("name");
            }
            if (js.has("size")) {
                msg.file_size = js.optString("size");
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.content = js.optString("content");
		// type is stored as text, and a missing type gives "0".
		msg.category = js.optInt("type") + "";
		return msg;
	}

	public static ArrayList<QyxMsg> deserializeMsgs(JSONArray jsons) {
		ArrayList<QyxMsg> list = new ArrayList<QyxMsg>();
		for (int i = 0; i < jsons.length(); i++) {
			list.add(deserializeMsg(jsons.optJSONObject(i)));
		}
		return list;
	}
}
