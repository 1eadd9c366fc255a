/*
 * One selectable photo whose only changing state is the select flag. It is Serializable, so lists
 * of them can go into an Intent or Bundle.
 */
package com.evmetro.control.choosemorepic;

import java.io.Serializable;

/**
 * 相册里的一张图片：MediaStore 中的 id、文件路径、是否选中。
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int photoID;
	private String path;
	private boolean select;

	public PhotoItem(int photoID, String path) {
		this.photoID = photoID;
		this.path = path;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
