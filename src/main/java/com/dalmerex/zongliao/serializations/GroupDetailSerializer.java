/*
 * Parses group-chat participant JSON into GroupTalkParticipant objects and reads an array of
 * removed cust ids as longs.
 */
package com.dalmerex.zongliao.serializations;

import com.selrelio.model.GroupTalkParticipant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailSerializer {

	public static GroupTalkParticipant deserializeUser(JSONObject json) {
		GroupTalkParticipant  entity = new GroupTalkParticipant();
		entity.name = json.optString("cust_name");
		// cust_id must be numeric text: a missing key gives an empty string, and Long.valueOf
		// throws NumberFormatException, which nothing here catches.
		entity.cust_id = Long.valueOf(json.optString("cust_id"));
		entity.cust_class = json.optInt("cust_class");
		entity.school_name = json.optString("school_name");
		return entity;
	}

	public static ArrayList<GroupTalkParticipant> deserializeUsers(JSONArray json) {
		ArrayList<GroupTalkParticipant> entities = new ArrayList<GroupTalkParticipant>();
		for (int i = 0; i < json.length(); i++) {
			GroupTalkParticipant  entity = deserializeUser(json.optJSONObject(i));
			entities.add(entity);
		}
		return entities;
	}
	
	public static ArrayList<Long> deserializeAllChatCustDelete(JSONArray jsons){
		ArrayList<Long> delete_cust_id = new ArrayList<Long>();
        for (int i = 0; i < jsons.length(); i++) {
        	try{
        		// getLong accepts numbers or numeric strings; any other element is logged and
        		// skipped, so the list can be shorter than the array.
        		delete_cust_id.add(jsons.getLong(i));
        	} catch (JSONException e) {
    			e.printStackTrace();
    		}
        }
		return delete_cust_id;
	}


}
