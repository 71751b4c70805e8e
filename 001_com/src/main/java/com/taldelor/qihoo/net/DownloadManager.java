/*
 * Process-wide singleton that tracks downloads by uri and hands the work to one background
 * HandlerThread, so posted DownloadTask jobs run one after another. download keeps a DownloadTask2
 * per uri under the lock on the tasks map and adds the caller's listener to it. It posts a job
 * only when none is already waiting or running for that uri. getStatus checks for the file on disk
 * first and otherwise reports the recorded status.
 */
package com.taldelor.qihoo.net;

import android.os.Handler;
import android.os.HandlerThread;

import com.taldelor.api.app.AppConfig;
import com.taldelor.api.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
	/**
	 * Created eagerly when the class loads, which also starts the background thread.
	 */
	private static DownloadManager instance = new DownloadManager();
	/**
	 * Keyed by the uri string exactly as passed in. It is package-visible, and download guards it
	 * by synchronizing on the map itself.
	 */
	Map<String, DownloadTask2> tasks = new HashMap<String, DownloadTask2>();
	private Handler handler;
	
	private DownloadManager() {
		HandlerThread thread = new HandlerThread("");
		thread.start();
		handler = new Handler(thread.getLooper());
	}
	
	public static DownloadManager getInstance() {
		return instance;
	}
	
	/**
	 * When isAbsolute is true, uri is itself a file path; otherwise the file is the md5 hex of uri
	 * inside FileUtil.getUvDir(). An existing file gives COMPLETED even with no task, and null
	 * means the uri was never requested.
	 */
	public DownloadStatus getStatus(String uri, boolean isAbsolute) {
		if (isAbsolute) {
			File file = new File(uri);
			if (file.exists()) {
				return DownloadStatus.COMPLETED;
			}
		} else {
			File file = new File(FileUtil.getUvDir() + "/" + AppConfig.md5Hex(uri));
			if (file.exists()) {
				return DownloadStatus.COMPLETED;
			}
		}
		DownloadTask2 task = tasks.get(uri);
		if (task == null) {
			return null;
		}
		return task.status;
	}
	
	public void download(RoomManager manager, String uri, DownloadCallback2 listener) {
		synchronized (tasks) {
			DownloadTask2 task = tasks.get(uri);
			if (task == null) {
				task = new DownloadTask2();
				task.status = DownloadStatus.WAIT;
			} else {
				// Example: a second call for the same uri while the first is still WAIT marks the
				// task DOWNLOADING, adds the new listener once and returns without posting another
				// job.
				if (task.status == DownloadStatus.DOWNLOADING || task.status == DownloadStatus.WAIT) {
					synchronized (task) {
						task.status = DownloadStatus.DOWNLOADING;
						if (!task.listeners.contains(listener)) {
							task.listeners.add(listener);
						}
						return ;
					}
				}
			}
			
			// Reached for a new uri or for one whose last run ended FAILED or COMPLETED. Listeners
			// already on a reused task stay registered.
			synchronized (task) {
				task.status = DownloadStatus.WAIT;
				if (!task.listeners.contains(listener)) {
					task.listeners.add(listener);
				}
			}
			
			tasks.put(uri, task);
		}
		// Posting happens after the map lock is released, and the job runs later on the background
		// thread.
		handler.post(new DownloadTask(this, manager, uri));
	}
}
