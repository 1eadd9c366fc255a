/*
 * Parcelable file-list entry holding strings for name, size, path and date, plus two int flags.
 * writeToParcel and CREATOR must handle the six fields in the same order and with the same types.
 */
package com.dalmerex.zongliao.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;

public class SendFile implements Parcelable {

	public String fileName = "";
	public int is_selected = 0; 
	public int is_file = 0; //是文件还是文件夹，0是file，1是folder
	public String fileSize = "";
	public String filePath = "";
	public String fileAddDate = "";

	/**
	 * Formats a size string with up to two decimals and also stores the result in fileSize; empty
	 * or unparsable input returns "" and leaves fileSize unchanged.
	 */
	public String getFileSize(String size) {
		DecimalFormat df = new DecimalFormat("#.##");

		if (TextUtils.isEmpty(size))
			return "";

		try {
			double num = Double.valueOf(size);
			// Thresholds are strict: 1048576 stays in Kb as "1024 Kb", while 1536 gives "1.5 Kb"
			// and 3145728 gives "3 M".
			if (num > 1024 * 1024) {
				fileSize = df.format(num / (1024.0 * 1024.0)) + " M";
			} else if (num > 1024) {
				fileSize = df.format(num / 1024.0) + " Kb";
			} else {
				fileSize = df.format(num) + " Byte";
			}
			
			return fileSize;
		} catch (Exception e) {
			return "";
		}
	}

	public static final Parcelable.Creator<SendFile> CREATOR = new Parcelable.Creator<SendFile>() {

		@Override
		public SendFile createFromParcel(Parcel source) {
			// Read order must mirror writeToParcel exactly, since Parcel reads are positional and
			// a mismatch shifts every later field.
			SendFile file = new SendFile();
			file.fileName = source.readString();
			file.is_selected = source.readInt();
			file.is_file = source.readInt();
			file.fileSize = source.readString();
			file.filePath = source.readString();
			file.fileAddDate = source.readString();
			return file;
		}

		@Override
		public SendFile[] newArray(int size) {
			return new SendFile[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeInt(is_selected);
		dest.writeInt(is_file);
		dest.writeString(fileSize);
		dest.writeString(filePath);
		dest.writeString(fileAddDate);
	}
}
