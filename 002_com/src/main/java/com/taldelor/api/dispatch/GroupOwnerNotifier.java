/*
 * Takes an owner-change result made of the group, the user and a code, runs the inherited
 * setResultCode on it first, and then queues a GroupOwnerTask on the dispatcher's mainHandler for
 * group listeners.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.command.ChangeGroupOwnerCommand;

final class GroupOwnerNotifier extends ChangeGroupOwnerCommand {

  final TaldelorApiImpl dispatcher;

  GroupOwnerNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void setResultCode(TaldelorGroup group, TaldelorUser user, int code) {
    super.setResultCode(group, user, code);
    dispatcher.mainHandler.postAbs(new GroupOwnerTask(this, group, user, code));
  }
}
