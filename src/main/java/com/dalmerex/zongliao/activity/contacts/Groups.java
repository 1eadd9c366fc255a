/*
 * Holds one contact group's name, its member list and whether it is selected. Only the selection
 * flag can change after construction.
 */
package com.dalmerex.zongliao.activity.contacts;

import com.dalmerex.zongliao.entities.FriendEntity;

import java.util.ArrayList;

/**
 * 通讯录中的一个分组：组名、组内成员和该组是否被选中（展开）。
 */
public class Groups {
	private String groupName;
	private ArrayList<FriendEntity> friends;
	private boolean is_select;

	public Groups(String groupName, ArrayList<FriendEntity> friends, boolean is_select) {
		this.groupName = groupName;
		this.friends = friends;
		this.is_select = is_select;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Returns the stored list itself, not a copy made here, so a caller's edits change this group
	 * too.
	 */
	public ArrayList<FriendEntity> getFriends() {
		return friends;
	}

	public boolean isIs_select() {
		return is_select;
	}

	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}
}
