/*
 * Passes is_force_update as an int and the version as plain text.
 */
package com.evmetro.control.callback;

/**
 * The newest version the server offers.
 */
public interface OnGetNewVersion {
	void onSucceeful(int is_force_update, String version);
}
