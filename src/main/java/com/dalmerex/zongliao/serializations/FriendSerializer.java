/*
 * Maps friend JSON into FriendEntity objects, one at a time or for a whole array.
 */
package com.dalmerex.zongliao.serializations;

import com.dalmerex.zongliao.entities.FriendEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSerializer {
public static FriendEntity DeserializeFriend(JSONObject json)
{
	FriendEntity friend = new FriendEntity();
	friend.custId = json.optString("cust_id");
	friend.displayId = json.optString("display_id");
	friend.custName = json.optString("cust_name");
	friend.schoolName = json.optString("school_name");
	friend.schoolID = json.optInt("school_id");
	friend.avatar = json.optString("avatar");
	friend.organizationTypeId = json.optInt("organization_type_id");
	// start_year is read as a number and turned into text, so a missing year becomes "0".
	friend.startYear = json.optInt("start_year") + "";
	friend.className = json.optString("class_name");
	friend.custNameEn = json.optString("cust_name_en");
	// company_name and cust_class are set only when present; otherwise the entity keeps its
	// defaults.
	if (json.has("company_name"))
		friend.companyName = json.optString("company_name");
	if (json.has("cust_class"))
		friend.cust_class = json.optInt("cust_class");
	return friend;
}

public static ArrayList<FriendEntity> DeserializeFriends(JSONArray json)
{
	ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
	for (int i = 0; i < json.length(); i++) {
		// Elements must be objects; a null from optJSONObject fails inside DeserializeFriend.
		FriendEntity friend = DeserializeFriend(json.optJSONObject(i));
		friends.add(friend);
	}
	return friends;
}
}
