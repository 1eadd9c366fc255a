/*
 * Carries a width and a height in pixels as public mutable fields. The third constructor argument
 * is accepted and discarded.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

/**
 * A picture size in pixels, passed in a Bundle to the camera screen, so it is Serializable. The
 * callers also name the variant ("" or "s" for the small one); nothing reads that name.
 */
public class Size implements Serializable {
	/**
	 * Fixed at 1 so that instances written to a Bundle read back as the same class version.
	 */
	private static final long serialVersionUID = 1L;

	public int width;
	public int height;

	public Size(int width, int height, String tag) {
		this.width = width;
		this.height = height;
	}
}
