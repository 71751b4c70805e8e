/*
 * Per-uri download record holding the current status and the listeners added by download.
 */
package com.taldelor.qihoo.net;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask2 {
	DownloadStatus status;
	List<DownloadCallback2> listeners = new ArrayList<DownloadCallback2>();
}
