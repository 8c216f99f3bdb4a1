package com.cydarex;

/**
 * Called back once LocationUpdateService has posted the location asked for by a push.
 */
public interface Push {
	void onGetPush();
}
