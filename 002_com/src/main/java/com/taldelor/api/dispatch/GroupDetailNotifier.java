package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.GroupDetailCommand;

/**
 * Extends the group-detail command so each result is also posted for the group listeners.
 */
final class GroupDetailNotifier extends GroupDetailCommand {

  final Dispatcher dispatcher;

  GroupDetailNotifier(Dispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliver(TaldelorGroup group, int code) {
    super.deliver(group, code);
    // Base delivery runs first, then the listener callback is queued.
    dispatcher.handler.postAbs(new GroupDetailTask(this, group, code));
  }
}
