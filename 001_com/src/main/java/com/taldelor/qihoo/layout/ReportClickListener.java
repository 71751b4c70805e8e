/*
 * Dialog button handler that starts a ReportTask for the long-pressed message, whichever button
 * index was pressed.
 */
package com.taldelor.qihoo.layout;

import android.content.DialogInterface;

import com.taldelor.qihoo.model.ChatMessage;

final class ReportClickListener implements DialogInterface.OnClickListener {
    Chat chat;
    private final ChatMessage message;

    ReportClickListener(Chat chat, ChatMessage message) {
        this.chat = chat;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ReportTask(this, message).execute();
    }
}
