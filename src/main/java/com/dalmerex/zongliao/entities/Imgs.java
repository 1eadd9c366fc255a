/*
 * Holds a small and big image URL pair; toString prints both.
 */
package com.dalmerex.zongliao.entities;

public class Imgs {

	public String small_url;
	
	public String big_url;

	@Override
	public String toString() {
		return "Imgs [small_url=" + small_url + ", big_url=" + big_url + "]";
	}
	
	

}
