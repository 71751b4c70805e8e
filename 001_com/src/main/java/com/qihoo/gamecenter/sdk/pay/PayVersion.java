/*
 * Holds the version name and code that Matrix reports and puts into Intents.
 */
package com.qihoo.gamecenter.sdk.pay;

public class PayVersion {
	public static final String VERSION_NAME = "1.2.2";
    public static final int VERSION_CODE = 424;
}
