package com.dalmerex.zongliao.entities;

import java.io.Serializable;

/**
 * A picture size in pixels, with a tag naming the variant ("" or "s" for the small one).
 * Passed in a Bundle to the camera screen, so it is Serializable.
 */
public class Size implements Serializable {
	private static final long serialVersionUID = 1L;

	public int width;
	public int height;
	public String tag;

	public Size(int width, int height, String tag) {
		this.width = width;
		this.height = height;
		this.tag = tag;
	}
}
