/*
 * Adds cache key, extension and name to the fields inherited from HttpInvokeResult.
 */
package com.dalmerex.zongliao.entities;

public class FileMessage extends HttpInvokeResult{
	public String cacheKey;
	public String extension;
	public String name;

}
