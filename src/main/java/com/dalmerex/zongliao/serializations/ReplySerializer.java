/*
 * Turns a JSON array of reply objects into a list of Reply entities. deserializeUsers walks the
 * array in order and passes each object entry to deserializeUser, which copies the twelve fields
 * by key into a new Reply. The only state is the list being filled, and it holds no nulls.
 */
package com.dalmerex.zongliao.serializations;

import com.dalmerex.zongliao.entities.Reply;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplySerializer {
	/**
	 * Each field is read under its own name; missing text fields become empty strings and
	 * missing numbers 0.
	 */
	private static Reply deserializeUser(JSONObject json) {
		Reply reply = new Reply();
		reply.cust_id = json.optString("cust_id");
		reply.cust_name = json.optString("cust_name");
		reply.display_id = json.optString("display_id");
		// source_cust_id is read as an int, unlike cust_id, so a non-numeric value there becomes
		// 0.
		reply.source_cust_id = json.optInt("source_cust_id");
		reply.source_cust_name = json.optString("source_cust_name");
		reply.source_display_id = json.optString("source_display_id");
		reply.file_path = json.optString("file_path");
		reply.audioTime = json.optInt("audioTime");
		reply.type_id = json.optInt("type_id");
		reply.reply_id = json.optString("reply_id");
		reply.creation_date = json.optString("creation_date");
		reply.reply_content = json.optString("reply_content");
		return reply;
	}

	/**
	 * Non-object entries are skipped.
	 */
	public static ArrayList<Reply> deserializeUsers(JSONArray json) {
		ArrayList<Reply> replies = new ArrayList<Reply>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonObject = json.optJSONObject(i);
			if (jsonObject != null)
				replies.add(deserializeUser(jsonObject));
		}
		// An empty array gives an empty list, never null.
		return replies;
	}
}
