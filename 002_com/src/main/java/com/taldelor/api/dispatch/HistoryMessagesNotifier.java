/*
 * Holds the target, text and reverse flag that a history-message request was made with, so the
 * listener callback can report them beside the result. Its deliver override posts the messages and
 * code straight to mainHandler as a HistoryMessagesTask.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.net.command.ChatMsgHistoryCommand;

import java.util.ArrayList;

final class HistoryMessagesNotifier extends ChatMsgHistoryCommand {

  final TaldelorTargetable target;
  final String text;
  final boolean reverse;
  final TaldelorApiImpl dispatcher;

  HistoryMessagesNotifier(TaldelorApiImpl dispatcher, TaldelorTargetable target, String text, boolean reverse) {
    super();
    this.dispatcher = dispatcher;
    this.target = target;
    this.text = text;
    this.reverse = reverse;
  }

  @Override
  public final void deliver(ArrayList<TaldelorMessage> messages, int code) {
    dispatcher.mainHandler.postAbs(new HistoryMessagesTask(this, messages, code));
  }
}
