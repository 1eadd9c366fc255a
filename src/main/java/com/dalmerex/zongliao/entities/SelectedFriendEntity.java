/*
 * Wraps a FriendEntity with a selection flag that the constructor always sets to false.
 */
package com.dalmerex.zongliao.entities;

public class SelectedFriendEntity {
	public FriendEntity friend;
	public boolean isSelected;
	
	public SelectedFriendEntity(FriendEntity friend) {
		super();
		this.friend = friend;
		this.isSelected = false;
	}
}
