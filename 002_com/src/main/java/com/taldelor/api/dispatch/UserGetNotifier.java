package com.taldelor.api.dispatch;

import com.taldelor.api.absl.AbsHttpQueue;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.command.UserGetCommand;

/**
 * User-lookup command built on the given HTTP queue that also posts each result to the user
 * listeners.
 */
final class UserGetNotifier extends UserGetCommand {

  final Dispatcher dispatcher;

  UserGetNotifier(Dispatcher dispatcher, AbsHttpQueue queue) {
    super(queue);
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliver(TaldelorUser user, int code) {
    super.deliver(user, code);
    // Queued only after the base class has handled the result.
    dispatcher.handler.postAbs(new UserGetTask(this, user, code));
  }
}
