/*
 * Maps pay mode keys to their display text in a lazily built LinkedHashMap. Iteration follows
 * insertion order, so the normal mode comes first and the reset mode second.
 */
package com.zentero.qcoinpay.common;

import java.util.LinkedHashMap;

public final class PayModes {
    public static final String MOBILE_QCOIN_MODE = "MOBILE_QCOIN";
    public static final String MOBILE_QCOIN_RESET_MODE = "MOBILE_QCOIN_RESET";


    private static LinkedHashMap payModes = null;

    public static LinkedHashMap getPayModes() {
        // The map is built only on the first call, and the text is read then, so later calls
        // return the same map and the same text.
        if (payModes == null) {
            payModes = new LinkedHashMap();
            payModes.put(PayModes.MOBILE_QCOIN_MODE, TextResources.getText(TextResources.StringKey.paymode_360coin));
            payModes.put(PayModes.MOBILE_QCOIN_RESET_MODE, TextResources.getText(TextResources.StringKey.paymode_360coin_reset));
        }

        return payModes;
    }
}
