package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.net.command.OfflineMessageCommand;

import java.util.ArrayList;

/**
 * Extends the offline-message command so each fetched batch is also posted to the chat listeners.
 */
final class OfflineMessageNotifier extends OfflineMessageCommand {

  final Dispatcher dispatcher;

  OfflineMessageNotifier(Dispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliver(ArrayList<TaldelorMessage> messages, int code) {
    super.deliver(messages, code);
    // The same list instance goes to every listener, so changes made by one listener are seen by
    // the next.
    dispatcher.handler.postAbs(new OfflineMessageTask(this, messages, code));
  }
}
