/*
 * Posts a text reply to a post and parses the answer into a result holding the new reply id and
 * the replied-to customer. Unlike the other calls here, it passes true to RequestHttpInvokeItem.
 * The body is read in layers as in the background call: top level, then msg, then data.
 */
package com.dalmerex.zongliao.activity.dynamic;

import com.dalmerex.zongliao.entities.HttpInvokeResult;
import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复动态
 */
public class ReplyDynamicsInvokeItem extends BaseHttpInvokeItem {

  public ReplyDynamicsInvokeItem(int source_cust_id, int info_id, String content) {
    HashMap<String, String> mRequestParams = new HashMap<String, String>();
    mRequestParams.put("type", "replyFeedByDynamic");
    mRequestParams.put("method", "eliteall.dynamic");
    mRequestParams.put("info_id", String.valueOf(info_id));
    // content goes in as given; a null string becomes a null map value.
    mRequestParams.put("content", content);
    mRequestParams.put("source_cust_id", String.valueOf(source_cust_id));

    SetRequestParams(mRequestParams);

    RequestHttpInvokeItem(true);
  }

  @Override
  protected Object DeserializeResult(String responseBody) {
    ReplyDynamicsResult result = new ReplyDynamicsResult();
    JSONObject json = null;
    try {
      json = new JSONObject(responseBody);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (json == null) {
      result = null;
    } else {
      result.code = json.optInt("code");
      result.timeStamp = json.optLong("timestamp");
      JSONObject msgJson = json.optJSONObject("msg");
      if (msgJson == null) {
        result = null;
      } else {
        result.str = msgJson.optString("str");
        result.dialog = msgJson.optString("dialog");
        // Only code 2000 fills the reply fields; any other code returns a result with code and
        // message but null strings and source_cust_id 0.
        if (result.code == 2000) {
          JSONObject jo = null;
          try {
            jo = json.getJSONObject("data");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (jo != null) {
            // optInt gives 0 when reply_id is missing or unparsable, so the id then reads "0";
            // adding "" turns the int into text.
            result.reply_id = jo.optInt("reply_id") + "";
            result.source_cust_id = jo.optInt("source_cust_id");
            result.source_cust_name = jo.optString("source_cust_name");
            result.cust_id = jo.optString("cust_id");
          }
        }
      }
    }
    return result;
  }

  @Override
  public ReplyDynamicsResult getOutput() {
    return (ReplyDynamicsResult) GetResultObject();
  }

  public class ReplyDynamicsResult extends HttpInvokeResult {
    public String reply_id;
    public String cust_id;
    public int source_cust_id;
    public String source_cust_name;
  }

}
