/*
 * Passes one user-modify result to the listeners in the dispatcher's userListeners through
 * onModifyUser, along with the dispatcher's appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorUserListener;
import com.taldelor.api.bean.TaldelorUser;

final class UserModifyTask implements Runnable {

  private TaldelorUser user;
  private int code;
  private UserModifyNotifier owner;

  UserModifyTask(UserModifyNotifier owner, TaldelorUser user, int code) {
    this.owner = owner;
    this.user = user;
    this.code = code;
  }

  @Override
  public final void run() {
    // Cancellation of the owning command's future suppresses delivery; an Exception from one
    // listener is printed and the others are still called.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorUserListener listener : owner.dispatcher.userListeners) {
        try {
          listener.onModifyUser(owner.dispatcher.appKey, owner.dispatcher.username, user, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
