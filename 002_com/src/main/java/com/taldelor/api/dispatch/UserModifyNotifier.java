/*
 * Takes a user-modify result, runs the inherited setResult on it first, and then queues a
 * UserModifyTask on the dispatcher's mainHandler so user listeners receive it.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.command.ModifyUserCommand;

final class UserModifyNotifier extends ModifyUserCommand {

  final TaldelorApiImpl dispatcher;

  UserModifyNotifier(TaldelorApiImpl dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  protected final void setResult(TaldelorUser user, int code) {
    super.setResult(user, code);
    dispatcher.mainHandler.postAbs(new UserModifyTask(this, user, code));
  }
}
