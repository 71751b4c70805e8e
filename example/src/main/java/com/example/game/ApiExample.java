package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.taldelor.api.TaldelorCustomerService;
import com.taldelor.api.TaldelorHttpsRequest;
import com.taldelor.api.utils.TimeUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * 003_api's example (README), doing the part of the native chat engine that calls it: uploads a file
 * through TaldelorHttpsRequest to the chat services' UploadFile and downloads it back, printing what
 * notifyHttpsFinished is handed (its device stand-in logs it); sets the clock through GetNTPAsynctask
 * from the time server TIME_HOST and prints the time it got; reads the customer-service targets
 * (TaldelorCustomerService) from the services' GetCsList answer and prints them. SERVICES is the
 * services' address, which a chat login names; the requests go to the server the setting sdk.server
 * names, with the services' host in the Host header. Runs under Robolectric, as the game does.
 *
 *   ApiExample SERVICES TIME_HOST FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ApiExample {

	private URI services;

	public static void main(String[] args) {
		if (args.length < 3) {
			System.err.println("usage: ApiExample SERVICES TIME_HOST FILE");
			System.exit(2);
		}
		Play.launch(ApiExample.class, args);
	}

	@Test
	public void engine() throws Exception {
		// Play.launch joined the command line's words with newlines into this property; splitting
		// gives them back.
		String[] args = System.getProperty(Play.ARGS).split("\n");
		services = URI.create(args[0]);
		boolean uploaded = request("UploadFile", true).upload(args[2]);
		System.out.println("upload: " + uploaded);
		String answer;
		if (uploaded) {
			answer = handed();
			// The answer is "status body": after the first space is the upload's JSON, whose url,
			// resolved against SERVICES, is where the file is fetched back.
			TaldelorHttpsRequest download = request(new JSONObject(answer.substring(answer.indexOf(' ') + 1)).getString("url"), false);
			System.out.println("download: " + download.setPostData(null));
			handed();
		}

		// GetNTPAsynctask and TaldelorCustomerService.jsonToCustomerService are the engine's to call (over JNI, past Java's access)
		Constructor<?> ntp = Class.forName("com.taldelor.api.GetNTPAsynctask").getDeclaredConstructor();
		ntp.setAccessible(true);
		@SuppressWarnings("unchecked")
		AsyncTask<String, Void, Boolean> task = (AsyncTask<String, Void, Boolean>) ntp.newInstance();
		// The task runs off the main thread; get waits at most 40 s for its result and throws a
		// TimeoutException past that.
		boolean synced = task.execute(args[1]).get(40, TimeUnit.SECONDS);
		System.out.println("time synced: " + synced);
		// Runs what the task posted to the main thread (its onPostExecute) before the time is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("time from " + (synced ? args[1] : "the device's clock") + ": " + Instant.ofEpochSecond(TimeUtil.getCurrentTime()));

		request("GetCsList", false).setPostData(null);
		answer = handed();
		// The answer's body is JSON whose csList array holds one customer-service target per
		// entry.
		JSONArray list = new JSONObject(answer.substring(answer.indexOf(' ') + 1)).getJSONArray("csList");
		Method read = TaldelorCustomerService.class.getDeclaredMethod("jsonToCustomerService", String.class);
		read.setAccessible(true);
		for (int i = 0; i < list.length(); i++) {
			// The reader takes JSON text, so each entry is written back out as a string.
			TaldelorCustomerService cs = (TaldelorCustomerService) read.invoke(null, list.getJSONObject(i).toString());
			System.out.println("customer service " + cs.getCSId() + " (" + cs.getNickname() + ", id " + cs.getGroupId() + "): " + cs.GetCSInfo());
		}
	}

	/** A request of the engine's to the services, at the server sdk.server names. */
	private TaldelorHttpsRequest request(String path, boolean upload) {
		URI u = services.resolve(path);
		TaldelorHttpsRequest request = new TaldelorHttpsRequest();
		// The connection goes to sdk.server when it is set, else to the services' own host; the
		// path and any query come from the resolved address, and an upload posts (1) while the
		// rest get (0).
		request.init(upload ? 1 : 0, "http://" + System.getProperty("sdk.server", u.getAuthority()) + u.getRawPath()
				+ (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()), 10, 10, upload);
		// Whatever server is reached, the Host header keeps naming the services' host.
		request.addHeader("Host:" + u.getAuthority());
		return request;
	}

	/** What notifyHttpsFinished was handed last ("status body"), printed. */
	private static String handed() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TaldelorHttpsRequest");
		String last = logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
		System.out.println("notifyHttpsFinished: " + last);
		return last;
	}
}
