/*
 * Fetches one notice of a group chat by chat id and notice id. Both ids are concatenated straight
 * into the query after the API root. The JSON reply becomes a NoticeDetailInvokeItemResult whose
 * entity is filled from the data object, and getOutput returns it by cast.
 */
package com.dalmerex.zongliao.invokeitems.tribal;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.NoticeEntity;
import com.dalmerex.zongliao.entities.ResultMessage;

import org.json.JSONObject;

public class NoticeDetailInvokeItem extends HttpInvokeItem{

	public NoticeDetailInvokeItem(String chat_id,String id) {
		String urlFormat = "type=getNoticeDetail&method=eliteall.chat&chat_id="+ chat_id +"&notice_id="+ id ;
		String url = ZLConfiguration.getApiRootUrl() + urlFormat;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		
		NoticeDetailInvokeItemResult result = new NoticeDetailInvokeItemResult();
		
		JSONObject json = new JSONObject(responseBody);
		
		// 结果code
		result.code = json.optInt("code");
		// 时间戳
		result.timeStamp = json.optLong("timestamp");
		
		JSONObject msgJson = json.optJSONObject("msg");
		ResultMessage message = new ResultMessage();
		message.str = msgJson.optString("str");
		message.dialog = msgJson.optString("dialog");
		result.message = message;
		
		JSONObject data = json.optJSONObject("data");
		// When data is absent, the entity stays the fresh NoticeEntity created with the result, so
		// it is never null.
		if (null != data) {
			
			// 公告id
			result.entity.notice_id = data.optString("notice_id");
			// 活动id
			result.entity.activity_id = data.optInt("activity_id");
			// 标题
			result.entity.title = data.optString("notice_title");
			// 公告信息
			result.entity.content_info = data.optString("notice_info");
			// 内容
			result.entity.content = data.optString("content");
			// 发布人
			result.entity.authName = data.optString("cust_name");
			// 发布时间
			result.entity.date = data.optString("notice_time");
			
		}
		
		return result;
	}

	
	public NoticeDetailInvokeItemResult getOutput() {
		return (NoticeDetailInvokeItemResult) this.GetResultObject();
	}
	
	public class NoticeDetailInvokeItemResult {
		
		public int code;
		
		public ResultMessage message;
		
		public long timeStamp;
		
		public NoticeEntity entity = new NoticeEntity();
	}
}
