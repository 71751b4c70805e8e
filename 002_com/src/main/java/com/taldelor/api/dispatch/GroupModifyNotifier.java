/*
 * Takes a group-modify result, runs the inherited setResult on it first, and then queues a
 * GroupModifyTask on the dispatcher's mainHandler so group listeners receive it.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.ModifyGroupCommand;

final class GroupModifyNotifier extends ModifyGroupCommand {

  final TaldelorApiImpl dispatcher;

  GroupModifyNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  protected final void setResult(TaldelorGroup group, int code) {
    super.setResult(group, code);
    dispatcher.mainHandler.postAbs(new GroupModifyTask(this, group, code));
  }
}
