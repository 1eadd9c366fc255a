/*
 * The fraction done is downloaded divided by total; for example, 512 of 2048 is a quarter.
 */
package com.evmetro.control.callback;

/**
 * Progress of a file download in bytes.
 */
public interface OnDownloadProgress {
	void onProgress(long total, long downloaded);
}
