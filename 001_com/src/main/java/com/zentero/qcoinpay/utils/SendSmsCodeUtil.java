/*
 * Drives the SMS-code input and its send button through the CodeSendCallback methods.
 * onCountdownStart starts a 60-second countdown shown on the button, while onCountdownCancel and
 * fillCode stop it early and restore the button. A java.util.Timer ticks once a second on its own
 * thread and posts each tick as a message to CountdownHandler. The handler then updates the button
 * on the thread it was created on. The class also checks the entered code's length and can click
 * the button programmatically.
 */
package com.zentero.qcoinpay.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.common.TextResources;
import com.zentero.qcoinpay.common.TextResources.StringKey;
import com.zentero.qcoinpay.request.callback.CodeSendCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SendSmsCodeUtil implements CodeSendCallback {
    public static String TAG = "SendSMSCodeUtil";
    private EditText codeInput;
    /**
     * Expected code length; 0 or less means isCodeLengthValid accepts any length.
     */
    private int inputLength = 0;
    private TextView sendButton;
    private CountdownHandler handler;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown; the timer thread decrements it, and initTimerTask resets it
     * to 60 each time a countdown starts.
     */
    private int countdownSeconds = 60;
    private static final int MSG_COUNTDOWN = 1;

    /**
     * Holds the util only weakly, so pending messages do not keep it alive; once the util has been
     * collected, messages are dropped. The implicit no-argument Handler constructor binds to the
     * Looper of the creating thread, so the util must be built on a thread with a Looper, and
     * views are updated on that thread.
     */
    private static class CountdownHandler extends Handler {
        WeakReference owner;

        private CountdownHandler(SendSmsCodeUtil util) {
            this.owner = new WeakReference(util);
        }

        @Override
        public void handleMessage(Message msg) {
            SendSmsCodeUtil util = (SendSmsCodeUtil) this.owner.get();
            if (util == null) {
                return;
            }
            // Any other arg1 value falls through to default and does nothing.
            switch (msg.what) {
            case MSG_COUNTDOWN:
                // arg1: 1 = countdown finished, 2 = tick with remaining seconds in arg2
                if (msg.arg1 == 1) {
                    util.stopTimer();
                    util.resetSendButton();
                    break;
                } else if (msg.arg1 == 2) {
                    util.showCountdown(msg.arg2);
                    break;
                }
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Both views are required; if either is null, the constructor logs it and throws a plain
     * Exception.
     */
    public SendSmsCodeUtil(EditText codeInput, TextView sendButton) throws Exception {
        this.codeInput = codeInput;
        this.sendButton = sendButton;
        if (this.codeInput == null || this.sendButton == null) {
            Logger.e(TAG, "SendSMSCodeUtil, UI not fit.");
            throw new Exception();
        }
        this.handler = new CountdownHandler(this);
    }

    public void setSendClickListener(com.zentero.framework.ui.OnViewClickListener ck) {
        this.sendButton.setOnClickListener(ck);
    }

    public String getInputCode() {
        return this.codeInput.getText().toString().trim();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a new Timer is created each time. Any
     * running timer is cancelled first, which keeps a restart from running two countdowns at once.
     */
    private void initTimerTask() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
                Logger.debug(TAG, "initTimerTask, mTimer != null, cancel and renew one.");
            } else {
                Logger.debug(TAG, "initTimerTask, mTimer == null, new one.");
            }
            this.timer = new Timer();
            this.countdownSeconds = 60;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and only decrements the count and posts a message,
                // leaving all view changes to the handler.
                SendSmsCodeUtil.this.countdownSeconds = SendSmsCodeUtil.this.countdownSeconds - 1;
                Message msg = handler.obtainMessage();
                msg.what = MSG_COUNTDOWN;
                if (countdownSeconds <= 0) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 2;
                    msg.arg2 = countdownSeconds;
                }
                handler.sendMessage(msg);
            }
        };
    }

    private void startCountdown() {
        initTimerTask();
        // The first tick comes one second after the start: 60 becomes 59 and the button shows
        // "(59)". On the sixtieth tick the count reaches 0, and the handler stops the timer and
        // restores the button. Until the first tick, the label set below shows the starting
        // "(60)".
        this.timer.schedule(this.timerTask, 1000, 1000);
        this.sendButton.setText(new StringBuilder(
                String.valueOf(TextResources.getText(StringKey.reget_identify)))
                .append("(").append("60").append(")").toString());
    }

    private void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Builds the re-send label with the seconds in parentheses; for example, 42 gives the
     * reget_identify text followed by "(42)".
     */
    private void showCountdown(int countdownSeconds) {
        this.sendButton.setText(new StringBuilder(
                String.valueOf(TextResources.getText(StringKey.reget_identify)))
                .append("(").append(String.valueOf(countdownSeconds)).append(")").toString());
    }

    /**
     * Shows the re-send wording without a number and re-enables the button; disabling is left to
     * callers through disableSendButton.
     */
    private void resetSendButton() {
        this.sendButton.setText(TextResources.getText(StringKey.reget_identify));
        enableSendButton();
    }

    public void setInputLength(int codeLength) {
        this.inputLength = codeLength;
    }

    /**
     * Passes when no length is set. Otherwise the raw text length, which is not trimmed as in
     * getInputCode, must equal the expected length; with a length of 6, "12345" fails and "123456"
     * passes.
     */
    public boolean isCodeLengthValid() {
        if (this.inputLength <= 0) {
            return true;
        }
        if (this.codeInput.getText().length() == this.inputLength) {
            return true;
        }
        return false;
    }

    public void triggerSend() {
        this.sendButton.performClick();
    }

    private void enableSendButton() {
        this.sendButton.setEnabled(true);
    }

    public void disableSendButton() {
        this.sendButton.setEnabled(false);
    }

    /**
     * Unlike resetSendButton, this also clears the expected length and shows the first-time
     * get_identify wording instead of the re-send one.
     */
    public void resetState() {
        stopTimer();
        enableSendButton();
        this.inputLength = 0;
        this.sendButton.setText(TextResources.getText(StringKey.get_identify));
    }

    @Override
    public void onCountdownStart() {
        startCountdown();
    }

    @Override
    public void onCountdownTick() {
    }

    @Override
    public void onCountdownCancel() {
        stopTimer();
        resetSendButton();
    }

    @Override
    public void fillCode(String code) {
        this.codeInput.setText(code);
        stopTimer();
        resetSendButton();
    }
}
