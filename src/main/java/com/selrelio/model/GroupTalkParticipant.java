/*
 * A plain record of public fields with no methods; unlike GroupTalk, it is not Serializable.
 */
package com.selrelio.model;

/**
 * 群成员（GROUP_TALK_CUST 表的一行）。cust_id 为 0 的是成员格子里的添加/删除占位。
 */
public class GroupTalkParticipant {
	public long group_id;
	public long cust_id;
	public String name;
	public String role;
	public String school_name;
	public int cust_class;
}
