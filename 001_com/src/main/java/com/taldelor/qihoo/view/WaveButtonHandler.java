/*
 * Handler that starts a wave ripple animation when it receives message code 2 or 3.
 */
package com.taldelor.qihoo.view;

import android.os.Handler;
import android.os.Message;

//更新波纹动画
final class WaveButtonHandler extends Handler {
    private WaveButton button;

    WaveButtonHandler(WaveButton button) {
        this.button = button;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Code 2 starts the second animation on waveOne, code 3 the third on waveTwo. Other
            // codes do nothing.
            case 2: {
                button.waveOne.startAnimation(button.secondWaveAnimation);
                break;
            }
            case 3: {
                button.waveTwo.startAnimation(button.thirdWaveAnimation);
                break;
            }
            default:
                break;
        }
    }
}
