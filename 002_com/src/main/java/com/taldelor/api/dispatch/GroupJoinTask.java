/*
 * Passes one group-enter result to the listeners in the dispatcher's groupListeners through
 * onJoinGroup, along with the dispatcher's appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorGroupListener;
import com.taldelor.api.bean.TaldelorGroup;

final class GroupJoinTask implements Runnable {

  private TaldelorGroup group;
  private int code;
  private GroupJoinNotifier owner;

  GroupJoinTask(GroupJoinNotifier owner, TaldelorGroup group, int code) {
    this.owner = owner;
    this.group = group;
    this.code = code;
  }

  @Override
  public final void run() {
    // A cancelled future on the owning command suppresses delivery; an Exception from one listener
    // is printed and the others are still called.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorGroupListener listener : owner.dispatcher.groupListeners) {
        try {
          listener.onJoinGroup(owner.dispatcher.appKey, owner.dispatcher.username, group, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
