/*
 * A vertical Android view that shows the reply thread of one customer-service topic and lets the
 * user post into it. showTopic clears the shared ReplyBuffer, restores a saved draft and calls
 * loadReplies, whose AsyncTask fetches posts over HTTP, merges them into the buffer at the front
 * or back, copies the buffer into the replies array and hands it to ReplyAdapter on the UI thread.
 * The auto-load list's callbacks use the ids of the first or last buffered reply as the paging
 * anchor. sendReply posts the typed text, reloads newer replies on success and saves the text as a
 * draft on failure. Toasts and item clicks go through the Handler from setHandler, so it must be
 * set before loading or sending.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.http.HttpAgent;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.http.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.support.skin.SkinManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFlow extends LinearLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AutoLoadListView.LoadListener {

	private static final String TAG = MessageFlow.class.getSimpleName();

	/**
	 * Receives toast runnables and, for replyable items, click messages. Null until setHandler is
	 * called.
	 */
	private Handler handler;
	private AutoLoadListView listView;
	private ReplyAdapter replyAdapter;
	/**
	 * Snapshot read directly by ReplyAdapter. Each load replaces the whole array rather than
	 * changing it in place.
	 */
	private Reply[] replies;
	/**
	 * Holds the merged replies in display order. It is written on the background thread in
	 * loadInBackground and read on the UI thread by the paging and send code.
	 */
	private ReplyBuffer replyBuffer;

	private CustEditText inputField;
	private Activity activity;
	private CustButton sendButton;
	private Button attachButton;
	private String attachmentPath;
	private String draftText;
	/**
	 * At most one load is tracked; a new loadReplies cancels the pending one.
	 */
	private AsyncTask loadTask;
	private SkinManager skin;
	/**
	 * Topic being shown. sendReply, onLoadPrevious and onLoadMore dereference topic.id, so
	 * showTopic with a non-null topic must come first.
	 */
	private Reply topic;

	/**
	 * Called on the UI thread after a load result has been applied; the shown code always passes 0
	 * and an empty report.
	 */
	private interface LoadCallback {
		void onLoaded(int resultCode, String report);
	}

	public MessageFlow(Context context, Intent intent) {
		super(context);

		// The context must be an Activity, or this cast throws.
		this.activity = (Activity) context;
		skin = SkinManager.getInstance(activity);

		setOrientation(LinearLayout.VERTICAL);
		setPadding(0, DisplayUtil.dpToPx(activity, 38), 0, 0);

		replyBuffer = new ReplyBuffer(100);

		initViews();
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		int padding = DisplayUtil.dpToPx(activity, 5);

		/* 消息列表 */
		final LayoutParams layout1 = generateDefaultLayoutParams();
		// Weight 1 lets the list fill all height left above the fixed 47dp input bar.
		layout1.weight = 1.0f;
		listView = new AutoLoadListView(activity);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		listView.setDividerHeight(DisplayUtil.dpToPx(activity, 15));
		listView.setOnLoadListener(this);
		listView.setOnScrollListener(this);
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(Color.WHITE);
		this.addView(listView, layout1);

		LinearLayout inputBar = new LinearLayout(activity);
		inputBar.setGravity(Gravity.CENTER);
		inputBar.setOrientation(LinearLayout.HORIZONTAL);
		skin.loadBackground(inputBar, -1073741795);
		inputBar.setPadding(padding, padding, padding, padding);
		LayoutParams barLayout = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 47));
		addView(inputBar, barLayout);

		sendButton = new CustButton(activity);
		sendButton.setText(StringResolver.getString(StringKey.cservice_btn_send));
		sendButton.setTextColor(Color.WHITE);
		// Starts disabled; the TextWatcher below enables it once non-blank text is present.
		sendButton.setEnabled(false);
		LayoutParams btnLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		sendButton.setLayoutParams(btnLayout);
		skin.setStateBackground(sendButton, -1073741804, -1073741803, -1073741805);
		sendButton.setPadding(DisplayUtil.dpToPx(activity, 10), 0, DisplayUtil.dpToPx(activity, 10), 0);
		sendButton.initStyle();
		sendButton.initState();
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(mContext, 13.3f));

		inputField = new CustEditText(activity);
		inputField.setMaxLines(1);
		inputField.setGravity(Gravity.CENTER_VERTICAL);
		inputField.setHint(StringResolver.getString(StringKey.cservice_editor_hint));
		inputField.setHintTextColor(0xffcccccc);
		// Caps input at 1000 characters.
		inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(mContext, 13.3f));
		inputField.initStyle();
		inputField.initState();
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input such as "   " trims to "", so the field is cleared and the
				// button stays disabled. Clearing fires this watcher again with empty text.
				String text = inputField.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					text = text.trim();
					if (TextUtils.isEmpty(text)) {
						inputField.setText("");
					}
				}
				sendButton.setEnabled(!TextUtils.isEmpty(text));
			}
		});

		LinearLayout.LayoutParams ltparams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		ltparams.weight = 1.0f;
		ltparams.leftMargin = DisplayUtil.dpToPx(activity, 5);
		ltparams.rightMargin = DisplayUtil.dpToPx(activity, 5);
		inputBar.addView(inputField, ltparams);

		skin.loadBackground(inputField, -1073741794);
		inputField.setPadding(DisplayUtil.dpToPx(activity, 7), DisplayUtil.dpToPx(activity, 5), DisplayUtil.dpToPx(activity, 7), DisplayUtil.dpToPx(activity, 5));
		inputBar.addView(sendButton);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 重置用户输入框
	 */
	public void resetInput() {
		inputField.setText("");
		inputField.clearFocus();

		replyBuffer.clear();
		// An empty array, not null, keeps the adapter's getCount at 0.
		replies = new Reply[0];
		if (replyAdapter != null) {
			replyAdapter.notifyDataSetChanged();
		}

		hideLoading();
	}

	public void showTopic(Reply topic) {

		// The adapter is notified of the emptied data and then dropped. The next load result
		// creates a fresh adapter bound to the list.
		attachmentPath = null;
		this.topic = topic;

		replyBuffer.clear();
		replies = new Reply[0];
		if (replyAdapter != null) {
			replyAdapter.notifyDataSetChanged();
		}
		replyAdapter = null;

		if (this.topic != null) {
			// With a null topic, the previous draftText stays and is put back into the field.
			draftText = FeedbackHelper.loadDraft(activity, this.topic.id);
		}
		if (inputField != null) {
			inputField.setText(draftText);
			// Focus is requested 200 ms later, after the view has had time to settle.
			inputField.postDelayed(new Runnable() {

				@Override
				public void run() {
					inputField.requestFocus();
				}
			}, 200L);
		}

		if (this.topic != null) {
			showLoading("数据加载，请稍候...");
			// An initial load uses anchor 0 and the newer-replies direction.
			loadReplies(this.topic.id, false, 0, new LoadCallback() {
				@Override
				public void onLoaded(int resultCode, String report) {
					hideLoading();
				}
			});
		}
	}

	public void setAttachment(String path) {
		attachmentPath = path;
		// An empty path only clears the field; the button is retagged and reskinned only for a
		// non-empty path.
		if (!TextUtils.isEmpty(attachmentPath) && attachButton != null) {
			attachButton.setTag("to_del_attachment");
			skin.setStateBackground(attachButton, 1073741856, 1073741855, 0);
		}
	}

	private void loadReplies(final int topicId, final boolean loadEarlier, final int lastId, final LoadCallback callback) {

		// Cancelling first keeps a slow older request from overwriting a newer result.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new AsyncTask<Reply, Reply, Reply[]>() {

			@Override
			protected void onPostExecute(Reply[] result) {
				applyResult(result);
			}

			@Override
			protected Reply[] doInBackground(Reply... params) {
				return loadInBackground(params);
			}

			protected Reply[] loadInBackground(Reply... params) {
				// Offset 1 asks for earlier replies and 0 for later ones. The last argument only
				// picks which "no replies" toast is shown.
				List<Reply> replyList = fetchReplies(topicId, lastId, loadEarlier ? 1 : 0, !loadEarlier);
				if (loadEarlier) {
					// Older replies are prepended and newer ones appended, so the buffer stays in
					// thread order.
					replyBuffer.addFirst(replyList);
				} else {
					replyBuffer.addLast(replyList);
				}
				// getAll returns Object[], so each element is cast into a typed array for the
				// adapter.
				Object[] buffer = replyBuffer.getAll();
				Reply[] replies = new Reply[buffer.length];
				for (int i = 0; i < buffer.length; i++) {
					replies[i] = (Reply) buffer[i];
				}
				return replies;
			}

			protected void applyResult(Reply[] result) {
				
				SupportLogger.logI("message", "Legnth: ", result.length);
				
				replies = result;
				// The first result after showTopic creates and binds the adapter. Later results
				// only notify it, because it already reads the replaced array.
				if (replyAdapter == null) {
					replyAdapter = new ReplyAdapter();
					listView.setAdapter(replyAdapter);
				} else {
					replyAdapter.notifyDataSetChanged();
				}

				// 新的回复消息，把焦点移到最后一条
				if (!loadEarlier) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							int position = replyAdapter.getCount() - 1;
							listView.setSelection(position);
						}
					});
				}

				// Tells the list which direction finished so its auto-load state can reset.
				listView.updateLoadState(loadEarlier, true);

				// Cleared so the next loadReplies does not cancel a task that has already
				// finished.
				loadTask = null;

				if (callback != null) {
					callback.onLoaded(0, "");
				}
			}
		};
		// The params are ignored; everything is captured from the enclosing arguments.
		loadTask.execute(new Reply[0]);
	}

	/**
	 * Runs on the background thread. Returns null when error_code is non-zero, the posts array is
	 * empty or parsing throws. If every post is blank, it returns an empty list instead.
	 */
	private List<Reply> fetchReplies(final int topicId, final int lastId, final int offset, final boolean newer) {
		List<Reply> replies = null;
		final HttpAgent httpAgent = HttpImageAgentImpl.getInstance(activity);
		final String url = FeedbackHelper.buildDetailUrl(activity, topicId, lastId, offset);
		String jsonString = httpAgent.get(url);
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			if (json.getInt("error_code") == 0) {
				JSONObject contentObj = json.getJSONObject("content");
				JSONArray posts = contentObj.getJSONArray("posts");
				int replyCount = posts.length();
				if (replyCount <= 0) {
					// showToast posts through the handler because this code runs off the UI
					// thread.
					showToast(newer ? "没有新的回复" : "没有更早的回复");
				} else {
					contentObj.getInt("last_id");
					contentObj.getInt("more");
					for (int i = 0; i < replyCount; i++) {
						if (replies == null) {
							replies = new ArrayList<Reply>();
						}
						JSONObject replyObj = posts.getJSONObject(i);
						String replyTxt = replyObj.getString("content");

						// Blank content is dropped; for example "  " trims to "", and that post is
						// skipped.
						if (TextUtils.isEmpty(replyTxt) || TextUtils.isEmpty(replyTxt.trim())) {
							continue;
						}

						Reply reply = new Reply();
						reply.id = replyObj.getInt("id");
						reply.time = replyObj.getString("time");
						reply.content = replyTxt;
						reply.type = replyObj.getInt("type");
						reply.attachUrl = replyObj.getString("atta_url");
						replies.add(reply);
					}
				}
			} else {
				showToast("获取失败，请稍后重试！");
			}
		} catch (JSONException e) {
			SupportLogger.logI(TAG, "json parse exception!\n json: ", jsonString, e.toString());
		} finally {
			// The URL and raw response are logged on every path, including parse failures.
			SupportLogger.logI(TAG, "URL: ", url, "\nResult:\n", jsonString);
		}
		return replies;
	}

	/**
	 * Posting to the handler lets background code show toasts; it throws if no handler is set.
	 */
	private void showToast(final String toast) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(activity, toast);
			}
		});
	}

	/**
	 * Runs inside doInBackground. It sends the message, topic id, user id and a millisecond
	 * timestamp as a UTF-8 form with the session cookies, and returns the response body.
	 */
	private String buildSubmitRequest(final String msg, final int tid) {
		HttpExecutor httpExecutor = HttpExecutor.newInstance(mContext);
		httpExecutor.setCookies(UserSession.getCookies());
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("app_key", DisplayUtil.getAppKey(activity)));
		formParams.add(new BasicNameValuePair("question", msg));
		formParams.add(new BasicNameValuePair("tid", String.valueOf(tid)));
		formParams.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
		formParams.add(new BasicNameValuePair("t", String.valueOf(System.currentTimeMillis())));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(formParams, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			SupportLogger.logI(TAG, "encoding exceptiion", e);
		}

		// Each form field is logged only in debug builds.
		if (TraceLogger.DEBUG) {
			for (NameValuePair nameValuePair : formParams) {
				SupportLogger.logI(TAG, nameValuePair.getName(), "=", nameValuePair.getValue());
			}
		}
		return httpExecutor.postEntity("https://mgame.example/feedback/add.json", entity);
	}

	private void showLoading(String message) {
		LoadingDialog.INSTANCE.show(activity, message);
	}

	private void hideLoading() {
		LoadingDialog.INSTANCE.hide();
	}

	/**
	 * Each run reschedules itself 1000 ms later. With countdown at 0, input is disabled and the
	 * label reads "5s", then "4s" down to "1s". When countdown reaches 5, it resets to 0, the
	 * label returns to "发送" and both controls are re-enabled, which gives about a five-second
	 * lockout.
	 */
	private void startCountdown(long delay) {
		sendButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (countdown >= 5) {
					countdown = 0;
					sendButton.setText("发送");
					sendButton.setEnabled(true);
					inputField.setEnabled(true);
					return;
				}
				if (countdown == 0) {
					sendButton.setEnabled(false);
					inputField.setEnabled(false);
				}
				sendButton.setText((5 - countdown) + "s");
				countdown++;
				startCountdown(1000);
			}
		}, delay);
	}

	/**
	 * Shared by all countdown runs. Its value decides whether a run disables input, shows a second
	 * or ends the lockout.
	 */
	private int countdown = 0;

	private void sendReply() {
		final String msg = inputField.getText().toString().trim();

		// Nothing is sent when both the trimmed text and the attachment are empty.
		if (TextUtils.isEmpty(msg) && TextUtils.isEmpty(attachmentPath)) {
			return;
		}

		int last = 0;
		// The newest buffered reply id becomes the anchor for fetching replies after the send; it
		// is 0 when the buffer is empty.
		Object obj = replyBuffer.getLast();
		if (obj != null && obj instanceof Reply) {
			last = ((Reply) obj).id;
		}

		final int finalId = last;
		new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				showLoading(StringResolver.getString(StringKey.cservice_msg_sending));
			}

			@Override
			protected void onPostExecute(String json) {
				onSubmitResult(json);
			}

			@Override
			protected String doInBackground(String... params) {
				return submitInBackground(params);
			}

			protected String submitInBackground(String... params) {
				// topic.id is read on the background thread at send time.
				return buildSubmitRequest(params[0], topic.id);
			}

			// The response has two levels. The outer error_code defaults to -1 when missing, and
			// the inner content object has its own error_code and an optional error text.
			protected void onSubmitResult(String json) {
				SupportLogger.logI(TAG, "json: ", json);
				try {
					JSONObject obj = new JSONObject(json);
					int errorCode = obj.optInt("error_code", -1);
					if (errorCode == 0) {
						obj = obj.getJSONObject("content");
						errorCode = obj.getInt("error_code");
						String errorMsg = obj.optString("error");
						if (errorCode != 0) {

							if (TextUtils.isEmpty(errorMsg)) {
								showToast(StringResolver.getString(StringKey.cservice_msg_send_failure));
							} else {
								// The server's error text is shown when present, otherwise the
								// generic failure string.
								showToast(obj.getString("error"));
							}
							// A rejected send starts the countdown so the user cannot resend at
							// once.
							startCountdown(0);
						} else {

							int isOk = obj.getInt("is_ok");
							// With is_ok not 1, the method hides the loading dialog and returns
							// without saving the draft.
							if (isOk == 1) {
								// After a successful send, newer replies are fetched after the
								// anchor. The callback clears the input only once they are shown.
								loadReplies(topic.id, false, finalId, new LoadCallback() {
									@Override
									public void onLoaded(int resultCode, String report) {
										hideLoading();
										inputField.setText("");
									}
								});
								// The draft is deleted right away, without waiting for the reload
								// to finish.
								FeedbackHelper.deleteDraft(activity, topic.id);
							} else {
								hideLoading();
							}
							// Returning skips the tail below, which would save the message as a
							// draft.
							return;
						}
					} else {
						showToast(StringResolver.getString(StringKey.cservice_msg_send_failure));
					}
				} catch (JSONException e) {
					SupportLogger.logI(TAG, "json parse exception!\n json: ", json, e.toString());
				}

				// Reached on outer failure, inner error or parse exception: the loading dialog is
				// hidden and the unsent text is kept as the topic's draft.
				hideLoading();
				FeedbackHelper.saveDraft(activity, topic.id, msg);
			}
		}.execute(msg);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels a pending load so its result is not applied to a detached view.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		inputField.clearFocus();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Reads the outer replies field on every call, so swapping the array and notifying is enough
	 * to refresh.
	 */
	private class ReplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replies.length;
		}

		@Override
		public Object getItem(int position) {
			return getReply(position);
		}

		public Reply getReply(int position) {
			return replies[position];
		}

		@Override
		public long getItemId(int position) {
			Reply reply = replies[position];
			// The reply object's hashCode serves as the row id.
			return reply.hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only RepliedListItemView rows are created here, so a recycled view can be cast and
			// rebound.
			if (convertView != null) {
				RepliedListItemView item = (RepliedListItemView) convertView;
				item.bind(replies[position]);
			} else {
				convertView = new RepliedListItemView(activity).bind(replies[position]);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Clicks are ignored for non-Reply items, when no handler is set, or when the reply is not
		// replyable; otherwise the reply is sent to the handler as message 4099.
		Adapter adapter = parent.getAdapter();
		Object obj = adapter.getItem(position);
		if (obj == null || !(obj instanceof Reply)) {
			return;
		}

		if (handler == null) {
			return;
		}

		Reply reply = (Reply) obj;

		if (reply.replyable) {
			Message message = Message.obtain();
			message.what = 4099;
			message.obj = reply;
			handler.sendMessage(message);
		}

	}

	@Override
	public void onLoadPrevious() {
		// The oldest buffered reply id anchors the request for earlier replies; it is 0 when the
		// buffer is empty.
		int last = 0;
		Object obj = replyBuffer.getFirst();
		if (obj != null && obj instanceof Reply) {
			last = ((Reply) obj).id;
		}
		loadReplies(topic.id, true, last, null);
	}

	@Override
	public void onLoadMore() {
		// Uses the newest buffered id, as sendReply does, and passes no callback because no
		// loading dialog is shown.
		int last = 0;
		Object obj = replyBuffer.getLast();
		if (obj != null && obj instanceof Reply) {
			last = ((Reply) obj).id;
		}
		loadReplies(topic.id, false, last, null);
	}
}
