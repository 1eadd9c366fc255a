/*
 * Serializable value holder for one tribe record; every field is a public String, including the
 * ids, longitude, latitude and times, so any conversion to numbers is left to the code that reads
 * it.
 */
package com.dalmerex.zongliao.activity.tribe;

import java.io.Serializable;

public class TribalInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String tribe_id;
    public String chat_id;
    public String tribe_logo_id;
    public String tribe_name;
    public String introduce;
    public String tribe_type_id;
    public String chapter;
    public String cust_id;
    public String guide;
    public String tribe_renshu;
    public String vision;
    public String tribe_type;
    public String last_change_time;
    public String longitude;
    public String add_time;
    public String latitude;
    public String logo_url;
    
}
