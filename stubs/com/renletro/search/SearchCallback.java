package com.renletro.search;

/**
 * Stand-in for the Landi terminal SDK's card search callback (the SDK can't be had).
 */
public interface SearchCallback {

	void onDeviceFound();

	void onSearchStopped();

	void onSearchError(int error);
}
