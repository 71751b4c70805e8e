/*
 * Stand-in for the partner-alliance SDK's start result.
 */
package com.qihoo.alliance;

import java.util.List;

public class e {
	/** The alliance's apps, as {@link AppInfo}s. */
	public List a;
}
