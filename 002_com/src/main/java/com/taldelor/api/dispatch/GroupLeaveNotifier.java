/*
 * Takes a leave-group result, runs the inherited setResult on it first, and then queues a
 * GroupLeaveTask on the dispatcher's mainHandler so group listeners receive it.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.LeaveGroupCommand;

final class GroupLeaveNotifier extends LeaveGroupCommand {

  final TaldelorApiImpl dispatcher;

  GroupLeaveNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void setResult(TaldelorGroup group, int code) {
    super.setResult(group, code);
    dispatcher.mainHandler.postAbs(new GroupLeaveTask(this, group, code));
  }
}
