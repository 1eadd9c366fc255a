/*
 * One cell of the picture grid: a thumbnail filling a FrameLayout, with a non-interactive CheckBox
 * on top that shows the selection. The owner sets the bitmap and the checked state; the cell
 * itself never changes them.
 */
package com.dalmerex.zongliao.choosemorepic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 图片选择网格里的一格：方形缩略图，右上角的勾表示已选中。
 */
public class PhotoGridItem extends FrameLayout {

	private ImageView imageView;
	private CheckBox checkBox;

	public PhotoGridItem(Context context) {
		super(context);
		imageView = new ImageView(context);
		// CENTER_CROP fills the square cell and cuts off the overflow, so thumbnails are not
		// letterboxed.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		checkBox = new CheckBox(context);
		// 点击由网格处理
		checkBox.setClickable(false);
		// The CheckBox must not take focus either. Otherwise the item click in the surrounding
		// AdapterView would not fire.
		checkBox.setFocusable(false);
		addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void SetBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高与宽相同
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
