/*
 * Takes the offline messages returned by the server, runs the inherited deliverResult on them
 * first, and then queues an OfflineMessageTask on the dispatcher's mainHandler for chat listeners.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.net.command.GetOfflineMsgCommand;

import java.util.ArrayList;

final class OfflineMessageNotifier extends GetOfflineMsgCommand {

  final TaldelorApiImpl dispatcher;

  OfflineMessageNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliverResult(ArrayList<TaldelorMessage> messages, int code) {
    super.deliverResult(messages, code);
    dispatcher.mainHandler.postAbs(new OfflineMessageTask(this, messages, code));
  }
}
