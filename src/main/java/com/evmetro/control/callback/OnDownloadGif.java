/*
 * Delivers only the saved file's local path and has no failure callback.
 */
package com.evmetro.control.callback;

/**
 * A GIF that was not among the built-in assets has been downloaded to the given local path.
 */
public interface OnDownloadGif {
	void OnDownloadSuccess(String path);
}
