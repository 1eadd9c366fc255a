/*
 * Holds only str and dialog, the same string pair found in HttpInvokeResult.
 */
package com.dalmerex.zongliao.entities;

public class ResultMessage {
	 public String str; 
	 public String dialog;
}
