/*
 * Holds the fields of an access token reply; errcode starts at -1.
 */
package com.dalmerex.zongliao.entities;

public class AccessToken {

	public String access_token;
	public int expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	
	public int errcode = -1;
}
