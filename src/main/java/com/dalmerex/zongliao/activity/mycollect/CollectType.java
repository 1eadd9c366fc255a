/*
 * Integer codes naming text, image and webpage collected items.
 */
package com.dalmerex.zongliao.activity.mycollect;

/**
 * 收藏信息类型
 * 
 */
public class CollectType {

	public static final int TEXT = 1;

	public static final int IMAGE = 2;

	public static final int WEBPAGE = 3;
}
