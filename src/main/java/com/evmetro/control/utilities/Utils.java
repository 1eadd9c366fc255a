/*
 * Standalone helpers for network state, URL checks, MD5, width and punctuation normalizing,
 * whole-file reads and copies, time text, dp conversion and activity launching. The only state is
 * the compiled URL pattern, which is shared and immutable.
 */
package com.evmetro.control.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class Utils {

	private static final Pattern URL_PATTERN = Pattern.compile(
			"^(https?|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

	/** True when a network connection is up. */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when the text is a web address with an http, https or ftp scheme. */
	public static boolean getUrl(String url) {
		return url != null && URL_PATTERN.matcher(url.trim()).matches();
	}

	/** Lower-case hex MD5 of the text's UTF-8 bytes (32 characters). */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// OR-ing with 0x100 forces three hex digits, and substring(1) drops the leading 1
				// to keep the zero pad: byte 0x0A gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Full-width characters to half-width (the full-width space becomes a plain space). */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** Chinese brackets and punctuation to their ASCII forms; 『』 are dropped. */
	public static String StringFilter(String str) {
		// replaceAll takes a regex, but these characters have no special regex meaning, so each
		// call replaces them literally.
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!")
				.replaceAll("：", ":");
		return str.replaceAll("[『』]", "").trim();
	}

	/** The whole content of a file. */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// Presizes the buffer to the file length, with at least 32 bytes, while the loop still
			// reads until end of stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closes the stream even when a read throws.
			in.close();
		}
	}

	/** Copies the file at oldPath to newPath; a missing source copies nothing. */
	public static void copyFile(String oldPath, String newPath) {
		File source = new File(oldPath);
		if (!source.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		// Errors are printed and swallowed, and the method returns normally either way.
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(newPath);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The current time in milliseconds, as text. */
	public static String getCurrentTimeMills() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static int dip2px(Context context, int dip) {
		// Widens dip to float and reuses dp2px's rounding.
		return DensityUtils.dp2px(context, dip);
	}

	/** Starts cls with the bundle as extras; outside an activity it starts a new task. */
	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			// A non-activity context has no task to join, and the platform refuses to start an
			// activity from one without FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The result comes back to the activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}
}
