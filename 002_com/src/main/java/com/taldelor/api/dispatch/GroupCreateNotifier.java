package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.GroupCreateCommand;

/**
 * Extends the group-create command so each result is also posted to the group listeners.
 */
final class GroupCreateNotifier extends GroupCreateCommand {

  final Dispatcher dispatcher;

  GroupCreateNotifier(Dispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliver(TaldelorGroup group, int code) {
    super.deliver(group, code);
    // Base delivery first, then the listener callback is queued.
    dispatcher.handler.postAbs(new GroupCreateTask(this, group, code));
  }
}
