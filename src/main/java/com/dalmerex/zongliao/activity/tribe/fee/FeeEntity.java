/*
 * Holds one payment record as read from the list reply, with every field kept as the server's
 * string. It is Serializable, so it can be put in a Bundle.
 */
package com.dalmerex.zongliao.activity.tribe.fee;

import java.io.Serializable;

public class FeeEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public String payment_record_id;
	public String cust_name;
	public String cust_id;
	public String add_time;
	public String avatar;
	public String pay_money;
	public String chat_id;
	public String tribe_id;
}
