/*
 * Serializable key-value node; subDictionaries, null until assigned, lets nodes nest into a tree.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Dictionary implements Serializable {
	private static final long serialVersionUID = 1L;
	public String key;
	public String value;
	public ArrayList<Dictionary> subDictionaries;
}
