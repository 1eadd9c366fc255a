/*
 * Shared string codes that callers choose between for small and large images.
 */
package com.dalmerex.zongliao.images;

public class ImageType {

	/** 小图 */
	public static String IAMGE_SMALL="l4";
	/** 大图 */
	public static String IAMGE_BIG = "o4";

}
