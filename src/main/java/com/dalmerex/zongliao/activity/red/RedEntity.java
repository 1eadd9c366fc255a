/*
 * One row of the received or sent list, serializable, read from the reply that
 * ReceviedOrSendRedActivity requests.
 */
package com.dalmerex.zongliao.activity.red;

import java.io.Serializable;

public class RedEntity implements Serializable{

	private static final long serialVersionUID=1l;
	public String money;//金额
	public String create_cust_name;
	public String create_cust_id;
	public String datetime;//时间
	public int remaincount;//余红包个数
	public int count;//总红包个数
	public int red_envelop_type;//红包类型 1-普通红包 2-手气红包
}
