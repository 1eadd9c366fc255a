/*
 * Holds the signed-in account's push-session values (login auth, customer id, display id, previous
 * customer id, token and a logout flag) in one process-wide object reached through getInstance().
 * Callers set and read these values through plain accessors.
 */
package com.dalmerex.zongliao.configuration;

import android.util.Log;

public class PushServiceShareData
{
	private static volatile PushServiceShareData instance;
	private String login_auth;
	public String cust_id;
	public String display_id;
	public String old_cust_id;
	public String token;
	public boolean is_logout;
	
	public PushServiceShareData()
	{
		login_auth = "";
		// A new object starts logged out with an empty auth string, so readers see "" rather than
		// null until setLoginAuth is called.
		is_logout = true;
	}
	/**
	 * Double-checked locking: the volatile field lets the unlocked first check see a fully built
	 * object, and the second check inside the lock stops two threads from each creating one.
	 */
	public static PushServiceShareData getInstance()
	{
		if(instance==null)
		{
			synchronized (PushServiceShareData.class)
			{
				if(instance==null)
				{
					instance = new PushServiceShareData();
				}
			}
		}
		return instance;
	}
	
	public void setIsLogout(boolean is_logout)
	{
		this.is_logout = is_logout;
	}
	public boolean getIsLogout()
	{
		return is_logout;
	}
	public void setLoginAuth(String login_auth)
	{
		// The log shows only whether the value is null, printing *** in place of any real auth
		// string.
		Log.e("设置","-->"+(login_auth==null?"null":"***"));
		this.login_auth = login_auth;
	}
	
	public String getLoginAuth()
	{
		return login_auth;
	}
	
	public void setOldCustId(String old_cust_id)
	{
		this.old_cust_id = old_cust_id;
	}
	public String getOldCustId()
	{
		return old_cust_id;
	}
	
	public void setCustId(String cust_id)
	{
		this.cust_id = cust_id;
	}
	public String getCustId()
	{
		return cust_id;
	}
	public void setDisplayId(String display_id)
	{
		this.display_id = display_id;
	}
	public String getDisplayId()
	{
		return display_id;
	}
	
	public void setToken(String token)
	{
		this.token = token;
	}
	public String getToken()
	{
		return token;
	}
	
}
