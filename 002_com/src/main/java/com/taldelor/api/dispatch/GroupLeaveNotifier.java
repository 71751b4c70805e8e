package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.GroupLeaveCommand;

/**
 * Extends the group-leave command so each delivered result is also handed to the dispatcher's
 * handler for the group listeners.
 */
final class GroupLeaveNotifier extends GroupLeaveCommand {

  final Dispatcher dispatcher;

  GroupLeaveNotifier(Dispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliver(TaldelorGroup group, int code) {
    super.deliver(group, code);
    // Runs after the base delivery, so any state the command keeps is set before listeners are
    // reached.
    dispatcher.handler.postAbs(new GroupLeaveTask(this, group, code));
  }
}
