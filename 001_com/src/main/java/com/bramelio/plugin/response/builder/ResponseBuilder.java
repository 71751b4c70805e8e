/*
 * Contract for turning an integer code and string parameters into a PayResponse.
 */
package com.bramelio.plugin.response.builder;

import com.bramelio.plugin.response.PayResponse;

public interface ResponseBuilder
{
  public abstract PayResponse buildResponse(int code, String... params);
}
