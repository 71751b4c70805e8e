/*
 * Gathers device and network identifiers plus the last known location and writes them into a
 * request parameter map for risk checks. The constructor binds a LocationHelper built from the
 * application context and the TwoSimsUtil singleton. The simple getters delegate to BitmapScaler,
 * and getImsi prefers per-card values when two SIM cards are reported. startLocating, stopLocating
 * and setLocationListener drive location updates. fillRiskInfo combines all of these and does not
 * overwrite a key the caller already put in the map.
 */
package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.zentero.framework.Logger;
import com.zentero.framework.util.BitmapScaler;
import com.zentero.framework.util.LocationHelper;

import java.util.HashMap;

public class RiskInfoUtil {
    private static final String TAG = "RiskInfoUtil";
    private final Context context;
    private final LocationHelper deviceInfo;
    private final TwoSimsUtil simInfo;

    public RiskInfoUtil(Context context) {
        this.context = context;
        this.deviceInfo = LocationHelper.getInstance(this.context.getApplicationContext());
        this.simInfo = TwoSimsUtil.getInstance(context);
    }

    public String getLineNumber() {
        return BitmapScaler.getLineNumber(this.context);
    }

    public String getImei() {
        return BitmapScaler.getImei(this.context);
    }

    /**
     * With two cards this returns "imsi1|imsi2", for example "A|B". When the first value is empty,
     * the pipe is dropped and only the second value is returned. That value may itself be empty,
     * because TwoSimsUtil.getImsi returns "" rather than null. With fewer than two cards it falls
     * back to BitmapScaler.getImsi.
     */
    public String getImsi() {
        if (this.simInfo.hasTwoSims()) {
            StringBuilder builder = new StringBuilder();
            String imsi1 = this.simInfo.getImsi(0);
            String imsi2 = this.simInfo.getImsi(1);
            if (!TextUtils.isEmpty(imsi1)) {
                builder.append(imsi1);
                builder.append('|');
            }
            builder.append(imsi2);
            Logger.info(TAG, "IMSI is : " + builder);
            return builder.toString();
        }
        return BitmapScaler.getImsi(this.context);
    }

    public String getPhoneType() {
        return BitmapScaler.getPhoneType();
    }

    public String getClientIp() {
        return BitmapScaler.getClientIp();
    }

    public void startLocating() {
        this.deviceInfo.startLocation();
    }

    public void stopLocating() {
        this.deviceInfo.stopLocation();
    }

    public String getMacAddress() {
        return BitmapScaler.getMacAddress();
    }

    public void setLocationListener(LocationHelper.OnLocationListener listener) {
        this.deviceInfo.setLocationListener(listener);
    }

    /**
     * Each key is added only when it is absent from params, so values the caller supplied win.
     * Device fields that are null or empty are skipped. os_version (SDK_INT as text) and version
     * are always filled when absent, and location and citycode fall back to "".
     */
    public void fillRiskInfo(HashMap params) {
        String imei = getImei();
        String imsi = getImsi();
        String cip = getClientIp();
        String mac = getMacAddress();
        String lineNumber = getLineNumber();
        String phoneType = getPhoneType();
        if (!TextUtils.isEmpty(imei)) {
            if (!params.containsKey("imei")) {
                params.put("imei", imei);
            }
        }
        if (!TextUtils.isEmpty(imsi)) {
            if (!params.containsKey("imsi")) {
                params.put("imsi", imsi);
            }
        }
        if (!TextUtils.isEmpty(cip)) {
            if (!params.containsKey("client_ip")) {
                params.put("client_ip", cip);
            }
        }
        if (!TextUtils.isEmpty(mac)) {
            if (!params.containsKey("mac")) {
                params.put("mac", mac);
            }
        }
        if (!(TextUtils.isEmpty(lineNumber) || params.containsKey("lineNum"))) {
            params.put("lineNum", lineNumber);
        }
        if (!(TextUtils.isEmpty(phoneType) || params.containsKey("phone_type"))) {
            params.put("phone_type", phoneType);
        }
        if (!params.containsKey("os_version")) {
            params.put("os_version", Integer.toString(Build.VERSION.SDK_INT));
        }
        if (!params.containsKey("version")) {
            params.put("version", CoinConstants.version);
        }
        // The location comes from LocationHelper.getInstance called with this context, not from
        // the deviceInfo field, and it may be null; both blocks below handle that case.
        AMapLocation location = LocationHelper.getInstance(this.context).getLocation();
        if (!params.containsKey("location")) {
            String loc;
            if (location == null) {
                loc = "";
            } else {
                // Encoded as "latitude|longitude"; for example, 39.9 and 116.4 give "39.9|116.4".
                loc = new StringBuilder(String.valueOf(location.getLatitude())).append("|").append(
                        location.getLongitude()).toString();
            }
            params.put("location", loc);
        }
        if (!params.containsKey("citycode")) {
            if (location == null || location.getExtras() == null) {
                params.put("citycode", "");
                // This early return ends the method, which only works because citycode is the last
                // key filled; any key added after this block would be skipped whenever there is no
                // location or no extras.
                return;
            }
            String city = location.getExtras().getString("citycode");
            if (TextUtils.isEmpty(city)) {
                city = "";
            }
            params.put("citycode", city);
        }
    }
}
