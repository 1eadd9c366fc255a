/*
 * Serializable holder for one tribe activity's id, chat id, picture URL and title, set through
 * public fields.
 */
package com.dalmerex.zongliao.activity.tribe;

import java.io.Serializable;

/**
 * @Description:部落活动
 */
public class TribalActivityEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String activity_id;
	public int chat_id;
	public String pic_url_b;
	public String title;
}
