/*
 * Takes a group-creation result, runs the inherited notifyResult on it first, and then queues a
 * GroupCreateTask on the dispatcher's mainHandler so group listeners receive it.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.CreateGroupCommand;

final class GroupCreateNotifier extends CreateGroupCommand {

  final TaldelorApiImpl dispatcher;

  GroupCreateNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void notifyResult(TaldelorGroup group, int code) {
    super.notifyResult(group, code);
    dispatcher.mainHandler.postAbs(new GroupCreateTask(this, group, code));
  }
}
