package com.dalmerex.zongliao.activity.red;

import java.io.Serializable;

/**
 * One person's claim on an envelope, linked to it by red_envelop_id.
 */
public class RedEnvelopRecordsEntity implements Serializable{

	private static final long serialVersionUID=1l;
	public String money;//金额
	public String create_time;//时间
	public String cust_id;//户主id
	public String cust_name;//户主名字
	public int isbest;//是否最佳运气是1 否 2
	public int red_envelop_record_id;//红包记录id
	public int red_envelop_id;//红包id
}
