/*
 * Holds one vote or survey. The list parser fills timu_type; the detail parser fills content and
 * the options.
 */
package com.dalmerex.zongliao.activity.votesurvey;

import java.io.Serializable;
import java.util.ArrayList;

public class VoteSurveyEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int vote_id;

	public String title;

	public String add_time;

	public String last_chaned_time;

	public int validate_type;

	public int vote_type;

	public int timu_type;

	public String content;

	public String sort_order;

	public String pic_url_b;

	public String pic_url_o;

	public String cover_url_l;

	/**
	 * Created empty so a detail without options still has a non-null list.
	 */
	public ArrayList<VoteContentEntity> voteContentEntities = new ArrayList<VoteContentEntity>();
}
