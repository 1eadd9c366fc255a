/*
 * Integer codes that tell personal avatars apart from discussion-group avatars.
 */
package com.dalmerex.zongliao.images;

public class ModuleType {

	public static  int PERSONAL = 4;// 个人头像
	public static  int GROUP = 5;// 讨论组头像

}
