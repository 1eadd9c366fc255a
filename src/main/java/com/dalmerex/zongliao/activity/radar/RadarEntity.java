/*
 * Plain bean with a long id and a name, accessed only through its getters and setters.
 */
package com.dalmerex.zongliao.activity.radar;

/**
 * A person shown in a list or grid: customer id and name.
 */
public class RadarEntity {
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
