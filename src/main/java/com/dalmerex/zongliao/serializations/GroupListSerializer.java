/*
 * Converts group-chat JSON into GroupTalk objects, marking each as administered when the current
 * user created it.
 */
package com.dalmerex.zongliao.serializations;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.selrelio.model.GroupTalk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListSerializer {

	public static GroupTalk deserializeUser(JSONObject json) {
		GroupTalk groups =new GroupTalk();
		groups.has_count = json.optInt("cust_total_count");
		groups.name = json.optString("name");
		groups.group_id = json.optLong("chat_id");
		groups.org_id = json.optInt("organization_id");
		
		// creator_cust_id is read as an int and turned into text to compare with the current id;
		// e.g. 42 against "42" gives is_admin 1, and a missing creator compares as "0".
		if(ZongLiaoApplication.getCustId().equals(json.optInt("creator_cust_id") + ""))
		{
			groups.is_admin = 1;
		}
		else
		{
			groups.is_admin = 0;
		}
		groups.max_count = json.optInt("max_cust_count");
		return groups;
	}

	public static ArrayList<GroupTalk> deserializeUsers(JSONArray jsons) {
        ArrayList<GroupTalk> arrayList = new ArrayList<GroupTalk>();
        for (int i = 0; i < jsons.length(); i++) {
			arrayList.add(deserializeUser(jsons.optJSONObject(i)));
		}
        return arrayList;
    }


}
