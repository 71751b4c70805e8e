/*
 * Part of the HTTP stand-in (see HttpStandIn): one request as the endpoints read it, and the status,
 * headers and cookies of its answer.
 */
package standin.http;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Call {

	public final String method;
	/** the Host header without its port */
	public final String host;
	public final String path;
	/** the raw body */
	public final byte[] body;
	/**
	 * The parameters of the query and of a form body, URL-decoded, with those the request carries
	 * encrypted: "parad" (under Codec.PARAM_KEY, URL-encoded), "data" with "skey", and "d" with "k"
	 * (under the request's key, read from "skey"/"k" with the stand-in's private key).
	 */
	public final Map<String, String> params = new HashMap<String, String>();
	/** the DES key of a signed request ("skey" or "k"), null for others */
	public final String key;
	private final HttpExchange exchange;

	int status = 200;
	String note;
	final Map<String, List<String>> reply = new HashMap<String, List<String>>();

	Call(HttpExchange exchange, byte[] body) {
		this.exchange = exchange;
		this.method = exchange.getRequestMethod();
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host;
		this.host = host.indexOf(':') < 0 ? host : host.substring(0, host.indexOf(':'));
		this.path = exchange.getRequestURI().getRawPath();
		this.body = body;
		params.putAll(Codec.query(exchange.getRequestURI().getRawQuery(), true));
		String type = header("Content-Type");
		if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
			params.putAll(Codec.query(new String(body, StandardCharsets.UTF_8), true));
		}
		if (params.containsKey("parad")) {
			params.putAll(Codec.query(Codec.decrypt(params.get("parad"), Codec.PARAM_KEY), true));
		}
		String key = null;
		if (params.containsKey("skey") || params.containsKey("k")) {
			key = Codec.rsaDecrypt(params.containsKey("skey") ? params.get("skey") : params.get("k"));
			String data = params.containsKey("skey") ? params.get("data") : params.get("d");
			if (key != null && data != null) {
				params.putAll(Codec.query(Codec.decrypt(data, key), false));
			}
		}
		this.key = key;
	}

	public String param(String name) {
		return params.get(name);
	}

	/** the parameter, or def when it is missing or empty */
	public String param(String name, String def) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? def : value;
	}

	/** the answer encrypted with the request's key, for a caller that decrypts it (Base64 of DES) */
	public String encrypted(Object answer) {
		return Codec.encrypt(answer.toString(), key);
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** a cookie of the request's Cookie headers, null when it has none of that name */
	public String cookie(String name) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String pair : header.split(";")) {
					int i = pair.indexOf('=');
					if (i > 0 && pair.substring(0, i).trim().equals(name)) {
						return pair.substring(i + 1).trim();
					}
				}
			}
		}
		return null;
	}

	/** the answer's HTTP status (200 unless set) */
	public void status(int status) {
		this.status = status;
	}

	public void replyHeader(String name, String value) {
		List<String> values = reply.get(name);
		if (values == null) {
			reply.put(name, values = new ArrayList<String>());
		}
		values.add(value);
	}

	public void setCookie(String name, String value) {
		replyHeader("Set-Cookie", name + "=" + value + "; path=/");
	}

	/** a word for the request's line of the log */
	public void note(String note) {
		this.note = this.note == null ? note : this.note + "; " + note;
	}
}
