package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.GroupListCommand;

import java.util.List;

/**
 * Extends the group-list command so each delivered list is also posted to the dispatcher's
 * handler.
 */
final class GroupListNotifier extends GroupListCommand {

  final Dispatcher dispatcher;

  GroupListNotifier(Dispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliver(List<TaldelorGroup> groups, int code) {
    super.deliver(groups, code);
    // The list reference is passed on as is; listeners all see the same object.
    dispatcher.handler.postAbs(new GroupListTask(this, groups, code));
  }
}
