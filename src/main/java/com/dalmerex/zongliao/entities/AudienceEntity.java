/*
 * Serializable record of one audience member: customer id, name and avatar_l4.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

public class AudienceEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cust_id;
	public String cust_name;
	public String avatar_l4;

}
