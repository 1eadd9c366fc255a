/*
 * Serializable record of one tribe member: customer id, name and rank title.
 */
package com.dalmerex.zongliao.activity.tribe;

import java.io.Serializable;

public class TribalMembersEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String cust_id;
	public String cust_name;
	public String rank_title;
}
