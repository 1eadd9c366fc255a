/*
 * Defines the request that lists an album's photos and turns its JSON reply into date groups of
 * photo entries. The constructor sets the URL, DeserializeResult parses the reply text, and
 * getOutput casts the base class's result object to the result type declared here.
 */
package com.dalmerex.zongliao.activity.album;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.AlbumEntity;
import com.dalmerex.zongliao.entities.MovementAlbumEntity;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAlbumPicListInvokItem extends HttpInvokeItem {
	/**
	 * Parsed reply. AlbumActivity treats code 2000 as success, and albumEntities holds one entry
	 * per date group, staying empty when "data" is absent.
	 */
	public class GetMovementAlbumPicListInvokItemResult {

		public int code;
		public ResultMessage message;
		public long timeStamp;

		public ArrayList<MovementAlbumEntity> albumEntities = new ArrayList<MovementAlbumEntity>();

	}

	public GetMovementAlbumPicListInvokItemResult getOutput() {
		return (GetMovementAlbumPicListInvokItemResult) super
				.GetResultObject();
	}

	public GetAlbumPicListInvokItem(int type,String parent_id,String tribe_id) {
		String pattern = "";
		// type 1 queries by parent_id as an activity; any other type queries the tribe by tribe_id
		// and ignores parent_id.
		if(type == 1){
			pattern = "type=getAlbumPicList&method=eliteall.activity&activity_id="+parent_id;
		}else{
			pattern = "type=getTribePhotoList&method=eliteall.tribe&tribe_id="+tribe_id;
		}
		String url = ZLConfiguration.getApiRootUrl() + pattern;
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String text) throws Exception {
		GetMovementAlbumPicListInvokItemResult result = new GetMovementAlbumPicListInvokItemResult();
		JSONObject json = null;
		// A JSONException is printed and the partly filled result is still returned. For text that
		// is not JSON at all, the caller receives code 0 and no groups instead of an exception.
		try {
			json = new JSONObject(text);
			result.code = json.optInt("code");
			result.timeStamp = json.optLong("timestamp");
			JSONObject msgJson = json.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			message.str = msgJson.optString("str");
			message.dialog = msgJson.optString("dialog");
			result.message = message;
			//List获取
			JSONArray dataJson = json.optJSONArray("data");
			if(dataJson!=null){
				// Each element is one date group: its "date" becomes publishDate and its own
				// "data" array holds that day's photos.
				for(int i=0,length=dataJson.length();i<length;i++){
					JSONObject data = dataJson.optJSONObject(i);
					MovementAlbumEntity albumEntity = new MovementAlbumEntity();
					albumEntity.publishDate = data.optString("date");
					JSONArray dataArray = data.optJSONArray("data");
					for(int k=0,len2=dataArray.length();k<len2;k++){
						JSONObject dataObject = dataArray.optJSONObject(k);
						AlbumEntity entity = deserializeAlbum(dataObject);
						albumEntity.albumEntities.add(entity);
					}
					result.albumEntities.add(albumEntity);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private AlbumEntity deserializeAlbum(JSONObject jsonObject) {
		AlbumEntity albumEntity = new AlbumEntity();
		albumEntity.activity_id = jsonObject.optString("activity_id");
		// The photo URL is taken from the "url_o" field.
		albumEntity.url = jsonObject.optString("url_o");
		albumEntity.cust_id = jsonObject.optString("cust_id");
		albumEntity.id = jsonObject.optInt("id");
		return albumEntity;
	}

}
