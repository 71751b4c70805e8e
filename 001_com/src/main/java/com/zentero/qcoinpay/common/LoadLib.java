/*
 * Loads the native library named by libName by passing it and the Context to
 * PayUtils.loadNativeLib, after writing a debug log entry.
 */
package com.zentero.qcoinpay.common;

import android.content.Context;

import com.zentero.framework.Logger;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.utils.PayUtils;

public class LoadLib implements NoProGuard {
    private static final String libName = "frameso";
    private static final String TAG = "LoadLib";

    // 加载本地库
    public static void loadlib(Context context) {
        Logger.d(TAG, "loadlib");
        PayUtils.loadNativeLib(context, libName);
    }
}
