/*
 * Takes a group-dismiss result, runs the inherited notifyResult on it first, and then queues a
 * GroupDismissTask on the dispatcher's mainHandler so group listeners receive it.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.net.command.DismissGroupCommand;

final class GroupDismissNotifier extends DismissGroupCommand {

  final TaldelorApiImpl dispatcher;

  GroupDismissNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  public final void notifyResult(TaldelorGroup group, int code) {
    super.notifyResult(group, code);
    dispatcher.mainHandler.postAbs(new GroupDismissTask(this, group, code));
  }
}
