/*
 * Stand-in for the SDK's HTTP servers (its services on some 40 hosts, the account SDK's, the pay
 * channels', the chat UI's and the chat library's registration portal), none of which can be had.
 * The SDK reaches it through the setting sdk.server (host:port), which sends every request here with
 * its own host in the Host header; requests are routed by that host and the path. Each family of
 * services registers its routes in its own class (see families()). What requests tell it is kept in
 * memory (Store); what a real server holds by itself comes from standin/http/data.json.
 *
 *   java -cp ... standin.http.HttpStandIn PORT
 */
package standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpStandIn {

	/** One endpoint: the body of its answer (a String, JSONObject, JSONArray or byte[]) */
	public interface Endpoint {
		Object answer(Call call) throws Exception;
	}

	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private final Store store = new Store();
	private HttpServer server;
	private ExecutorService threads;

	private HttpStandIn() {
		families();
	}

	/** Each family of services registers its routes: one line each. */
	private void families() {
		new Login(this);
		new AccountSdk(this);
		// pay, social, support and chat families register here
		new Support(this);
		new Pay(this);
		new Social(this);
		new ChatHttp(this);
		new Pages(this);
	}

	/**
	 * Answers the requests to host (without port; "*" for any host) and path with the endpoint.
	 */
	public void route(String host, String path, Endpoint endpoint) {
		routes.put(host + path, endpoint);
	}

	public Store store() {
		return store;
	}

	/** Starts a stand-in on the port (0: any free one) of the loopback address. */
	public static HttpStandIn start(int port) throws IOException {
		HttpStandIn standIn = new HttpStandIn();
		standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		standIn.threads = Executors.newCachedThreadPool();
		standIn.server.setExecutor(standIn.threads);
		standIn.server.createContext("/", standIn::serve);
		standIn.server.start();
		return standIn;
	}

	/** host:port, the value of the setting sdk.server */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		threads.shutdownNow();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String line = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
				+ exchange.getRequestURI();
		int status;
		byte[] out;
		try {
			Call call = new Call(exchange, read(exchange.getRequestBody()));
			Endpoint endpoint = routes.get(call.host + call.path);
			if (endpoint == null) {
				endpoint = routes.get("*" + call.path);
			}
			Object body = endpoint == null ? null : endpoint.answer(call);
			status = body == null ? 404 : call.status;
			out = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body : body.toString().getBytes("UTF-8");
			if (body instanceof JSONObject || body instanceof JSONArray) {
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			} else if (body instanceof String && !call.reply.containsKey("Content-Type")) {
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			}
			for (Map.Entry<String, List<String>> h : call.reply.entrySet()) {
				exchange.getResponseHeaders().put(h.getKey(), h.getValue());
			}
			line += endpoint == null ? " -> 404 no route" : " -> " + status + (call.note == null ? "" : " " + call.note);
		} catch (Throwable e) {
			status = 500;
			out = String.valueOf(e).getBytes("UTF-8");
			line += " -> 500 " + e;
		}
		log(line);
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	static void log(String line) {
		System.out.println("[http stand-in] " + line);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		HttpStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		log("listening on " + standIn.address() + String.format(Locale.ROOT,
				"; the SDK's settings: -Dsdk.server=%s -Dsdk.server.rsa=%s", standIn.address(), Codec.publicKey()));
	}
}
