/*
 * Passes one kick-out result, both the group and the kicked user, to the listeners in the
 * dispatcher's groupListeners through onKickUser, along with the dispatcher's appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorGroupListener;
import com.taldelor.api.bean.TaldelorGroup;
import com.taldelor.api.bean.TaldelorUser;

final class GroupKickTask implements Runnable {

  private TaldelorGroup group;
  private TaldelorUser user;
  private int code;
  private GroupKickNotifier owner;

  GroupKickTask(GroupKickNotifier owner, TaldelorGroup group, TaldelorUser user, int code) {
    this.owner = owner;
    this.group = group;
    this.user = user;
    this.code = code;
  }

  @Override
  public final void run() {
    // Cancellation of the owning command's future suppresses delivery entirely; an Exception from
    // one listener is printed and later listeners are still called.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorGroupListener listener : owner.dispatcher.groupListeners) {
        try {
          listener.onKickUser(owner.dispatcher.appKey, owner.dispatcher.username, group, user, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
