package com.taldelor.api.dispatch;

import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.command.UserModifyCommand;

/**
 * Extends the user-modify command so each result is also posted to the user listeners.
 */
final class UserModifyNotifier extends UserModifyCommand {

  final Dispatcher dispatcher;

  UserModifyNotifier(Dispatcher dispatcher) {
    super();
    this.dispatcher = dispatcher;
  }

  @Override
  protected final void deliver(TaldelorUser user, int code) {
    super.deliver(user, code);
    // Queued only after the base class has handled the result.
    dispatcher.handler.postAbs(new UserModifyTask(this, user, code));
  }
}
