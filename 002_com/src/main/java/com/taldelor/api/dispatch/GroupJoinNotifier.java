package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.GroupJoinCommand;

/**
 * Extends the group-join command so each result is also posted to the group listeners.
 */
final class GroupJoinNotifier extends GroupJoinCommand {

  final Dispatcher dispatcher;

  GroupJoinNotifier(Dispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliver(TaldelorGroup group, int code) {
    super.deliver(group, code);
    // Queued only after the base class has handled the result.
    dispatcher.handler.postAbs(new GroupJoinTask(this, group, code));
  }
}
