/*
 * Runnable that samples the meter's recorder every 50 ms and posts the level as a fraction to the
 * meter's handler.
 */
package com.taldelor.qihoo.view;

import android.os.Message;

import com.taldelor.api.utils.Logger;

//定时读取录音音量，发送给UVMeterHandler
final class MeterPollTask implements Runnable {
    private UVMeter meter;

    private MeterPollTask(UVMeter meter) {
        this.meter = meter;
    }

    MeterPollTask(UVMeter meter, byte ignored) {
        this(meter);
    }

    @Override
    public final void run() {
        while (true) {
            // The loop ends only once the meter's recorder field becomes null.
            if (meter.recorder == null) return;
            float percent = 0;
            try {
                // An amplitude of 16384 gives 16384 / 32768 = 0.5. A failed read sends 0.
                percent = ((float) meter.recorder.getMaxAmplitude()) / ((float) 32768);
                Logger.writeLog("View", "recorder percent " + percent);
            } catch (Exception ex) {
                percent = 0;
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = percent;
            meter.handler.sendMessage(msg);//往UVMeterHandler的message队列中发送
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
