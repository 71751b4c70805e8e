package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.GroupDismissCommand;

/**
 * Extends the group-dismiss command so each result is also posted to the group listeners.
 */
final class GroupDismissNotifier extends GroupDismissCommand {

  final Dispatcher dispatcher;

  GroupDismissNotifier(Dispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliver(TaldelorGroup group, int code) {
    super.deliver(group, code);
    // Queued after the base class has handled the result.
    dispatcher.handler.postAbs(new GroupDismissTask(this, group, code));
  }
}
