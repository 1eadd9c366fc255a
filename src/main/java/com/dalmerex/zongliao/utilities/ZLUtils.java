/*
 * Builds an avatar image URL. It zero-pads an id, splits it into three path segments, and fills
 * the ZLConfiguration avatar pattern through UrlUtility.format.
 */
package com.dalmerex.zongliao.utilities;

import android.common.UrlUtility;

import com.dalmerex.zongliao.configuration.ZLConfiguration;

public class ZLUtils {

	/**
	 * Fills the avatar pattern of ZLConfiguration.getAvatarUrl(),
	 * ".../{0}/{1}/{2}/{3}/{4}.jpg?{5}": {0} is the module (ModuleType), {1}/{2}/{3} are the id
	 * left-padded with zeros to at least nine digits and cut into three directories (the last two
	 * of three digits each), {4} is the image type (ImageType, "l4" small / "o4" big) and {5} the
	 * extra query text (a version, or ""). Example: module 4, id "10001", "l4", "" gives
	 * ".../4/000/010/001/l4.jpg?".
	 */
	public static String getAvatarUrl(int moduleType, String id, String imageType, String extra) {
		String padded = id == null ? "" : id;
		while (padded.length() < 9) {
			padded = "0" + padded;
		}
		// Ids longer than nine digits put the extra digits in the first segment: "1234567890"
		// gives "1234", "567", "890". A null or empty id becomes "000000000", which gives "000",
		// "000", "000".
		int len = padded.length();
		return UrlUtility.format(ZLConfiguration.getAvatarUrl(), moduleType, padded.substring(0, len - 6),
				padded.substring(len - 6, len - 3), padded.substring(len - 3),
				imageType == null ? "" : imageType, extra == null ? "" : extra);
	}
}
