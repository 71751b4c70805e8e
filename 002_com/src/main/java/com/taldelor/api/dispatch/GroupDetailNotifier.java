/*
 * Takes a group-detail result, runs the inherited notifyResult on it first, and then queues a
 * GroupDetailTask on the dispatcher's mainHandler so group listeners receive it.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.GetGroupDetailCommand;

final class GroupDetailNotifier extends GetGroupDetailCommand {

  final TaldelorApiImpl dispatcher;

  GroupDetailNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void notifyResult(TaldelorGroup group, int code) {
    super.notifyResult(group, code);
    dispatcher.mainHandler.postAbs(new GroupDetailTask(this, group, code));
  }
}
