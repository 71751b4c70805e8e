/*
 * Takes a kick-out result made of the group, the affected user and a code, runs the inherited
 * setResult on it first, and then queues a GroupKickTask on the dispatcher's mainHandler for group
 * listeners.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.command.KickOutCommand;

final class GroupKickNotifier extends KickOutCommand {

  final TaldelorApiImpl dispatcher;

  GroupKickNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void setResult(TaldelorGroup group, TaldelorUser user, int code) {
    super.setResult(group, user, code);
    dispatcher.mainHandler.postAbs(new GroupKickTask(this, group, user, code));
  }
}
