package com.cydarex.services;

/**
 * Single callback with no arguments; the location is not passed through it.
 */
public interface SLCInterface {
	void onSLCLocation();

}
