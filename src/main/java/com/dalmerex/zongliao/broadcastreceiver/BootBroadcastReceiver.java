/*
 * Whatever action the received intent carries, starts the push connection through the
 * PushServiceConn instance unless the application's logout flag is set.
 */
package com.dalmerex.zongliao.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.PushServiceConn;

public class BootBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!ZongLiaoApplication.getIsLogoutConfig())
		{
			PushServiceConn.getInstance(context).startConn();
		}
	}
}
