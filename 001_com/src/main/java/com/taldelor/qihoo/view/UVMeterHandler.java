/*
 * Handler that shows each level from MeterPollTask as the meter bar's secondary progress.
 */
package com.taldelor.qihoo.view;

import android.os.Handler;
import android.os.Message;

//收到音量后更新UVMeter的进度条
// @see UVMeter
final class UVMeterHandler extends Handler {
    private UVMeter meter;

    UVMeterHandler(UVMeter meter) {
        this.meter = meter;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0: {
                float percent = (Float) msg.obj;
                // The fraction scales to the bar's maximum, so 0.5 with a max of 100 sets 50.
                // Codes other than 0 are ignored.
                meter.meter.setSecondaryProgress((int) (percent * meter.meter.getMax()));
                break;
            }

            default:
                break;
        }
    }
}
