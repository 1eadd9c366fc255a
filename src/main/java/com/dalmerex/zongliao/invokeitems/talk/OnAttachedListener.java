/*
 * Receives an attachment upload's file details and whether the upload failed.
 */
package com.dalmerex.zongliao.invokeitems.talk;

import com.selrelio.chat.common.tran.bean.SendFileResult;

/**
 * 
 * @todo 附件回调
 *
 */
public interface OnAttachedListener {
	
	void onAttached(SendFileResult result, boolean isFailed);
}
