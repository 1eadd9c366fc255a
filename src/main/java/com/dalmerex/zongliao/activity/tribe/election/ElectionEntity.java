/*
 * Holds one election's details from the server, and radio_or_multiple sets
 * ElectionDetailActivity's single or multiple choice mode.
 */
package com.dalmerex.zongliao.activity.tribe.election;

import java.io.Serializable;

public class ElectionEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String election_id,chat_id,election_name,election_rules,
	cust_id,election_end,last_changed_date,cust_name,add_time;
	public int radio_or_multiple;
	public String tribe_id;
	public int ispublic;
}
