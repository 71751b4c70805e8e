/*
 * Fetches a server notice and shows it in a system-alert overlay window while the host app is in
 * the foreground. requestNotice starts a NoticeTask, and its result callback passes the notice's
 * title and content to showNotice. showNotice fills the shared NoticeView, attaches it to the
 * window once and starts a one-second foreground check. The handler repeats that check until the
 * app leaves the foreground, then hideNotice detaches the view and drops pending checks. Closing
 * the view from its button or backdrop also calls hideNotice.
 */
package com.qihoo.gamecenter.sdk.support.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.notice.task.NoticeTask;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NoticeManager {
	private static NoticeManager instance = null;
	private WindowManager windowManager;
	private Context context;
	private NoticeHandler handler;
	private NoticeView noticeView;
	private WindowManager.LayoutParams layoutParams;

	/**
	 * Holds the manager only through a weak reference; once that reference is cleared, a pending
	 * message does nothing.
	 */
	private static class NoticeHandler extends Handler {
		private static final int MSG_CHECKTIMEOUT = 100;
		private WeakReference manager;

		public NoticeHandler(NoticeManager manager) {
			this.manager = new WeakReference(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			NoticeManager manager = (NoticeManager) this.manager.get();
			if (manager == null) {
				return;
			}
			switch (msg.what) {
			case MSG_CHECKTIMEOUT:
				manager.onCheckTimeout();
				break;
			default:
				break;
			}
		}
	}

	// keeps checking every second while the app stays in the foreground
	private void onCheckTimeout() {
		if (DisplayUtil.isAppForeground(context)) {
			handler.sendEmptyMessageDelayed(NoticeHandler.MSG_CHECKTIMEOUT,
					1000L);
		} else {
			// This is the only timed path that removes the notice, and hideNotice also cancels any
			// remaining check.
			hideNotice();
		}
	}

	private NoticeManager(Context context) {
		this.context = context;
		handler = new NoticeHandler(this);
		initNoticeView();
	}

	private void initNoticeView() {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ALERT puts the notice in its own window above app windows rather than inside
		// an activity layout.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.format = PixelFormat.TRANSPARENT;

		noticeView = new NoticeView(context);
		// Sets the content text's gravity only, so notice bodies are aligned to the top left.
		noticeView.setNoticeGravity(Gravity.LEFT | Gravity.TOP);
		noticeView.setNoticeClosedListener(new NoticeView.NoticeClosedListener() {
			@Override
			public void onClosed() {
				hideNotice();
			}
		});
	}

	private void hideNotice() {
		if (noticeView != null && noticeView.getParent() != null) {
			windowManager.removeView(noticeView);
		}
		if (handler.hasMessages(NoticeHandler.MSG_CHECKTIMEOUT)) {
			handler.removeMessages(NoticeHandler.MSG_CHECKTIMEOUT);
		}
	}

	private void showNotice(String title, String content) {
		// A null or empty title or content shows nothing and leaves any visible notice and its
		// timer as they are.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
			return; // no message show
		}

		if (DisplayUtil.isAppForeground(context)) {
			noticeView.showNotice(title, content);
			// The parent check stops a second notice from adding the same view again; only its
			// text is replaced.
			if (noticeView.getParent() == null) {
				windowManager.addView(noticeView, layoutParams);
			}
			// Removing the pending check before queuing a new one leaves a single one-second
			// timer, however many notices arrive.
			handler.removeMessages(NoticeHandler.MSG_CHECKTIMEOUT);
			handler.sendEmptyMessageDelayed(NoticeHandler.MSG_CHECKTIMEOUT,
					1000L);
		}
	}

	/**
	 * The first caller's context is kept for the life of the singleton, and contexts passed later
	 * are ignored.
	 */
	public static NoticeManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeManager(context);
		}
		return instance;
	}

	public void requestNotice(String userId) {
		Intent intent = new Intent();
		// type_id is 1 for this request, and user_id is sent only when it is non-empty.
		intent.putExtra("type_id", "1");
		if (!TextUtils.isEmpty(userId)) {
			intent.putExtra("user_id", userId);
		}

		NoticeTask task = new NoticeTask(context, intent);
		task.start(new BaseTaskTermination() {
			@Override
			public void onResult(String result, Context context) {
				super.onResult(result, context);

				SupportLogger.info("NoticeManager",
						" --> NoticeTask.callBack(Context ctx) -- > result = ",
						result);

				JSONObject data = getContent();
				if (data != null) {
					// optInt yields 0 when error_code is absent, so a body without it is treated
					// as success; a missing notice object shows nothing.
					int errorCode = data.optInt("error_code");
					if (errorCode == 0) {
						JSONObject json = data.optJSONObject("notice");
						if (json != null) {
							String title = json.optString("title");
							String content = json.optString("content");
							showNotice(title, content);
						}
					}
				}
			}
		});
	}
}
