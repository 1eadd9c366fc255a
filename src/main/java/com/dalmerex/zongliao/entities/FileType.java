/*
 * Maps a file name to one of thirteen int category codes by the last dot-separated part of the
 * name, compared in lower case. getFileType tests extension groups in a fixed order and falls back
 * to FILE_UNKNOW for anything unmatched or for any exception.
 */
package com.dalmerex.zongliao.entities;

import android.text.TextUtils;

public class FileType {
	
	public static final int FILE_DOC = 0;
	public static final int FILE_TXT = 1;
	public static final int FILE_HTML = 2;
	public static final int FILE_MP3 = 3;
	public static final int FILE_ZIP = 4;
	public static final int FILE_PPT = 5;
	public static final int FILE_IMAGE = 6;
	public static final int FILE_PDF = 7;
	public static final int FILE_XLS = 8;
	public static final int FILE_UNKNOW = 9;
	public static final int FILE_NO_FILE = 10;
	public static final int FILE_VIDEO = 11;
	public static final int FILE_APK = 12;
	
	/**
	 * A name without a dot yields the whole name as its extension, e.g. "readme" gives "readme",
	 * which matches no group and returns FILE_UNKNOW.
	 */
	public static int getFileType(String file_name){
		try {
			// split drops trailing empty strings, so "a." gives ["a"] and the checked part is "a",
			// not an empty extension.
			String[] info = file_name.split("\\.");
			String temp_end = info[info.length - 1];
			String end = temp_end.toLowerCase();
			
			// True only for an empty name: "".split gives [""], so the last part is empty.
			if (TextUtils.isEmpty(end))
				return FILE_NO_FILE;
				
			if (end.equals("ppt") || end.equals("pptx"))
				return FILE_PPT;
			
			if (end.equals("txt"))
				return FILE_TXT;
			
			if (end.equals("doc") || end.equals("docx"))
				return FILE_DOC;
			
			if (end.equals("html"))
				return FILE_HTML;
			
			if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
					end.equals("jpeg") || end.equals("bmp") || end.equals("wbmp") || 
					end.equals("ico") || end.equals("jpe"))
				return FILE_IMAGE;
			if (end.equals("pdf"))
				return FILE_PDF;
			
			if (end.equals("zip") || end.equals("rar"))
				return FILE_ZIP;
			
			if (end.equals("xls") || end.equals("xlsx"))
				return FILE_XLS;
			
			// amr and m4a share the FILE_MP3 code with mp3.
			if (end.equals("mp3") || end.equals("amr") || end.equals("m4a"))
				return FILE_MP3;
			
			if (end.equals("mp4") || end.equals("mov") || end.equals("mv"))
				return FILE_VIDEO;
			
			if (end.equals("apk"))
				return FILE_APK;
			
			return FILE_UNKNOW;
			
		} catch (Exception e) {
			// A null name throws NullPointerException, and a name made only of dots splits to an
			// empty array so info.length - 1 is -1; both end here.
			return FILE_UNKNOW;
		}
	}
}
