package com.taldelor.api.dispatch;

import com.taldelor.api.bean.CustomerService;
import com.taldelor.api.net.command.CustomerServiceCommand;

/**
 * Customer-service command that keeps the requested name, because the result passed to listeners
 * must include it.
 */
final class CustomerServiceNotifier extends CustomerServiceCommand {

  final String name;
  final Dispatcher dispatcher;

  CustomerServiceNotifier(Dispatcher dispatcher, String name) {
    super();
    this.dispatcher = dispatcher;
    this.name = name;
  }

  @Override
  public final void deliver(CustomerService service, String text, int code) {
    super.deliver(service, text, code);
    // Base delivery first; the listener callback is queued afterwards.
    dispatcher.handler.postAbs(new CustomerServiceTask(this, service, text, code));
  }
}
