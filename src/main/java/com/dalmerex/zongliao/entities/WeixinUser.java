/*
 * Plain user profile holder: openid, unionid, nickname, an int sex, language, location strings and
 * headimgurl.
 */
package com.dalmerex.zongliao.entities;

public class WeixinUser {
	public String openid;
	public String nickname;
	public int sex;
	public String language;
	public String city;
	public String province;
	public String country;
	public String headimgurl;
	public String unionid;
}
