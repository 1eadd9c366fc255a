/*
 * Turns feed-item JSON into DynamicEntity objects, including each item's image list, small-image
 * size and like and reply lists, which ImgsSerializer, PraiseSerializer and ReplySerializer parse.
 * deserializeUsers walks an array and keeps only entries that carry both a cust_id and an info_id.
 */
package com.dalmerex.zongliao.serializations;

import android.text.TextUtils;

import com.dalmerex.zongliao.activity.dynamic.DynamicEntity;
import com.dalmerex.zongliao.entities.Size;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicSerializer {
	public static DynamicEntity deserializeUser(JSONObject json){
		DynamicEntity dynamic =new DynamicEntity();
		dynamic.cust_id = json.optString("cust_id");
		dynamic.cust_name = json.optString("cust_name");
		dynamic.info_id = json.optString("info_id");
		// module_id is the only numeric field; the counts below stay strings, empty when missing.
		dynamic.module_id = json.optInt("module_id", 0);
		dynamic.content = json.optString("content");
		dynamic.is_like = json.optString("is_like");
		dynamic.creation_date = json.optString("creation_date");
		dynamic.target_id = json.optString("target_id");
		dynamic.target_module_name = json.optString("target_module_name");
		dynamic.target_name = json.optString("target_name");
		dynamic.start_date = json.optString("start_date");
		dynamic.file_count = json.optString("file_count");
		dynamic.like_count = json.optString("like_count");
		dynamic.reply_count = json.optString("reply_count");
		// Nested lists are set only when the key holds an array; otherwise the entity keeps its
		// own default for them.
		JSONArray imgArray = json.optJSONArray("file");
		if(imgArray !=null){
			dynamic.file = ImgsSerializer.deserializeUsers(imgArray);
		}
		JSONObject jsonObject = json.optJSONObject("file_size");
		if(jsonObject!=null){
			// Only the size under key "s" is read; width and height become 0 if missing, and the
			// Size is tagged "s".
			JSONObject fileSizeJsonObject = jsonObject.optJSONObject("s");
			if(fileSizeJsonObject!=null){
				dynamic.small_file_size = new Size(fileSizeJsonObject.optInt("width"), fileSizeJsonObject.optInt("height"), "s");
			}
		}
		JSONArray likeArray=json.optJSONArray("like_list");
		if(likeArray !=null){
			dynamic.like_list = PraiseSerializer.deserializeUsers(likeArray);
		}
		JSONArray replyArray=json.optJSONArray("reply_list");
		if(replyArray !=null){
			dynamic.reply_list = ReplySerializer.deserializeUsers(replyArray);
		}
        return dynamic;
    }

    public static ArrayList<DynamicEntity> deserializeUsers(JSONArray json){
        ArrayList<DynamicEntity> Dynamics = new ArrayList<DynamicEntity>();
        for (int i = 0; i < json.length(); i++) {
        	JSONObject jsonObject = json.optJSONObject(i);
			// An entry is dropped when it is not an object or either id is empty, e.g.
			// {"cust_id":"7"} with no info_id is skipped.
			if(jsonObject !=null && !TextUtils.isEmpty(deserializeUser(jsonObject).cust_id) && !TextUtils.isEmpty(deserializeUser(jsonObject).info_id))
				Dynamics.add(deserializeUser(jsonObject));
		}
        return Dynamics;
    }
}
