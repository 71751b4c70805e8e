package com.taldelor.api.net.command;

import com.taldelor.api.net.http.NameValuePair2;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** Direct client to server request interface */
public abstract class Request {

	/** Name of the request */
	private String name;
	/** Parameters of the request */
	private ArrayList<NameValuePair2> params;
	/** HTTP Header field of the request */
	private ArrayList<NameValuePair2> headers;
	/** HTTP Post entity */
	private HttpEntity entity;

	/**
	 * Defaults to true. ModifyGroupCommand and ModifyUserCommand override getNeedResponse to
	 * return false.
	 */
	private boolean needResponse = true;

	private android.content.Context context;

	private int code = 0;

	private byte[] body;

	/** Key for the encrypted body and response, given by the queue before sending */
	private byte[] keys;

	private static int FORMAT_FORM = 0;
	private static int FORMAT_JSON = 1;

	/**
	 * constructor
	 * url The name of the request
	 */
	public Request(String url) {
		params = new ArrayList<NameValuePair2>();
		headers = new ArrayList<NameValuePair2>();
		name = url;
	}


	public final String getName(){
		return name;
	}
	
	private void setName(String pname){
		name = pname;
	}
	/**
	 * Gets the parameter
	 */
	public final ArrayList<NameValuePair2> getParams() {
		// Returns the live list, not a copy, so a caller adding to it changes the request.
		return params;
	}

	private void addParam(String key, Object value) {
		NameValuePair2 param = new NameValuePair2(key, String.valueOf(value));
		params.add(param);
	}
	
	/**
	 * Add a request parameter
	 * key is the parameter name
	 * value is the value of the parameter
	 */
	public final void addParam(String key, String value) {
		// A null value is turned into the text "null" by String.valueOf and sent that way.
		NameValuePair2 param = new NameValuePair2(key, String.valueOf(value));
		params.add(param);
	}

	/**
	 * Add a request parameter
	 * key is the parameter name
	 * value is the value of the parameter
	 */
	protected final void addParam(String key, int value) {
		NameValuePair2 param = new NameValuePair2(key, String.valueOf(value));
		params.add(param);
	}

	/**
	 * Add a request parameter
	 * key is the parameter name
	 * value is the value of the parameter
	 */
	protected final void addParam(String key, long value) {
		NameValuePair2 param = new NameValuePair2(key, String.valueOf(value));
		params.add(param);
	}

	/**
	 * Add a HTTP request header
	 * key is the parameter name
	 * value is the value of the parameter
	 */
	public final void addHeader(String key, String value) {
		NameValuePair2 param = new NameValuePair2(key, value);
		headers.add(param);
	}

	/**
	 * Set the HTTP post entity
	 */
	public final void setEntity(HttpEntity pentity) {
		entity = pentity;
	}

	public final HttpEntity getEntity() {
		return entity;
	}

	/** Format 1 encodes the parameters as JSON, any other as key=value& pairs */
	private String encodeParams() {
		StringBuffer sb = null;
		// Only format 1 gives JSON. Every other value, including FORMAT_FORM's 0, gives key=value
		// pairs.
		switch (getCommandType()) {
			case 1 :
				JSONObject doc = new JSONObject();
				for (NameValuePair2 param : params) {
					try {
						// A parameter that fails to go into the document is printed and skipped,
						// and the rest are still encoded.
						doc.put(param.getName(), param.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return doc.toString();
			default :
				sb = new StringBuffer();
				for (NameValuePair2 param : params) {
					// Every pair ends with "&", so a=1 and b=2 encode as "a=1&b=2&". With no
					// parameters the result is "".
					sb.append(param.getName()+"="+param.getValue()+"&");
					
				}
				return sb.toString();
		}
	}

	/**
	 * Get the data format
	 */
	public abstract int getCommandType();

	@Override
	public final String toString() {
		// Returns the encoded parameters, following the same format rule as encodeParams.
		return encodeParams();
	}

	/**
	 * Get a list of HTTP request header
	 */
	public final ArrayList<NameValuePair2> getHeaders() {
		// Returns the live header list, not a copy.
		return headers;
	}

	/**
	 * Set the HTTP request header list
	 */
	private void setHeaders(ArrayList<NameValuePair2> headers) {
		this.headers = headers;
	}

	private android.content.Context getContext() {
		return context;
	}

	private void setContext(android.content.Context context) {
		this.context = context;
	}

	public boolean getNeedResponse() {
		return needResponse;
	}

	private void setNeedResponse(boolean needResponse) {
		this.needResponse = needResponse;
	}

	private int getCode() {
		return this.code;
	}

	public final void setCode(int pcode) {
		this.code = pcode;
	}

	/**
	 * Requests are sent encrypted unless a command overrides this.
	 */
	public boolean isEncrypted() {
		return true;
	}

	public final void setKeys(byte[] keys) {
		this.keys = keys;
	}

	protected final byte[] getKey() {
		return keys;
	}

	public final byte[] getBody() {
		return body;
	}

	public final void setBody(byte[] pbody) {
		body = pbody;
	}
}
