/*
 * Groups the photos of one folder under a name and a cover id, and derives the count from the
 * list's size.
 */
package com.evmetro.control.choosemorepic;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（图片所在的目录）：名字、图片个数、封面图片的 id、图片列表。
 */
public class PhotoAibum {

	private String name;
	/** 封面（第一张）图片在 MediaStore 中的 id */
	private int bitmap;
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public PhotoAibum(String name, int bitmap) {
		this.name = name;
		this.bitmap = bitmap;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return bitList.size();
	}

	public int getBitmap() {
		return bitmap;
	}

	/**
	 * Returns the live list rather than a copy, so adding to it changes getCount().
	 */
	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
