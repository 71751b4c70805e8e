package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.GroupModifyCommand;

/**
 * Extends the group-modify command so each result is also posted to the group listeners.
 */
final class GroupModifyNotifier extends GroupModifyCommand {

  final Dispatcher dispatcher;

  GroupModifyNotifier(Dispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  protected final void deliver(TaldelorGroup group, int code) {
    super.deliver(group, code);
    // Base delivery runs before the callback is queued.
    dispatcher.handler.postAbs(new GroupModifyTask(this, group, code));
  }
}
