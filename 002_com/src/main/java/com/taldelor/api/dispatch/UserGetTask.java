/*
 * Passes one fetched user and its code to the listeners in the dispatcher's userListeners through
 * onGetUser, along with the dispatcher's appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorUserListener;
import com.taldelor.api.bean.TaldelorUser;

final class UserGetTask implements Runnable {

  private TaldelorUser user;
  private int code;
  private UserGetNotifier owner;

  UserGetTask(UserGetNotifier owner, TaldelorUser user, int code) {
    this.owner = owner;
    this.user = user;
    this.code = code;
  }

  @Override
  public final void run() {
    // A cancelled future on the owning command suppresses delivery; an Exception from one listener
    // is printed and the others are still called.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorUserListener listener : owner.dispatcher.userListeners) {
        try {
          listener.onGetUser(owner.dispatcher.appKey, owner.dispatcher.username, user, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
