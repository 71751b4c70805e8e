/*
 * Runnable that hands one customer-service result to the listeners in the dispatcher's
 * serverListeners, passing the dispatcher's appKey and username plus the name kept by the notifier
 * that created it.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.TaldelorCSListener;
import com.taldelor.api.bean.CustomerService;

final class CustomerServiceTask implements Runnable {

  private CustomerService service;
  private String text;
  private int code;
  private CustomerServiceNotifier owner;

  CustomerServiceTask(CustomerServiceNotifier owner, CustomerService service, String text, int code) {
    this.owner = owner;
    this.service = service;
    this.text = text;
    this.code = code;
  }

  @Override
  public final void run() {
    // Nothing is delivered if the owning command's future was cancelled before this task ran; an
    // Exception thrown by one listener is printed and the loop continues with the next.
    if (!owner.getFuture().isCancelled()) {
      for (TaldelorCSListener listener : owner.dispatcher.serverListeners) {
        try {
          listener.onGetCustomerService(owner.dispatcher.appKey, owner.dispatcher.username, service, owner.name, text, code);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
