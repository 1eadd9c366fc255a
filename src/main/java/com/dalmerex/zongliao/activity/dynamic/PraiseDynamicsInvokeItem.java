/*
 * Sends a likeFeedByDynamic request under method eliteall.dynamic for one post id, relying on the
 * base class for any result handling.
 */
package com.dalmerex.zongliao.activity.dynamic;

import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 赞动态
 */
public class PraiseDynamicsInvokeItem extends BaseHttpInvokeItem {

  public PraiseDynamicsInvokeItem(int info_id) {
    HashMap<String, String> mRequestParams = new HashMap<String, String>();
    mRequestParams.put("type", "likeFeedByDynamic");
    mRequestParams.put("method", "eliteall.dynamic");
    mRequestParams.put("info_id", String.valueOf(info_id));

    SetRequestParams(mRequestParams);

    // Passes false here, as both delete calls do.
    RequestHttpInvokeItem(false);
  }

}
