/*
 * Empty final class, visible only inside the transport package.
 */
package com.taldelor.api.net.transport;

final class ReservedHolder {

}
