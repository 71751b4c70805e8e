/*
 * Keeps one lazily created queue of voice-message upload tasks that is also the Runnable draining
 * it. On first use enqueue starts a single worker thread, then puts a task. The worker removes
 * tasks with take() until stop clears started and interrupts it; leftover tasks are then cleared
 * and the worker reference reset. Two static helpers post form requests to upload and file-info
 * endpoints and read a JSON reply.
 */
package com.taldelor.api.net.transport;

import com.taldelor.api.bean.TaldelorVoiceMessage;
import com.taldelor.api.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceUploadQueue extends LinkedBlockingQueue<VoiceUploadQueue.UploadTask>
		implements Runnable {
	private static final String TAG = "voiceUpload";
	private UploadListener listener;

	private Thread worker;
	private static final long serialVersionUID = 5692814883416501250L;
	/**
	 * Set and cleared under this object's lock in start and stop; run checks it on each pass.
	 */
	private boolean started = false;
	private static VoiceUploadQueue instance;

	public static interface UploadListener {
		public void onFinish();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	private static synchronized VoiceUploadQueue getInstance() {
		if (instance == null) {
			instance = new VoiceUploadQueue();
		}
		return instance;
	}
	
	private VoiceUploadQueue() {

	}

	

	private void enqueue(TaldelorVoiceMessage voice, UploadListener l) {
		// start runs before the null check, so even a null voice starts the worker; a repeated
		// start only logs and returns false.
		start();
		if (voice == null)
			return;
		try {
			// The queue is unbounded, so put does not wait; if the calling thread is interrupted,
			// the task is dropped after the trace is printed.
			this.put(new UploadTask(voice, l));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void run() {
		// An interrupted take is ignored and the loop re-checks started, so stop's interrupt ends
		// the loop only because stop also clears started.
		while (started) {
			try {
				this.take();
			} catch (InterruptedException e) {
			}
		}
		// Tasks left after stopping are discarded, and worker is nulled under the lock that start
		// uses.
		this.clear();
		synchronized (this) {
			worker = null;
		}
	}

	private boolean start() {
		// Check and set share one lock, so concurrent calls create a single worker.
		synchronized (this) {
			if (started) {
				Log.d(TAG, "aready start");
				return false;
			}
			started = true;
			worker = new Thread(this);
			worker.start();
			return true;
		}
	}

	@SuppressWarnings("unused")
	private void stop() {
		synchronized (this) {
			started = false;
			if (worker != null) {
				// Interrupting wakes a worker blocked in take so it can see started is false.
				worker.interrupt();
				worker = null;
			}
		}
	}

	class UploadTask {
		private TaldelorVoiceMessage message;
		private UploadListener listener;
		@SuppressWarnings("unused")
		private VoiceUploadQueue queue;

		public UploadTask(TaldelorVoiceMessage message, UploadListener listener) {
			super();
			this.message = message;
			this.listener = listener;
		}

	}

	@SuppressWarnings("unused")
	private static String[] uploadFile() throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		String baseUrl = "";
		Log.d("", "upload=" + baseUrl);
		HttpPost httppost = new HttpPost(baseUrl + "UploadFile");

		HttpResponse response = null;
		response = httpClient.execute(httppost, httpContext);
		HttpEntity entity = response.getEntity();

		InputStream is = entity.getContent();
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuffer sb = new StringBuffer();
		while ((line = reader.readLine()) != null) {
			sb = sb.append(line);
		}
		Log.d(TAG, "return " + sb);
		reader.close();
		Log.d(TAG, "resp code = " + statusCode);
		switch (statusCode) {
		case 200:
			try {
				JSONObject returnObject = new JSONObject(sb.toString());
				returnObject.getString("FileID");
				return null;
			} catch (JSONException e) {
				throw e;
			}
		}
		return null;
	}

	@SuppressWarnings("unused")
	private static long getFileLength(String fileId) throws Exception {
		if (fileId == null)
			return 0;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();

		String baseUrl = "";
		Log.d("", "GetFileInfo=" + baseUrl);
		HttpPost httppost = new HttpPost(baseUrl + "GetFileInfo");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("FileID", String.valueOf(fileId)));
		// The file id is sent as a UTF-8 url-encoded form field named FileID.
		httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = null;
		response = httpClient.execute(httppost, httpContext);
		HttpEntity entity = response.getEntity();

		InputStream is = entity.getContent();
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		// The whole body is read and the reader closed before the status is checked, so the
		// response content is consumed whatever the status.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuffer sb = new StringBuffer();
		while ((line = reader.readLine()) != null) {
			sb = sb.append(line);
		}
		Log.d(TAG, "return " + sb);
		reader.close();
		Log.d(TAG, "resp code = " + statusCode);
		switch (statusCode) {
		case 200:
			try {
				JSONObject returnObject = new JSONObject(sb.toString());
				return returnObject.getLong("Length");
			} catch (JSONException e) {
				throw e;
			}
		}
		return -1;
	}

	private UploadListener getListener() {
		return listener;
	}

	private void setListener(UploadListener listener) {
		this.listener = listener;
	}
}
