/*
 * Converts a point between the BD-09 and GCJ-02 datums in polar form. The point is shifted, its
 * radius and angle are nudged by small sine and cosine terms of the coordinates scaled by X_PI,
 * and then it is turned back into latitude and longitude. The two methods share only X_PI and keep
 * no state.
 */
package com.dalmerex.zongliao.utilities;

/**
 * Conversions between Baidu coordinates (BD-09) and Gaode/Google China coordinates (GCJ-02).
 * Both take and return {latitude, longitude} in degrees.
 */
public class BMapUtil {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** BD-09 to GCJ-02. */
	public static double[] baiduToGaode(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		// The sine of the angle gives latitude because y carried latitude, so the array comes back
		// as {lat, lon}.
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	/** GCJ-02 to BD-09. */
	public static double[] gaodeToBaidu(double gg_lat, double gg_lon) {
		double x = gg_lon;
		double y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}
}
