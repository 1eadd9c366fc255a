/*
 * One chat message as stored in MSG and passed between processes. The constructor stamps a fresh
 * local msg_no and the current time in two units. writeToParcel and readFromParcel must list the
 * fields in the same order and types, because a Parcel is read by position. Its public field names
 * equal the MSG column names, so ObjSqlReserver converts it with _id and the static CREATOR left
 * out.
 */
package com.evmetro.control.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条聊天消息：MSG 表的一行，也在推送进程与界面之间（广播、AIDL）传递。
 * msg_no 在本机唯一，msg_time 为秒，insert_time 为毫秒文本。
 */
public class QyxMsg implements Parcelable {

	/**
	 * Shared by every instance in the process; only nextMsgNo reads or writes it, under the class
	 * lock.
	 */
	private static long last_msg_no = 0;

	public long _id;
	public String msg_no;
	public String msg_type;
	public String msg_id;
	public String msg_expire_time;
	public String category = "";
	public String content = "";
	public String content_json;
	public String send_status = "";
	public String file_path;
	public String file_size;
	public String file_name;
	public String video;
	public String latitude;
	public String longitude;
	public String insert_time;
	public String from_cust_name;
	public String status_code;
	public int chat_type;
	public int durationTime;
	public int have_read;
	public int is_sys;
	public long msg_time;
	public long chat_id;
	public long from_cust_id;
	public long to_cust_id;

	public QyxMsg() {
		// One clock read feeds all three stamps so they agree: now = 5123 gives msg_time 5,
		// insert_time "5123", and msg_no 5123 unless that number is already taken.
		long now = System.currentTimeMillis();
		msg_no = String.valueOf(nextMsgNo(now));
		msg_time = now / 1000;
		insert_time = String.valueOf(now);
	}

	/** 以当前毫秒数为编号，同一毫秒内的多条消息依次加一 */
	private static synchronized long nextMsgNo(long now) {
		// Calls at 1000, 1000 and 999 ms yield 1000, 1001 and 1002, so even a clock that steps
		// back still gets a larger number.
		last_msg_no = now > last_msg_no ? now : last_msg_no + 1;
		return last_msg_no;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel exactly; adding or moving one field shifts
		// every later value on the reading side.
		dest.writeLong(_id);
		dest.writeString(msg_no);
		dest.writeString(msg_type);
		dest.writeString(msg_id);
		dest.writeString(msg_expire_time);
		dest.writeString(category);
		dest.writeString(content);
		dest.writeString(content_json);
		dest.writeString(send_status);
		dest.writeString(file_path);
		dest.writeString(file_size);
		dest.writeString(file_name);
		dest.writeString(video);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(insert_time);
		dest.writeString(from_cust_name);
		dest.writeString(status_code);
		dest.writeInt(chat_type);
		dest.writeInt(durationTime);
		dest.writeInt(have_read);
		dest.writeInt(is_sys);
		dest.writeLong(msg_time);
		dest.writeLong(chat_id);
		dest.writeLong(from_cust_id);
		dest.writeLong(to_cust_id);
	}

	private void readFromParcel(Parcel in) {
		_id = in.readLong();
		msg_no = in.readString();
		msg_type = in.readString();
		msg_id = in.readString();
		msg_expire_time = in.readString();
		category = in.readString();
		content = in.readString();
		content_json = in.readString();
		send_status = in.readString();
		file_path = in.readString();
		file_size = in.readString();
		file_name = in.readString();
		video = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		insert_time = in.readString();
		from_cust_name = in.readString();
		status_code = in.readString();
		chat_type = in.readInt();
		durationTime = in.readInt();
		have_read = in.readInt();
		is_sys = in.readInt();
		msg_time = in.readLong();
		chat_id = in.readLong();
		from_cust_id = in.readLong();
		to_cust_id = in.readLong();
	}

	public static final Parcelable.Creator<QyxMsg> CREATOR = new Parcelable.Creator<QyxMsg>() {
		@Override
		public QyxMsg createFromParcel(Parcel in) {
			// The no-arg constructor runs first and takes a new msg_no from the counter, then
			// readFromParcel overwrites every field, including msg_no and both times, with the
			// sender's values.
			QyxMsg msg = new QyxMsg();
			msg.readFromParcel(in);
			return msg;
		}

		@Override
		public QyxMsg[] newArray(int size) {
			return new QyxMsg[size];
		}
	};
}
