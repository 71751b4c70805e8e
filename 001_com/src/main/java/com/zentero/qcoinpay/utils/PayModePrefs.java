/*
 * Holds one shared string constant used as the key for the last pay mode.
 */
package com.zentero.qcoinpay.utils;

public class PayModePrefs {
    public static final String LAST_PAY_MODE_KEY = "lastpaymode";
}
