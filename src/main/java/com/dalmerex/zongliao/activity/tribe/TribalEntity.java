/*
 * Holds one tribe entry as plain data. Every field except isSelected is private and has a getter
 * and a setter; list code sets isSelected directly. Because the class is Serializable, a whole
 * entry can be put into an Intent or Bundle extra.
 */
package com.dalmerex.zongliao.activity.tribe;

import java.io.Serializable;

/**
 * One tribe in a list: tribe id, its group chat id, title, introduction, logo, distance in metres
 * and member counts (strings, as the server sends them).
 */
public class TribalEntity implements Serializable {
	/**
	 * Fixed at 1. If it changes, serialized copies written under the old value no longer
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String chat_id;
	private String title;
	private String content;
	private String pic;
	/**
	 * Kept as text; nothing here parses it or does arithmetic with it.
	 */
	private String distance;
	/**
	 * The counts are strings, so compare them as numbers only after parsing: as text, "10" sorts
	 * before "9".
	 */
	private String cust_total_count;
	private String max_cust_count;

	/** Whether the tribe is ticked in a pick list. */
	public boolean isSelected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChat_id() {
		return chat_id;
	}

	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCust_total_count() {
		return cust_total_count;
	}

	public void setCust_total_count(String cust_total_count) {
		this.cust_total_count = cust_total_count;
	}

	public String getMax_cust_count() {
		return max_cust_count;
	}

	public void setMax_cust_count(String max_cust_count) {
		this.max_cust_count = max_cust_count;
	}
}
