/*
 * Holds one customer parsed from tribe replies; isThrough starts false until the apply adapter
 * records a successful accept.
 */
package com.dalmerex.zongliao.activity.tribe.customer;

import java.io.Serializable;

public class CustomerEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String cust_id;
	public String cust_name;
	public String avatar_l4;
	public String last_login_date;
	public String register_date;
	
	public boolean isThrough = false;
}
