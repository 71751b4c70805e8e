package com.taldelor.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The native side drives TaldelorHttpsRequest: init, headers and params, then upload(path) or
 * setPostData(data); the response comes back through the native notifyHttpsFinished, whose
 * stand-in logs it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaldelorHttpsRequestTest {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private HttpServer server;
	private volatile int status = 200;
	private volatile String method;
	private volatile String header;
	private volatile byte[] received;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			header = exchange.getRequestHeaders().getFirst("X-Token");
			received = readAll(exchange.getRequestBody());
			byte[] answer = "answer-body".getBytes(UTF8);
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** What notifyHttpsFinished was handed ("status body"), null when it was not called. */
	private static String notified() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TaldelorHttpsRequest");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private static File file(String name, byte[] content) throws Exception {
		File f = new File(Files.createTempDirectory("upload").toFile(), name);
		Files.write(f.toPath(), content);
		f.deleteOnExit();
		return f;
	}

	@Test(timeout = 20000)
	public void uploadSendsFileAndParamAsMultipartAndHandsBackResponse() throws Exception {
		File f = file("photo.jpg", "JPEG-CONTENT".getBytes(UTF8));
		TaldelorHttpsRequest req = new TaldelorHttpsRequest();
		assertTrue(req.init(1, url(), 5, 5, true));
		assertTrue(req.addHeader("X-Token:abc"));
		assertTrue(req.addPostParam("user", "\u5f20\u4e09"));
		assertTrue(req.upload(f.getPath()));

		String body = new String(received, UTF8);
		assertEquals("POST", method);
		assertEquals("abc", header);
		assertTrue(body, body.contains("name=\"user\""));
		assertTrue(body, body.contains("\u5f20\u4e09"));
		assertTrue(body, body.contains("name=\"file\"; filename=\"file\""));
		assertTrue(body, body.contains("JPEG-CONTENT"));
		assertEquals("200 answer-body", notified());
	}

	@Test(timeout = 20000)
	public void uploadDropsTheSixByteHeaderOfAudioFiles() throws Exception {
		File f = file("voice.aud", "#!AMR\nVOICE".getBytes(UTF8));
		TaldelorHttpsRequest req = new TaldelorHttpsRequest();
		assertTrue(req.init(1, url(), 5, 5, true));
		assertTrue(req.upload(f.getPath()));

		String body = new String(received, UTF8);
		assertTrue(body, body.contains("VOICE"));
		assertFalse(body, body.contains("#!AMR"));
	}

	@Test(timeout = 20000)
	public void uploadFailsWithoutCallbackOnErrorStatusOrMissingFile() throws Exception {
		TaldelorHttpsRequest req = new TaldelorHttpsRequest();
		assertTrue(req.init(1, url(), 5, 5, true));
		assertFalse(req.upload(new File("/no/such/file.jpg").getPath()));
		assertNull(received);

		status = 500;
		assertFalse(req.upload(file("a.jpg", new byte[] { 1, 2, 3 }).getPath()));
		assertTrue(received.length > 0);
		assertNull(notified());
	}

	@Test(timeout = 20000)
	public void postDataSendsBodyAndHeaderAndHandsBackResponse() throws Exception {
		TaldelorHttpsRequest req = new TaldelorHttpsRequest();
		assertTrue(req.init(1, url(), 5, 5, false));
		assertTrue(req.addHeader("X-Token:abc"));
		assertTrue(req.setPostData("k=v".getBytes(UTF8)));

		assertEquals("POST", method);
		assertEquals("abc", header);
		assertArrayEquals("k=v".getBytes(UTF8), received);
		assertEquals("200 answer-body", notified());
	}

	@Test(timeout = 20000)
	public void getWithoutDataStaysGetAndErrorStatusOrBadMethodFails() throws Exception {
		TaldelorHttpsRequest req = new TaldelorHttpsRequest();
		assertTrue(req.init(0, url(), 5, 5, false));
		assertTrue(req.setPostData(null));
		assertEquals("GET", method);
		assertEquals("200 answer-body", notified());

		ShadowLog.clear();
		status = 404;
		assertTrue(req.init(0, url(), 5, 5, false));
		assertFalse(req.setPostData(null));
		assertNull(notified());

		assertFalse(req.init(4, url(), 5, 5, false));
	}
}
