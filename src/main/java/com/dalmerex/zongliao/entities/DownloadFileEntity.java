/*
 * Serializable pair of long counters, download_total and total, for tracking a download.
 */
package com.dalmerex.zongliao.entities;

import java.io.Serializable;

public class DownloadFileEntity implements Serializable{
	private static final long serialVersionUID = 1L;

    public long download_total;
    public long total; 
}
