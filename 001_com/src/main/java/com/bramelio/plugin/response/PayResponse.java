/*
 * Serializable payment result with a status, response and error codes, a message and an optional
 * extras map; toString prints one labelled field per line.
 */
package com.bramelio.plugin.response;

import java.io.Serializable;
import java.util.HashMap;

public final class PayResponse
  implements Serializable
{
  public int serviceCode;

  public int funCode;

  public String status = null;

  public String respCode = null;

  public String errorCode = null;

  public String respMsg = null;

  public HashMap extras = null;

  @Override
  public final String toString()
  {
    StringBuffer sb = new StringBuffer();
    // extras is appended last using HashMap's own toString, which prints "null" when it is unset.
    sb.append("service_code= ").append(this.serviceCode).append("\n").append("funcode= ").append(this.funCode).append("\n").append("status= ").append(this.status).append("\n").append("respCode= ").append(this.respCode).append("\n").append("errorCode=").append(this.errorCode).append("\n").append("respMsg= ").append(this.respMsg).append("\n").append(this.extras);
    return sb.toString();
  }
}
