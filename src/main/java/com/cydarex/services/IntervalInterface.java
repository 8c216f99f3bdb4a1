/*
 * Declares a single no-argument callback method, onIntervalLocation, for implementing classes.
 */
package com.cydarex.services;

public interface IntervalInterface {
	void onIntervalLocation();

}
