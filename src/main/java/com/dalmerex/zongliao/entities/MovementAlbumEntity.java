/*
 * Serializable group of album entries for one movement and date; the list starts empty, not null.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class MovementAlbumEntity implements Serializable {
	private static final long serialVersionUID = 1L;
    public String movement_id;
    public String publishDate;
    public ArrayList<AlbumEntity> albumEntities = new ArrayList<AlbumEntity>();
}
