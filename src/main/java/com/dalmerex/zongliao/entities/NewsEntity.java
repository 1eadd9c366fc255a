/*
 * Plain news item with id, title, picture and URL strings.
 */
package com.dalmerex.zongliao.entities;

public class NewsEntity {
	public String id;
	public String title;
	public String picture;
	public String url;

}
