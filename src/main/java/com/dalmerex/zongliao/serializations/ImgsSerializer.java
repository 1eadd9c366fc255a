/*
 * Reads image entries into Imgs objects, taking the small URL from key "s" and the large one from
 * "o"; missing keys give empty strings.
 */
package com.dalmerex.zongliao.serializations;

import com.dalmerex.zongliao.entities.Imgs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImgsSerializer {
    public static Imgs deserializeUser(JSONObject json){
        Imgs imgs=new Imgs();
        imgs.small_url = json.optString("s");
        imgs.big_url = json.optString("o");
        return imgs;
    }

    public static ArrayList<Imgs> deserializeUsers(JSONArray json){
        ArrayList<Imgs> Imgss = new ArrayList<Imgs>();
        for (int i = 0; i < json.length(); i++) {
        	JSONObject jsonObject = json.optJSONObject(i);
			// Non-object array elements are skipped rather than added as empty images.
			if(jsonObject !=null)
				Imgss.add(deserializeUser(jsonObject));
		}
        return Imgss;
    }
}
