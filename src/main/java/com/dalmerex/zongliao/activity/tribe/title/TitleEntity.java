/*
 * Serializable pair of a tribe id and a rank title; GetTitleListInvokItem fills in only the title.
 */
package com.dalmerex.zongliao.activity.tribe.title;

import java.io.Serializable;

public class TitleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String tribe_id; 
	public String title;
	
}
