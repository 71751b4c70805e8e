/*
 * Passes one group and its user list to the listeners in the dispatcher's groupListeners through
 * onGetGroupUserList. The call also carries the notifier's type, appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorGroupListener;
import com.taldelor.api.bean.TaldelorGroup;

import java.util.List;

final class GroupUserListTask implements Runnable {

  private TaldelorGroup group;
  private List users;
  private int code;
  private GroupUserListNotifier owner;

  GroupUserListTask(GroupUserListNotifier owner, TaldelorGroup group, List users, int code) {
    this.owner = owner;
    this.group = group;
    this.users = users;
    this.code = code;
  }

  @Override
  public final void run() {
    // Cancellation of the owning command's future suppresses delivery entirely; an Exception from
    // one listener is printed and later listeners are still called.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorGroupListener listener : owner.dispatcher.groupListeners) {
        try {
          listener.onGetGroupUserList(owner.dispatcher.appKey, owner.dispatcher.username, group, users, owner.type, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
