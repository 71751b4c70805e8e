/*
 * Sends a message report off the UI thread with AsyncTask. doInBackground calls the messenger's
 * reportMessage, and onPostExecute shows a success or failure toast in the chat's context.
 */
package com.taldelor.qihoo.layout;

import android.os.AsyncTask;
import android.widget.Toast;

import com.taldelor.qihoo.model.ChatMessage;

final class ReportTask extends AsyncTask {
    private ReportClickListener parent;
    private final ChatMessage message;

    ReportTask(ReportClickListener parent, ChatMessage message) {
        super();
        this.parent = parent;
        this.message = message;
    }

    @Override
    protected Object doInBackground(final Object... args) {
        return this.report();
    }

    private Boolean report() {
        try {
            return parent.chat.messenger.reportMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception counts as a failed report, so the failure toast is shown and the task
            // does not end with an exception.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Boolean) result);
        Boolean isSuccess = (Boolean) result;

        if (isSuccess) {
            Toast.makeText(parent.chat.getContext(), "举报成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(parent.chat.getContext(), "举报失败", Toast.LENGTH_SHORT).show();
        }
    }
}
