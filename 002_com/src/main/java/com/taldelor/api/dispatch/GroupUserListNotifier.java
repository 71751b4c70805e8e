/*
 * Takes a group's member list, runs the inherited deliver on it first, and then queues a
 * GroupUserListTask on the dispatcher's mainHandler for group listeners.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.command.GroupUserListCommand;

import java.util.List;

final class GroupUserListNotifier extends GroupUserListCommand {

  /**
   * The type given at construction is not used here; GroupUserListTask reads it and hands it back
   * unchanged to each listener call.
   */
  final int type;
  final TaldelorApiImpl dispatcher;

  GroupUserListNotifier(TaldelorApiImpl dispatcher, int type) {
    super();
    this.dispatcher = dispatcher;
    this.type = type;
  }

  @Override
  public final void deliver(List<TaldelorUser> users, TaldelorGroup group, int code) {
    super.deliver(users, group, code);
    dispatcher.mainHandler.postAbs(new GroupUserListTask(this, group, users, code));
  }
}
