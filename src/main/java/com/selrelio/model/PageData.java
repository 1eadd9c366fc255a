/*
 * Holds one page of message views, plus a time-message count that starts at zero.
 */
package com.selrelio.model;

import com.dalmerex.zongliao.view.entity.EliteMsgView;

import java.util.ArrayList;

public class PageData {
	private ArrayList<EliteMsgView> list=new ArrayList<EliteMsgView>();
	public int time_msg_count=0;
	public ArrayList<EliteMsgView> getList() {
		return list;
	}
	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setList(ArrayList<EliteMsgView> list) {
		this.list = list;
	}
}
