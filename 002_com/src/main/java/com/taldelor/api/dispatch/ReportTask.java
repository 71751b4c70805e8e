/*
 * Passes a report's code, with the user stored on the notifier, to the listeners in the
 * dispatcher's userListeners through onReport.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorUserListener;

final class ReportTask implements Runnable {

  private int code;
  private ReportNotifier owner;

  ReportTask(ReportNotifier owner, int code) {
    this.owner = owner;
    this.code = code;
  }

  @Override
  public final void run() {
    // A cancelled future on the owning command suppresses delivery; an Exception from one listener
    // is printed and the rest still run.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorUserListener listener : owner.dispatcher.userListeners) {
        try {
          listener.onReport(owner.dispatcher.appKey, owner.dispatcher.username, owner.user, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
