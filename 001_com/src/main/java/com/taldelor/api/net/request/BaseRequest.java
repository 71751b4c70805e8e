/*
 * Holds the parts of an outgoing request: a name, ordered query parameters and headers stored as
 * name-value pairs, an optional raw body and a body handler. Subclasses add parameters through the
 * protected addParam methods, and toString joins them into a query string.
 */
package com.taldelor.api.net.request;

import com.taldelor.api.net.http.NameValuePair2;
import com.taldelor.api.net.http.RequestBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseRequest
{
	private byte[] body;
	private RequestBody handler;
	private List headers;
	private String name;
	/**
	 * Both lists keep insertion order and allow duplicate keys, and getParams and getHeaders
	 * return these same lists rather than copies.
	 */
	private List params;


	private boolean enabled = true;

	public BaseRequest(String name)
	{
		this.params = new ArrayList();
		this.headers = new ArrayList();
		this.name = name;
	}

	public final String getName()
	{
		return this.name;
	}

	public final List getParams()
	{
		return this.params;
	}

	protected final void addParam(String key, String value)
	{
		// String.valueOf turns a null value into the text "null" rather than failing.
		NameValuePair2 pair = new NameValuePair2(key, String.valueOf(value));
		this.params.add(pair);
	}

	protected final void addParam(String key, int value)
	{
		NameValuePair2 pair = new NameValuePair2(key, String.valueOf(value));
		this.params.add(pair);
	}

	public final void addHeader(String key, String value)
	{
		NameValuePair2 pair = new NameValuePair2(key, value);
		this.headers.add(pair);
	}

	public final void setHandler(RequestBody handler)
	{
		this.handler = handler;
	}

	public final RequestBody getHandler()
	{
		return this.handler;
	}


	@Override
	public final String toString()
	{
		BaseRequest request = this;
		StringBuffer buf = new StringBuffer();
		Iterator iterator = request.params.iterator();
		while(iterator.hasNext())
		{
			NameValuePair2 param = (NameValuePair2)iterator.next();
			// Every pair gets a trailing ampersand, so params a=1 and b=2 give "a=1&b=2&", and no
			// parameters give an empty string; names and values are not escaped.
			String line = param.getName() + "=" + param.getValue() + "&";
			buf.append(line);
		}

		return buf.toString();
	}

	public final List getHeaders()
	{
		return this.headers;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public final byte[] getBody()
	{
		return this.body;
	}

	public final void setBody(byte[] body)
	{
		this.body = body;
	}
}
