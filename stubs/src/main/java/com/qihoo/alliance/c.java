/*
 * Stand-in for the partner-alliance SDK's start callback.
 */
package com.qihoo.alliance;

public interface c {
	/** Called once the alliance has started, with the apps found in it. */
	void a(e result);
}
