package com.taldelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.http.HttpStandIn;

/**
 * The native side drives TaldelorHttpsRequest: init, headers and params, then upload(path) or
 * setPostData(data); the response comes back through the native notifyHttpsFinished, whose
 * stand-in logs it. The server is the HTTP stand-in: the chat services' uploads and downloads and
 * the registration portal, reached with their host in the Host header.
 */
@RunWith(RobolectricTestRunner.class)
public class TaldelorHttpsRequestTest {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private HttpStandIn server;

	@Before
	public void startServer() throws Exception {
		server = HttpStandIn.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private TaldelorHttpsRequest request(String host, int method, String path, boolean upload) {
		TaldelorHttpsRequest req = new TaldelorHttpsRequest();
		// Method 1 posts (the uploads), 0 gets; both timeouts are 5.
		assertTrue(req.init(method, "http://" + server.address() + path, 5, 5, upload));
		assertTrue(req.addHeader("Host:" + host));
		return req;
	}

	/** What notifyHttpsFinished was handed ("status body"), null when it was not called. */
	private static String notified() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TaldelorHttpsRequest");
		// Every notification stays logged for the whole test, so the latest is the last line.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	/** Uploads the file and gives back what a GET of the address the upload's answer names hands over. */
	private String uploadAndDownload(File file) throws Exception {
		TaldelorHttpsRequest req = request("im-api.example", 1, "/UploadFile", true);
		assertTrue(req.addPostParam("user", "\u5f20\u4e09"));
		assertTrue(req.upload(file.getPath()));
		// The text is "status body"; past "200 " is the upload's JSON answer, whose url names the
		// stored file.
		String url = new JSONObject(notified().substring("200 ".length())).getString("url");
		assertTrue(request("im-api.example", 0, "/" + url, false).setPostData(null));
		return notified();
	}

	private static File file(String name, byte[] content) throws Exception {
		File f = new File(Files.createTempDirectory("upload").toFile(), name);
		Files.write(f.toPath(), content);
		f.deleteOnExit();
		return f;
	}

	@Test(timeout = 20000)
	public void uploadSendsTheFileAndHandsBackResponse() throws Exception {
		assertEquals("200 JPEG-CONTENT", uploadAndDownload(file("photo.jpg", "JPEG-CONTENT".getBytes(UTF8))));
	}

	@Test(timeout = 20000)
	public void uploadDropsTheSixByteHeaderOfAudioFiles() throws Exception {
		// A .aud file loses its first six bytes: "#!AMR\n" is six characters, so only VOICE is
		// stored.
		assertEquals("200 VOICE", uploadAndDownload(file("voice.aud", "#!AMR\nVOICE".getBytes(UTF8))));
	}

	@Test(timeout = 20000)
	public void uploadFailsWithoutCallbackOnErrorStatusOrMissingFile() throws Exception {
		assertFalse(request("im-api.example", 1, "/UploadFile", true).upload(new File("/no/such/file.jpg").getPath()));
		assertFalse(request("nowhere.example", 1, "/UploadFile", true).upload(file("a.jpg", new byte[] { 1, 2, 3 }).getPath()));
		// A failed upload hands nothing to notifyHttpsFinished, so nothing is logged.
		assertNull(notified());
	}

	@Test(timeout = 20000)
	public void postDataSendsBodyAndHeaderAndHandsBackResponse() throws Exception {
		assertTrue(request("register.example", 1, "/AppPortlet_V2/RegMachine", false).setPostData("AppKey=k&UID=alice".getBytes(UTF8)));
		assertEquals("200 {\"status\":200}", notified());
	}

	@Test(timeout = 20000)
	public void errorStatusOrBadMethodFails() throws Exception {
		// An error status makes setPostData give false and notifies nothing.
		assertFalse(request("im-api.example", 0, "/File?id=1", false).setPostData(null));
		assertNull(notified());
		// init accepts no method 4 and gives false.
		assertFalse(new TaldelorHttpsRequest().init(4, "http://" + server.address() + "/", 5, 5, false));
	}
}
