/*
 * Passes one list of search matches and its code to the listeners in the dispatcher's
 * groupListeners through onSearchGroup, along with appKey and username.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorGroupListener;

import java.util.List;

final class GroupSearchTask implements Runnable {

  private List groups;
  private int code;
  private GroupSearchNotifier owner;

  GroupSearchTask(GroupSearchNotifier owner, List groups, int code) {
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
          listener.onSearchGroup(owner.dispatcher.appKey, owner.dispatcher.username, groups, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
