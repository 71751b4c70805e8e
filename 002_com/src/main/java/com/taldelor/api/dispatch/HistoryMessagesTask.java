/*
 * Passes one batch of history messages to the listeners in the dispatcher's chatListeners through
 * onGetHistoryMessages. Each call repeats the target, text and reverse flag stored on the
 * notifier, plus appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorChatListener;

import java.util.ArrayList;

final class HistoryMessagesTask implements Runnable {

  private ArrayList messages;
  private int code;
  private HistoryMessagesNotifier owner;

  HistoryMessagesTask(HistoryMessagesNotifier owner, ArrayList messages, int code) {
    this.owner = owner;
    this.messages = messages;
    this.code = code;
  }

  @Override
  public final void run() {
    // Delivery is skipped if the owning command's future was cancelled; an Exception from one
    // listener is printed and the rest still run.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorChatListener listener : owner.dispatcher.chatListeners) {
        try {
          listener.onGetHistoryMessages(owner.dispatcher.appKey, owner.dispatcher.username, owner.target, owner.text, messages,
              owner.reverse, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
