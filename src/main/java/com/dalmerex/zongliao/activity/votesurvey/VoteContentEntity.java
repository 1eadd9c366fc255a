/*
 * Holds one vote option parsed from the detail reply, plus the client-side is_selected flag that
 * taps toggle and submission reads.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import java.io.Serializable;

public class VoteContentEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int vote_id;

	public String add_time;

	public String last_chaned_time;

	public String vote_content;

	public String sort_order;

	public String pic_url_b;

	public String pic_url_o;

	public String pic_url_s;

	public int vote_p;

	public int vote_answer_count;

	public int id;

	public boolean is_selected=false;
}
