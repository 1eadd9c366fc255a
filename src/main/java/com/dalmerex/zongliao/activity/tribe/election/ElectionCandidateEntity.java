/*
 * Holds one election candidate as read from the server, plus is_checked for the list's selection
 * state.
 */
package com.dalmerex.zongliao.activity.tribe.election;

import java.io.Serializable;

public class ElectionCandidateEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	

	public String candidate_id,add_time,election_id,candidate_cust_id,selection_declaration,cust_name,last_changed_time;
	public int select_count;
	public boolean is_checked=false;
}
