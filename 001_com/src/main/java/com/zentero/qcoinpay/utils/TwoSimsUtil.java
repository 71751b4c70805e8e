/*
 * A lazily created singleton that asks the telephony library's OperatorInterface how many SIM
 * cards there are and what IMSI and IMEI each card reports. Lookup failures are logged and turned
 * into false or "" instead of being thrown to the caller.
 */
package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.zentero.framework.Logger;

public final class TwoSimsUtil {
    private static final String TAG = "TwoSimsUtil";
    private static TwoSimsUtil instance;
    /**
     * Static, and set from getApplicationContext so that no Activity is retained; a later
     * getInstance call with another Context does not replace it.
     */
    private static Context appContext;

    private TwoSimsUtil(Context applicationContext) {
        appContext = applicationContext.getApplicationContext();
    }

    public static TwoSimsUtil getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new TwoSimsUtil(applicationContext);
        }
        return instance;
    }

    /**
     * True only when the reported card count is 2 or more; any exception counts as false.
     */
    public boolean hasTwoSims() {
        try {
            if (OperatorInterface.telephoneEnvConfig.getCardCount() >= 2) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
            return false;
        }
    }

    /**
     * simOrder is the card index, which RiskInfoUtil passes as 0 and 1; a null or empty IMSI or a
     * failed lookup all give "".
     */
    public String getImsi(int simOrder) {
        String imsi = null;
        try {
            imsi = OperatorInterface.getPhoneCardsList_card(appContext, simOrder).getIMSI();
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        if (TextUtils.isEmpty(imsi)) {
            return "";
        }
        return imsi;
    }

    /**
     * Uses the same card index and fallback as getImsi, returning "" when the IMEI is missing or
     * the lookup fails.
     */
    public String getImei(int simOrder) {
        String imei = null;
        try {
            imei = OperatorInterface.getPhoneCardsList_card(appContext, simOrder).getIMEI();
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        return imei;
    }
}
