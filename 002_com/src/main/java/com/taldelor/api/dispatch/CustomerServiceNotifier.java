/*
 * Receives a customer-service request's result, runs the inherited notifyResult first, then queues
 * a CustomerServiceTask on the dispatcher's mainHandler so listeners receive it together with the
 * name this notifier was built with.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.bean.CustomerService;
import com.taldelor.api.net.command.RequestCsCommand;

final class CustomerServiceNotifier extends RequestCsCommand {

  final String name;
  final TaldelorApiImpl dispatcher;

  CustomerServiceNotifier(TaldelorApiImpl dispatcher, String name) {
    super();
    this.dispatcher = dispatcher;
    this.name = name;
  }

  @Override
  public final void notifyResult(CustomerService service, String text, int code) {
    super.notifyResult(service, text, code);
    dispatcher.mainHandler.postAbs(new CustomerServiceTask(this, service, text, code));
  }
}
