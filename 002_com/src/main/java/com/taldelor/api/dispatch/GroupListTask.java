/*
 * Passes one group list and its code to the listeners in the dispatcher's groupListeners through
 * onGetGroupList, along with appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorGroupListener;

import java.util.List;

final class GroupListTask implements Runnable {

  private List groups;
  private int code;
  private GroupListNotifier owner;

  GroupListTask(GroupListNotifier owner, List groups, int code) {
    this.owner = owner;
    this.groups = groups;
    this.code = code;
  }

  @Override
  public final void run() {
    // A cancelled future on the owning command suppresses delivery; an Exception from one listener
    // is printed and the others are still called.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorGroupListener listener : owner.dispatcher.groupListeners) {
        try {
          listener.onGetGroupList(owner.dispatcher.appKey, owner.dispatcher.username, groups, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
