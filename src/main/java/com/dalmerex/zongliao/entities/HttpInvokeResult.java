/*
 * Result holder with a millisecond timestamp, a code and two strings; FileMessage extends it.
 */
package com.dalmerex.zongliao.entities;

public class HttpInvokeResult {
	   public long timeStamp;  //ms数
	   public int code; 
	   public String str; 
	   public String dialog;
}
