/*
 * Sends a request with type deleteDynamic under method eliteall.dynamic, carrying one post id; it
 * adds no result parsing of its own.
 */
package com.dalmerex.zongliao.activity.dynamic;

import com.dalmerex.zongliao.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 删除动态
 */
public class DelDynamicsInvokeItem extends BaseHttpInvokeItem {

  public DelDynamicsInvokeItem(int info_id) {
    HashMap<String, String> mRequestParams = new HashMap<String, String>();
    mRequestParams.put("type", "deleteDynamic");
    mRequestParams.put("method", "eliteall.dynamic");
    // An id of 42 is sent as "42".
    mRequestParams.put("info_id", String.valueOf(info_id));

    SetRequestParams(mRequestParams);

    RequestHttpInvokeItem(false);
  }

}
