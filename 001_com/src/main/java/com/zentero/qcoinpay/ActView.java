package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * QcoinActivity 中的一个页面：由 QcoinActivity 按 Intent 的 pagetype 以反射创建（须有以
 * QcoinActivity 为参数的公开构造方法），并转发生命周期
 */
public interface ActView {

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    // QcoinActivity.finish 时调用
    void onFinish();

    /**
     * Returns true when the key was handled here, as BlankAct does for back, and false otherwise.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onConfigurationChanged(Configuration newConfig);
}
