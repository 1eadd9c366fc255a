/*
 * Runs the system camera with an output file, then scales the picture and writes it back over that
 * same file before returning the path. onCreate starts the capture, onSaveInstanceState keeps the
 * path if the activity is recreated while the camera is open, and onActivityResult scales the
 * picture and sets the result. Failures during setup or processing go through cancel, which shows
 * a toast and returns RESULT_CANCELED. A cancel inside the camera returns RESULT_CANCELED without
 * a toast.
 */
package com.dalmerex.zongliao.activity.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.entities.Size;
import com.evmetro.control.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 拍照：调用相机拍一张照片，按传入的 size（ArrayList&lt;Size&gt;，取第一个）缩放后存为 JPEG，
 * 把文件路径放在 big_pic_filename 里返回。没有界面。
 */
public class TakePhotoActivity extends Activity {

	private static final int TAKE_PICTURE = 1;

	protected FileUtils fileUtils = new FileUtils("ZongLiaoIM");

	/** 相机写入的文件，缩放后的图片也写回这里 */
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 相机打开期间本页面被重建，照片仍写到原来的文件
			picPath = savedInstanceState.getString("pic_path");
			// The camera is already open for the saved file, so returning here avoids starting a
			// second capture.
			return;
		}
		try {
			File file = fileUtils.createImageFile();
			picPath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full picture to this file, so the data intent in
			// onActivityResult is never read.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (IOException e) {
			cancel();
		} catch (ActivityNotFoundException e) {
			cancel();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pic_path", picPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != TAKE_PICTURE)
			return;
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		@SuppressWarnings("unchecked")
		ArrayList<Size> sizes = (ArrayList<Size>) getIntent().getSerializableExtra("size");
		// With no size extra, both limits stay 0, which means no limit on either side.
		int width = 0, height = 0;
		if (sizes != null && sizes.size() > 0) {
			width = sizes.get(0).width;
			height = sizes.get(0).height;
		}
		// 按比例缩小到 width x height 以内（不放大），并按 EXIF 方向转正；0 表示该边不限
		Bitmap bitmap = fileUtils.getSmallBitmapByBigPercent(picPath, width, height);
		// Only the first Size is used. A null bitmap, or a null return from the save, counts as
		// failure. The save overwrites picPath as JPEG at quality 90.
		if (bitmap == null || fileUtils.compressPicAndSaveReturnBytes(bitmap, picPath, Bitmap.CompressFormat.JPEG, 90) == null) {
			cancel();
			return;
		}
		Intent result = new Intent();
		result.putExtra("big_pic_filename", picPath);
		setResult(RESULT_OK, result);
		finish();
	}

	private void cancel() {
		ZongLiaoApplication.showToast("拍照失败");
		setResult(RESULT_CANCELED);
		finish();
	}
}
