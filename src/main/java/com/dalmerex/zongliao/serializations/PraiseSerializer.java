/*
 * Turns like-list JSON into Praise objects holding cust_id, cust_name and display_id, all as
 * strings that default to empty.
 */
package com.dalmerex.zongliao.serializations;

import com.dalmerex.zongliao.entities.Praise;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseSerializer {
    public static Praise deserializeUser(JSONObject json){
        Praise Praise=new Praise();
        Praise.cust_id = json.optString("cust_id");
        Praise.cust_name = json.optString("cust_name");
        Praise.display_id = json.optString("display_id");
        return Praise;
    }

    public static ArrayList<Praise> deserializeUsers(JSONArray json){
        ArrayList<Praise> Praises = new ArrayList<Praise>();
        for (int i = 0; i < json.length(); i++) {
        	JSONObject jsonObject = json.optJSONObject(i);
			// Elements that are not objects are skipped, so the list may be shorter than the
			// array.
			if(jsonObject !=null)
				Praises.add(deserializeUser(jsonObject));
		}
        return Praises;
    }
}
