/*
 * Holds one red envelope as parsed from the receive reply: the sender and totals, the current
 * user's own share when present, and each recorded claim. It is Serializable so activities can
 * pass it as an Intent extra.
 */
package com.dalmerex.zongliao.activity.red;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceiveRedEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int red_envelop_id;
	public String create_cust_id;
	public String create_cust_name;
	public String total;
	public String remain;
	public String decription;  
	public String createtime;
	public int red_envelop_type;
	public int remaincount;
	/**
	 * Set true only by the parser, when the reply has a your_record key.
	 */
	public boolean hasRed = false;
	
	public int isbest;
	public int red_envelop_record_id;
	public String create_time;
	public String money;
	
	public ArrayList<RedEnvelopRecordsEntity> arrayList;
	
	public ReceiveRedEntity() {
		arrayList =  new ArrayList<RedEnvelopRecordsEntity>();
	}
}
