package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.command.GroupKickCommand;

/**
 * Extends the group-kick command so the group, the kicked user and the code are posted to the
 * group listeners.
 */
final class GroupKickNotifier extends GroupKickCommand {

  final Dispatcher dispatcher;

  GroupKickNotifier(Dispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliver(TaldelorGroup group, TaldelorUser user, int code) {
    super.deliver(group, user, code);
    // Base delivery first; the callback keeps the same group and user.
    dispatcher.handler.postAbs(new GroupKickTask(this, group, user, code));
  }
}
