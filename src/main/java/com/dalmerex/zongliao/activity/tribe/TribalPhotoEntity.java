/*
 * Serializable tribe photo record: tribe id, photo id, name and url_b.
 */
package com.dalmerex.zongliao.activity.tribe;

import java.io.Serializable;

public class TribalPhotoEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String tribe_id;
	public String photo_id;
	public String photo_name;
	public String url_b;
}
