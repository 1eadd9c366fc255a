// Stand-in for the outside com.aswife library (not available): storage location of the app.
package com.aswife.common;

import android.content.Context;

import com.aswife.activity.ASWifeApplication;

import java.io.File;

public class Util {
	/** The app's external files directory (its internal one when no external storage is mounted), ending in a separator. */
	public static String GetExternalStorageDir() {
		Context context = ASWifeApplication.GetContext();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) dir = context.getFilesDir();
		return dir.getAbsolutePath() + File.separator;
	}
}
