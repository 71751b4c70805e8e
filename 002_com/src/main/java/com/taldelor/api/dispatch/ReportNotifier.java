package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.command.ReportCommand;

/**
 * Report command that keeps the reported user, because the result passed to listeners must include
 * it.
 */
final class ReportNotifier extends ReportCommand {

  final TaldelorUser user;
  final Dispatcher dispatcher;

  ReportNotifier(Dispatcher dispatcher, TaldelorUser user) {
    super();
    this.dispatcher = dispatcher;
    this.user = user;
  }

  @Override
  public final void deliver(int code) {
    super.deliver(code);
    // Queued after the base class has handled the code.
    dispatcher.handler.postAbs(new ReportTask(this, code));
  }
}
