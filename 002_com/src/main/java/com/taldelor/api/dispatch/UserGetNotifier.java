/*
 * Takes a fetched user, runs the inherited deliverResult on it first, and then queues a
 * UserGetTask on mainHandler for user listeners. The AbsHttpQueue given at construction is passed
 * straight to the superclass.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.absl.AbsHttpQueue;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.net.command.GetUserCommand;

final class UserGetNotifier extends GetUserCommand {

  final TaldelorApiImpl dispatcher;

  UserGetNotifier(TaldelorApiImpl dispatcher, AbsHttpQueue queue) {
    super(queue);
    this.dispatcher = dispatcher;
  }

  @Override
  public final void deliverResult(TaldelorUser user, int code) {
    super.deliverResult(user, code);
    dispatcher.mainHandler.postAbs(new UserGetTask(this, user, code));
  }
}
