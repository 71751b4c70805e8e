/*
 * Takes the groups found by a group search, runs the inherited deliver on them first, and then
 * queues a GroupSearchTask on the dispatcher's mainHandler so group listeners receive the matches.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.GroupSearchCommand;

import java.util.List;

final class GroupSearchNotifier extends GroupSearchCommand {

  final TaldelorApiImpl dispatcher;

  GroupSearchNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliver(List<TaldelorGroup> groups, int code) {
    super.deliver(groups, code);
    dispatcher.mainHandler.postAbs(new GroupSearchTask(this, groups, code));
  }
}
