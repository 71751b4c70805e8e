/*
 * Passes one batch of offline messages and its code to the listeners in the dispatcher's
 * chatListeners through onGetOfflineMessage, along with the dispatcher's appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorChatListener;

import java.util.ArrayList;

final class OfflineMessageTask implements Runnable {

  private ArrayList messages;
  private int code;
  private OfflineMessageNotifier owner;

  OfflineMessageTask(OfflineMessageNotifier owner, ArrayList messages, int code) {
    this.owner = owner;
    this.messages = messages;
    this.code = code;
  }

  @Override
  public final void run() {
    // Cancellation of the owning command's future suppresses delivery; an Exception from one
    // listener is printed and later listeners are still called.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorChatListener listener : owner.dispatcher.chatListeners) {
        try {
          listener.onGetOfflineMessage(owner.dispatcher.appKey, owner.dispatcher.username, messages, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
