package com.evmetro.control.protocol;

/** 群所属组织类型（GROUP_TALK.org_type_id） */
public class TalkOrgType {
	/** 普通群聊，不属于部落或活动 */
	public static final int GROUP_TALK = 0;
}
