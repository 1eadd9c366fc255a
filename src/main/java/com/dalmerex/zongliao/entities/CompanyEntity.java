/*
 * Serializable bag of company profile fields, all strings except the int logo_id.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

public class CompanyEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public String company_logo;
	public String cust_id;
	public String company_name;
	public String idustry;
	public String field;
	public String address;
	public String operation_year;
	public String revenue_last_year;
	public String revenue_year;
	public String employee_scale;
	public String production;
	/**
	 * The only numeric field here; it is separate from the company_logo string.
	 */
	public int logo_id;
	public String introduce;
	public String weixin;
	public String weburl;
	public String service_phone;
	/**
	 * is_show is a string rather than a boolean, so callers compare text.
	 */
	public String is_show;
	public String mission;
	public String vision;
	public String develop;
}
