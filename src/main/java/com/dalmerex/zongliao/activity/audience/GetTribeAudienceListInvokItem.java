/*
 * Describes one request for a page of a tribe's audience and turns the JSON reply into a
 * GetTribeAudienceListInvokItemResult. The constructor sets the URL from the tribe id and page,
 * and DeserializeResult fills the code, timestamp, message and a list of RadarEntity from the
 * body. getOutput casts the stored result object back to that type for the caller.
 */
package com.dalmerex.zongliao.activity.audience;

import com.aswife.net.HttpInvokeItem;
import com.dalmerex.zongliao.activity.radar.RadarEntity;
import com.dalmerex.zongliao.configuration.ZLConfiguration;
import com.dalmerex.zongliao.entities.ResultMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTribeAudienceListInvokItem extends HttpInvokeItem {

  @Override
  protected Object DeserializeResult(String responseBody) throws Exception {
    GetTribeAudienceListInvokItemResult result=new GetTribeAudienceListInvokItemResult();
    try {
      JSONObject jo=new JSONObject(responseBody);
      // optInt gives 0 for a missing key, so a reply without a code never reads as the 2000
      // success value.
      result.code=jo.optInt("code");
      result.timeStamp=jo.optLong("timestamp");
      JSONObject msg=jo.optJSONObject("msg");
      ResultMessage message=new ResultMessage();
      message.str=msg.optString("str");
      message.dialog=msg.optString("dialog");
      result.message=message;
      JSONArray data=jo.optJSONArray("data");
      // Without a data array the list stays empty rather than null, which sends the activity into
      // its empty-page branch.
      if (data!=null) {
        for (int i = 0, size=data.length(); i < size; i++) {
          result.arrayList.add(desTribalEntity(data.optJSONObject(i)));
        }
      }
      return result;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }
  private RadarEntity desTribalEntity(JSONObject data){
	  RadarEntity radar=new RadarEntity();
	  // Only cust_id and cust_name are read; when they are missing, optLong gives 0 and optString
	  // gives an empty string.
	  radar.setId(data.optLong("cust_id"));
	  radar.setName(data.optString("cust_name"));
	  return radar;
  }
  public GetTribeAudienceListInvokItem(String tribe_id,String page) {
    // Both values are concatenated into the query as they are, without URL encoding.
    String parameter="type=getTribeAudienceList&method=eliteall.tribe&tribe_id="+tribe_id+"&page="+page;
    String url=ZLConfiguration.getApiRootUrl()+parameter;
    SetUrl(url);
  }

  public GetTribeAudienceListInvokItemResult getOutput() {
    return (GetTribeAudienceListInvokItemResult) GetResultObject();
  }
  public class GetTribeAudienceListInvokItemResult {
    public int code;//2000 成功else 失败
    public ResultMessage message;
    public ArrayList<RadarEntity> arrayList=new ArrayList<RadarEntity>();
    public long timeStamp;//时间戳
  }
}
