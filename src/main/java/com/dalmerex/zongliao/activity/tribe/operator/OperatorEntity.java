/*
 * Holds one tribe manager parsed from the list reply. GetOperatorListInvokItem does not set
 * avatar_orginal.
 */
package com.dalmerex.zongliao.activity.tribe.operator;

import java.io.Serializable;

public class OperatorEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int identity;
	public String cust_id;
	public String cust_name;
	public String avatar_orginal;

}
