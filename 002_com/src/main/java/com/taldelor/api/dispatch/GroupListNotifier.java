/*
 * Takes the list of groups returned by a group-list request, runs the inherited notifyResult on it
 * first, and then queues a GroupListTask on the dispatcher's mainHandler so group listeners
 * receive it.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.GetGroupListCommand;

import java.util.List;

final class GroupListNotifier extends GetGroupListCommand {

  final TaldelorApiImpl dispatcher;

  GroupListNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void notifyResult(List<TaldelorGroup> groups, int code) {
    super.notifyResult(groups, code);
    dispatcher.mainHandler.postAbs(new GroupListTask(this, groups, code));
  }
}
