package com.zentero.framework.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    // 有可用（已连接或正在连接）的网络
    public static boolean isNetworkAvailable(Context context) {
        // A null context or no active network gives false in both checks.
        NetworkInfo info = activeNetwork(context);
        // Also true while the network is still connecting, before traffic can flow. Use
        // isNetworkConnected when that matters.
        return info != null && info.isConnectedOrConnecting();
    }

    // 当前网络已连接
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
