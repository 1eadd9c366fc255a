/*
 * Builds ZLUserEntity objects from user JSON. When the parsed user's cust_id equals
 * ZongLiaoApplication.getCustId(), it also pushes the auth value into the application and the
 * avatar into ZongLiaoApplication.config, so parsing the signed-in user's record updates that
 * shared state.
 */
package com.dalmerex.zongliao.serializations;

import android.common.Guid;
import android.text.TextUtils;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.entities.ZLUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FCUserSerializer {

	public static ZLUserEntity deserializeUser(JSONObject json){
		ZLUserEntity user=new ZLUserEntity();
		user.cust_id = json.optString("cust_id");
		user.cust_name = json.optString("cust_name");
		user.display_id = Guid.parse(json.optString("display_id"));
		// getCustId() is only called for records carrying auth, and there it must not return null.
		if(json.has("auth") && ZongLiaoApplication.getCustId().equals(user.cust_id)){
			ZongLiaoApplication.setAuth(json.optString("auth"));
		}
		user.video = json.optString("video");
		user.email = json.optString("email");
		user.sex = json.optInt("sex");
		user.my_address = json.optString("my_address");
		user.area = json.optString("area");
		user.signature = json.optString("signature");
		user.birthday = json.optString("birthday");
		user.place_of_origin = json.optString("place_of_origin");
		user.social_identity = json.optString("social_identity");
		// friend_status and the avatar are set only when their keys exist, leaving the entity's
		// default otherwise.
		if(json.has("friend_status")){
			user.friend_status = json.optInt("friend_status");
		}
		if(json.has("avatar_normal")){
			user.avatar_normal = json.optString("avatar_normal");
			if(!TextUtils.isEmpty(user.avatar_normal) && ZongLiaoApplication.getCustId().equals(user.cust_id)){
				ZongLiaoApplication.config.setUserAvatar(user.avatar_normal);
			}
		}
		// This runs after avatar_normal, so when both keys exist avatar_l4 wins, both in the
		// entity and in the saved avatar.
		if(json.has("avatar_l4")){
			user.avatar_normal = json.optString("avatar_l4");
			if(!TextUtils.isEmpty(user.avatar_normal) && ZongLiaoApplication.getCustId().equals(user.cust_id)){
				ZongLiaoApplication.config.setUserAvatar(user.avatar_normal);
			}
		}
		return user;
	}
    
    public static ArrayList<ZLUserEntity> deserializeUsers(JSONArray json){
        ArrayList<ZLUserEntity> users=new ArrayList<ZLUserEntity>();
        for (int i = 0; i < json.length(); i++) {
        	// Each element must be an object: optJSONObject returns null for anything else, and
        	// deserializeUser then fails on it.
        	ZLUserEntity user = deserializeUser(json.optJSONObject(i));
        	users.add(user);
		}
        
        return users;
    }
}
