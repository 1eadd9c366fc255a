/*
 * Tracks the current page and the open chat id in static fields. The accessors work through a
 * lazily created singleton, but every instance reads and writes the same statics.
 */
package com.dalmerex.zongliao.configuration;

import com.dalmerex.zongliao.ZongLiaoApplication;

public class ShareData
{
	private static volatile ShareData instance;
	public static boolean IS_TAB_PAGE = false;
	public static ZongLiaoApplication.PAGE CUR_PAGE;
	public static String CUR_CHAT_ID;
	public ShareData()
	{
	}
	public static ShareData getInstance()
	{
		if(instance==null)
		{
			synchronized (ShareData.class)
			{
				if(instance==null)
				{
					instance =new ShareData();
				}
			}
		}
		return instance;
	}
	public void setChatId(String chat_id)
	{
		CUR_CHAT_ID = chat_id;
	}
	public String getChatId()
	{
		return CUR_CHAT_ID;
	}
	public void setCurPage(ZongLiaoApplication.PAGE page)
	{
		CUR_PAGE = page;
	}
	public ZongLiaoApplication.PAGE getCurPage()
	{
		return CUR_PAGE;
	}
}
