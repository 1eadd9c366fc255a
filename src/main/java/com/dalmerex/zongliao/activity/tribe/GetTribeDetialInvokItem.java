/*
 * Requests the getTribeDetail record for one tribe id and parses the nested reply into
 * GetTribeDetialInvokItemResult. From data, DeserializeResult reads the join status, a tribe_info
 * block, the chat_index counters and four optional arrays: photos, members, activities and
 * audience. Each array element goes through its own des* helper. Several tribe_info values are
 * stored twice, once inside tribalInfoEntity and once as flat result fields. Malformed JSON is
 * caught and logged, and the result comes back with whatever was filled before the failure.
 */
package com.dalmerex.zongliao.activity.tribe;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.AudienceEntity;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTribeDetialInvokItem extends HttpInvokeItem {
	public GetTribeDetialInvokItemResult getOutput() {
		return (GetTribeDetialInvokItemResult) GetResultObject();
	}

	public GetTribeDetialInvokItem(String tribal_id) {
		// The id is concatenated without encoding; "15" ends the query with "tribe_id=15".
		String apiParms = "type=getTribeDetail&method=eliteall.tribe&tribe_id="
				+ tribal_id;
		String url = ZLConfiguration.getApiRootUrl() + apiParms;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String json) throws Exception {
		GetTribeDetialInvokItemResult result = new GetTribeDetialInvokItemResult();
		try {
			JSONObject obj = new JSONObject(json);
			result.code = obj.optInt("code");
			result.timeStamp = obj.optLong("timestamp");
			JSONObject msgObject = obj.optJSONObject("msg");
			ResultMessage message = new ResultMessage();
			// msg is required; a missing one throws a NullPointerException that is not a
			// JSONException, so it escapes this method.
			message.str = msgObject.optString("str");
			message.dialog = msgObject.optString("dialog");
			result.message = message;
			JSONObject dataObject = obj.optJSONObject("data");
			if (dataObject != null) {
				// When data exists, a missing join_identity key gives 0 and replaces the -1
				// default.
				result.join_identity=dataObject.optInt("join_identity");
				result.hasjoin=dataObject.optBoolean("hasjoin");
				result.avatar_QRCode=dataObject.optString("avatar_QRCode");
				JSONObject infoObject = dataObject.optJSONObject("tribe_info");
				if (infoObject != null) {
					// TRIBE
					result.tribalInfoEntity.logo_url=dataObject.optString("logo_url");
					result.tribalInfoEntity.tribe_id = infoObject
							.optString("tribe_id");
					result.tribalInfoEntity.cust_id = infoObject
							.optString("cust_id");
					result.tribalInfoEntity.chat_id = infoObject
							.optString("chat_id");
					result.tribalInfoEntity.tribe_logo_id = infoObject
							.optString("tribe_logo_id");
					result.tribalInfoEntity.tribe_type_id = infoObject
							.optString("tribe_type_id");
					result.tribalInfoEntity.tribe_name = infoObject
							.optString("tribe_name");
					result.tribalInfoEntity.introduce = infoObject
							.optString("introduce");
					result.tribalInfoEntity.vision = infoObject
							.optString("vision");
					result.tribalInfoEntity.chapter = infoObject
							.optString("chapter");
					result.tribalInfoEntity.guide = infoObject
							.optString("guide");
					result.tribalInfoEntity.tribe_type = infoObject
							.optString("tribe_type");
					result.tribalInfoEntity.tribe_renshu = infoObject
							.optString("tribe_renshu");
					result.tribalInfoEntity.add_time = infoObject
							.optString("add_time");
					result.tribalInfoEntity.last_change_time = infoObject
							.optString("last_change_time");
					// These flat copies repeat tribalInfoEntity's tribe_id, introduce, tribe_name
					// and tribe_type; tribe_name is stored under name.
					result.tribe_id = infoObject.optString("tribe_id");
					result.introduce = infoObject.optString("introduce");
					result.name = infoObject.optString("tribe_name");
					result.tribe_type = infoObject.optString("tribe_type");
				}
				// Unlike the tribe_info fields, this is set whether or not tribe_info exists, and
				// becomes "" when the key is missing.
				result.logo_url=dataObject.optString("logo_url");
				JSONObject statisticsObject = null;
				try {
					statisticsObject = dataObject.optJSONObject("chat_index");
				} catch (Exception e) {
				}
				// result.chat_id comes only from chat_index, while tribalInfoEntity.chat_id comes
				// from tribe_info, so the two can differ. Without chat_index, both counts stay 0
				// and chat_id stays null.
				if (statisticsObject != null) {
					result.cust_total_count = statisticsObject
							.optInt("cust_total_count");
					result.max_cust_count = statisticsObject
							.optInt("max_cust_count");
					result.chat_id=statisticsObject.optString("chat_id");
				}
				JSONArray photos = dataObject.optJSONArray("photos");
				// The size expression treats a missing or non-array key as length zero, so the
				// list stays empty instead of throwing; the next three loops follow the same
				// pattern. Each element must still be a JSON object, or the helper receives null
				// and throws.
				for (int i = 0, size = photos == null ? 0 : photos.length(); i < size; i++) {
					result.photos.add(desTribalPhoto(photos.optJSONObject(i)));
				}
				JSONArray memberArray = dataObject.optJSONArray("members");
				for (int i = 0, size = memberArray == null ? 0 : memberArray.length(); i < size; i++) {
					result.membersEntities.add(desTribalMembersEntity(memberArray.optJSONObject(i)));
				}
				JSONArray activityArray = dataObject.optJSONArray("activities");
				for (int i = 0, size = activityArray == null ? 0 : activityArray.length(); i < size; i++) {
					result.activityArrayList.add(desTribalActivityEntity(activityArray.optJSONObject(i)));
				}
				JSONArray audienceEntitiesArray = dataObject.optJSONArray("audience");
				for (int i = 0, size = audienceEntitiesArray == null ? 0 : audienceEntitiesArray.length(); i < size; i++) {
					result.audienceEntities.add(desAudienceEntity(audienceEntitiesArray.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private TribalPhotoEntity desTribalPhoto(JSONObject json) {
		TribalPhotoEntity photoEntity = new TribalPhotoEntity();
		// Every photo field uses optString, so a missing key becomes "" rather than null.
		photoEntity.photo_id = json.optString("photo_id");
		photoEntity.photo_name = json.optString("photo_name");
		photoEntity.url_b = json.optString("url_b");
		photoEntity.tribe_id = json.optString("tribe_id");
		return photoEntity;
	}

	private TribalMembersEntity desTribalMembersEntity(JSONObject json) {
		TribalMembersEntity membersEntity = new TribalMembersEntity();
		membersEntity.cust_id = json.optString("cust_id");
		membersEntity.cust_name = json.optString("cust_name");
		try{
			// rank is optional; without it rank_title keeps its default.
			JSONObject rankJsonObject = json.optJSONObject("rank");
			if (rankJsonObject != null) {
				membersEntity.rank_title=rankJsonObject.optString("rank_title");
			}
		}catch(Exception e){}
		return membersEntity;
	}
	private TribalActivityEntity desTribalActivityEntity(JSONObject json){
		TribalActivityEntity activityEntity=new TribalActivityEntity();
		activityEntity.activity_id=json.optString("activity_id");
		activityEntity.title=json.optString("title");
		// chat_id is read as an int here, so a missing or non-numeric value gives 0, while the
		// tribe fields above keep chat_id as a string.
		activityEntity.chat_id=json.optInt("chat_id");
		// pic_url_b is only assigned when the key exists; otherwise it keeps the default of
		// TribalActivityEntity.
		if(json.has("pic_url_b")){
			activityEntity.pic_url_b=json.optString("pic_url_b");
		}
		return activityEntity;
	}
	private AudienceEntity desAudienceEntity(JSONObject json){
		AudienceEntity audienceEntity=new AudienceEntity();
		audienceEntity.cust_id=json.optString("cust_id");
		audienceEntity.cust_name=json.optString("cust_name");
		audienceEntity.avatar_l4=json.optString("avatar_l4");

		return audienceEntity;
	}
	/**
	 * Fields are written only by DeserializeResult, and any it does not reach keep null, 0 or
	 * false, except join_identity.
	 */
	public class GetTribeDetialInvokItemResult {
		public int code;
		public long timeStamp;
		public ResultMessage message;
		/**
		 * -1 remains only when the reply has no data object or parsing stopped before it. Any
		 * parsed data block sets at least 0.
		 */
		public int join_identity=-1;
		public boolean hasjoin;
		public String avatar_QRCode;
		public String latitude;
		public String longitude;
		public String cust_id;
		public String name;
		public int display_type_id;
		public int organization_id;
		public int organization_type_id;
		public int name_is_empty;
		public String logo_url;
		public String tribe_id;
		public String introduce;
		public String chat_id;
		public String tribe_logo_id;
		public String tribe_type;
		public int cust_total_count;
		public int max_cust_count;
		public int chat_type_id;
		public int is_set_avatar;
		public String receive_cust_id;
		public String creator_cust_id;
		public String creation_date;
		public String extension;
		/**
		 * Created eagerly so it is never null; when tribe_info is absent, its fields simply stay
		 * at their defaults.
		 */
		public TribalInfoEntity tribalInfoEntity = new TribalInfoEntity();
		/**
		 * All four lists start empty, so a reply missing an array yields an empty list rather than
		 * null.
		 */
		public ArrayList<TribalPhotoEntity> photos = new ArrayList<TribalPhotoEntity>();
		public ArrayList<TribalMembersEntity> membersEntities = new ArrayList<TribalMembersEntity>();
		public ArrayList<TribalActivityEntity> activityArrayList=new ArrayList<TribalActivityEntity>();
		public ArrayList<AudienceEntity> audienceEntities=new ArrayList<AudienceEntity>();

		public GetTribeDetialInvokItemResult() {
		}
	}
}
