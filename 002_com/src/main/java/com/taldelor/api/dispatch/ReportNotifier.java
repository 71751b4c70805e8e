/*
 * Keeps the user a report concerns, runs the inherited setResult on the result code, and then
 * queues a ReportTask on the dispatcher's mainHandler for user listeners.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.command.ReportCommand;

final class ReportNotifier extends ReportCommand {

  final TaldelorUser user;
  final TaldelorApiImpl dispatcher;

  ReportNotifier(TaldelorApiImpl dispatcher, TaldelorUser user) {
    super();
    this.dispatcher = dispatcher;
    this.user = user;
  }

  @Override
  public final void setResult(int code) {
    super.setResult(code);
    dispatcher.mainHandler.postAbs(new ReportTask(this, code));
  }
}
