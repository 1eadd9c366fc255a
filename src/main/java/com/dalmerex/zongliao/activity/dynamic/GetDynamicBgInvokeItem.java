/*
 * Fetches the background picture setting and parses the JSON answer into a GetDynamicBgResult with
 * code, timestamp, message strings and image url. The constructor fills the type and method
 * parameters and calls RequestHttpInvokeItem; getOutput casts GetResultObject to the result type.
 */
package com.dalmerex.zongliao.activity.dynamic;

import com.dalmerex.zongliao.entities.HttpInvokeResult;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取宗亲圈背景接口
 */
public class GetDynamicBgInvokeItem extends BaseHttpInvokeItem {

  @Override
  protected Object DeserializeResult(String responseBody) {
    GetDynamicBgResult result = new GetDynamicBgResult();
    JSONObject json = null;
    try {
      json = new JSONObject(responseBody);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Bad JSON only prints a stack trace and leaves json null, so null is returned.
    if (json == null) {
      result = null;
    } else {
      result.code = json.optInt("code");
      result.timeStamp = json.optLong("timestamp");
      JSONObject msgJson = json.optJSONObject("msg");
      // A missing msg object also gives null, discarding the code and timestamp already read.
      if (msgJson == null) {
        result = null;
      } else {
        result.str = msgJson.optString("str");
        result.dialog = msgJson.optString("dialog");
        JSONObject jo = null;
        try {
          // If data is absent or not an object, the exception is caught and imageurl stays null
          // while the result is kept.
          jo = json.getJSONObject("data");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (jo != null) {
          result.imageurl = jo.optString("url");
        }
      }
    }
    return result;
  }

  public GetDynamicBgInvokeItem() {
    HashMap<String, String> mRequestParams = new HashMap<String, String>();
    mRequestParams.put("type", "getFriendDynamicBgPic");
    mRequestParams.put("method", "eliteall.friend");

    SetRequestParams(mRequestParams);

    RequestHttpInvokeItem(false);
  }

  @Override
  public GetDynamicBgResult getOutput() {
    return (GetDynamicBgResult) GetResultObject();
  }

  public class GetDynamicBgResult extends HttpInvokeResult {
    public String imageurl;
  }

}
