/*
 * Serializable work-history entry for one customer: company, top job, and start and end as
 * strings.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

public class Experience implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String cust_id;
	public String company_name;
	public String top_job;
	public String experience_start;
	public String experience_end;

}
