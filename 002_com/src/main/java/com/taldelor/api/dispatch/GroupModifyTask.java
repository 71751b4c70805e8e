/*
 * Passes one group-modify result to the listeners in the dispatcher's groupListeners through
 * onModifyGroup, along with the dispatcher's appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorGroupListener;
import com.taldelor.api.bean.TaldelorGroup;

final class GroupModifyTask implements Runnable {

  private TaldelorGroup group;
  private int code;
  private GroupModifyNotifier owner;

  GroupModifyTask(GroupModifyNotifier owner, TaldelorGroup group, int code) {
    this.owner = owner;
    this.group = group;
    this.code = code;
  }

  @Override
  public final void run() {
    // Cancellation of the owning command's future suppresses delivery; an Exception from one
    // listener is printed and later listeners are still called.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorGroupListener listener : owner.dispatcher.groupListeners) {
        try {
          listener.onModifyGroup(owner.dispatcher.appKey, owner.dispatcher.username, group, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
