/*
 * Serializable pair of a tribe type's numeric id and display name.
 */
package com.dalmerex.zongliao.activity.tribe;

import java.io.Serializable;

public class TribalTypeEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int typeId;

	public String typeName;
}
