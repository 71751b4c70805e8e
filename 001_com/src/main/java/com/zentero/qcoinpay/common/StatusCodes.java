/*
 * Defines five int status codes whose names match their values, 13 through 17.
 */
package com.zentero.qcoinpay.common;

public class StatusCodes {

    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
}
