/*
 * Loads one page of nearby users from the given coordinates. The constructor puts longitude,
 * latitude and page into the query with a fixed page size of 12. DeserializeResult reads the
 * status fields and turns each data element into a RadarEntity through desRadarEntity, keeping
 * only entries with a non-zero id. getOutput casts the stored result back.
 */
package com.dalmerex.zongliao.invokeitems.radar;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.activity.radar.RadarEntity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取周边用户
 */
public class RadarFriendsInvokeItem extends HttpInvokeItem {
	
	public RadarFriendsInvokeItemResult getOutput(){
		return (RadarFriendsInvokeItemResult) GetResultObject();
	}
	
	public RadarFriendsInvokeItem(String longtitude,String latitude,String page){
		
		// Coordinates and page are passed as given; for a page of "2", the query ends in
		// &page=2&page_size=12.
		String part = "type=getNearbyCustomerList&method=eliteall.tribe" +
				"&longitude="+longtitude +
				"&latitude="+latitude +
				"&page="+page +
				"&page_size="+12; 
		
		String url = ZLConfiguration.getApiRootUrl()+part;
		
		SetUrl(url);
		
	}

	@Override
	protected Object DeserializeResult(String result) throws Exception {
		RadarFriendsInvokeItemResult back = new RadarFriendsInvokeItemResult(); 
		
		JSONObject json = new JSONObject(result);
		
		back.code = json.optInt("code");
		back.timeStamp = json.optLong("timestamp");
		
		JSONObject jsonMsg = json.optJSONObject("msg");
		
		ResultMessage resultMessage = new ResultMessage();
		resultMessage.str = jsonMsg.optString("str");
		resultMessage.dialog = jsonMsg.optString("dialog");
		back.message = resultMessage;
		
		JSONArray array = json.optJSONArray("data");
		if(array != null){
			int length = array.length();
			for(int i=0;i<length;i++){
				JSONObject tempJsonObject = array.optJSONObject(i);
				RadarEntity radarEntity = desRadarEntity(tempJsonObject);
				// An element without cust_info, or with a missing or non-numeric cust_id, gets id
				// 0 from optInt and is dropped, so the list can be shorter than the page size.
				if(radarEntity !=null &&radarEntity.getId() != 0){
					back.mArrayList.add(radarEntity);
				}
			}
		}
		return back;
	}

	/**
	 * Always returns an entity. Only the nested cust_info supplies id and name, and a missing
	 * cust_info leaves the entity as constructed.
	 */
	private RadarEntity desRadarEntity(JSONObject tempJsonObject) {
		RadarEntity radarEntity = new  RadarEntity();
		JSONObject cust_info =null;
		try{
			cust_info = tempJsonObject.optJSONObject("cust_info");
		}catch(Exception e){
		
		}		
		if(cust_info != null){
			radarEntity.setId(cust_info.optInt("cust_id"));
			radarEntity.setName(cust_info.optString("cust_name"));
		}
		return radarEntity;
	}
	
	public class RadarFriendsInvokeItemResult{
		public int code;
		public long timeStamp;
		public ResultMessage message;
		/**
		 * Initialised at declaration, so it is empty rather than null when data is absent.
		 */
		public ArrayList<RadarEntity> mArrayList = new ArrayList<RadarEntity>();
	};

}
