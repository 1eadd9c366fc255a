/*
 * Sends a deleteReply request under method eliteall.reply for one reply, taking the id as a long
 * rather than an int.
 */
package com.dalmerex.zongliao.activity.dynamic;

import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 删除回复
 */
public class DelReplyInvokeItem extends BaseHttpInvokeItem {

  public DelReplyInvokeItem(long reply_id) {
    HashMap<String, String> mRequestParams = new HashMap<String, String>();
    mRequestParams.put("type", "deleteReply");
    mRequestParams.put("method", "eliteall.reply");
    // String.valueOf keeps the full long, so 3000000000 is sent unchanged.
    mRequestParams.put("reply_id", String.valueOf(reply_id));

    SetRequestParams(mRequestParams);

    RequestHttpInvokeItem(false);
  }

}
