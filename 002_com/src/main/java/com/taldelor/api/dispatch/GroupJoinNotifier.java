/*
 * Takes a group-enter result, runs the inherited notifyResult on it first, and then queues a
 * GroupJoinTask on the dispatcher's mainHandler so group listeners receive it.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.EnterGroupCommand;

final class GroupJoinNotifier extends EnterGroupCommand {

  final TaldelorApiImpl dispatcher;

  GroupJoinNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void notifyResult(TaldelorGroup group, int code) {
    super.notifyResult(group, code);
    dispatcher.mainHandler.postAbs(new GroupJoinTask(this, group, code));
  }
}
