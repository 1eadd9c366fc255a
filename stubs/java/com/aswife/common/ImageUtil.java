// Stand-in for the outside com.aswife library (not available): reads a picture file scaled down
// to fit a box, keeping its proportions.
package com.aswife.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
	/** The picture at path, no larger than maxWidth x maxHeight; null when it cannot be read. */
	public static Bitmap CompressImage(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
		float scale = Math.min((float) maxWidth / opts.outWidth, (float) maxHeight / opts.outHeight);
		int sample = 1;
		while (sample * 2 * scale <= 1) sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) return null;
		scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1) return bitmap;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) bitmap.recycle();
		return scaled;
	}

	/** As CompressImage(path, maxWidth, maxHeight), then passed through JPEG at the given quality (0-100). */
	public static Bitmap CompressImage(String path, int quality, int maxWidth, int maxHeight) {
		Bitmap bitmap = CompressImage(path, maxWidth, maxHeight);
		if (bitmap == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] jpeg = out.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (result == null) return bitmap;
		bitmap.recycle();
		return result;
	}

	/** Same as CompressImage(path, quality, maxWidth, maxHeight): the proportions are kept. */
	public static Bitmap CompressImageSameRadioScale(String path, int quality, int maxWidth, int maxHeight) {
		return CompressImage(path, quality, maxWidth, maxHeight);
	}
}
