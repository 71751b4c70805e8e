/*
 * Loads the user's phone contacts through a dispatcher request, shows them in a searchable list,
 * and sends an invitation to a contact when its row button is clicked. The constructor builds the
 * whole view tree and binds widgets by numeric id. loadContacts checks contacts-access consent and
 * then either shows the authorization view or sends a request whose callback fills the list.
 * Search requests go through a Handler message that fires only if its keyword still matches the
 * latest typed text. Invite progress is shared with the adapter through an InviteStateStore: a
 * contact is marked inviting when the request is sent, and the reply callback clears that mark
 * and, on success, marks the contact invited.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.helper.FriendsUtils;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PinyinHelper;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrefsStore;
import com.qihoo.gamecenter.sdk.social.plugin.helper.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.helper.RequestArgs;
import com.qihoo.gamecenter.sdk.social.plugin.helper.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ContactsIntentBuilder;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendEntry;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendLayouts;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.InviteStateStore;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.dialog.ConfirmDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root vertical LinearLayout holding one FrameLayout that stacks the list container, the loading
 * view and a scrollable authorization view; visibility changes decide which of them shows. It is
 * the click listener for the clear button, the search button and each row's invite button.
 */
public class InviteContactsFriendSubView extends LinearLayout implements View.OnClickListener {
	private Activity activity;
	private Intent intent;
	private EditText searchInput;
	private ListView listView;
	private TextView letterHint;
	private Button searchButton;
	private View clearButton;
	private View resultPanel;
	// -- adapter
	private ContactAdapter adapter;
	private InviteFriendContactsAuthView authView;
	private View listContainer;
	// -- other
	protected boolean scrolling;
	/**
	 * Passed to the adapter, so rows can reflect inviting and invited marks, which are keyed by
	 * package name, user id and phone.
	 */
	private InviteStateStore inviteState = new InviteStateStore();
	/**
	 * True only while the list shows an unfiltered load (empty keyword); search results show no
	 * letter hint.
	 */
	private boolean letterHintEnabled = true;
	/**
	 * Cleared and refilled on every response, and given to the adapter when the adapter's data is
	 * not already this list.
	 */
	private ArrayList contacts = new ArrayList();
	/**
	 * Trimmed latest search text; the handler compares queued keywords against it.
	 */
	private String searchKeyword = "";
	private View contentScroll;
	protected OnlineLoadingView loadingView = null;
	private SubViewCallback subCallback = null;
	private ImageView placeholderImage;
	private View emptyView;

	/**
	 * Builds the views right away; the intent is kept for extras read later: screen_orientation,
	 * exclud_other_game_friends and sms.
	 */
	public InviteContactsFriendSubView(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
		initViews(activity);
	}

	/**
	 * The loading view's retry reloads the contacts as a manual reload.
	 */
	private OnlineLoadingView.LoadingListener loadingRetryListener = new OnlineLoadingView.LoadingListener() {

		@Override
		public void onRetry() {
			// retry load contacts
			loadContacts(true);
		}
	};

	public void setSubCallback(SubViewCallback callback) {
		subCallback = callback;
	}

	/**
	 * Message 1 carries the keyword as it was when sent, and the request runs only if that still
	 * equals searchKeyword, so a delayed message made stale by more typing is dropped; the
	 * keyboard is hidden either way. Message 2 hides the letter hint, one second after it was
	 * shown. All messages are ignored once the activity is finishing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				String keyword = (String) msg.obj;
				if (InviteContactsFriendSubView.this.searchKeyword.equals(keyword)) {
					requestContacts(InviteContactsFriendSubView.this.searchKeyword, true);
				}
				FriendsUtils.hideSoftInput(activity);
				break;
			case 2:
				hideLetterHint();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Expects JSON such as {"data":{"contactsSettingChanged":true}}, which causes a manual reload;
	 * a missing flag does nothing, and parse errors are swallowed.
	 */
	public void onContactsSettingChanged(String msg) {
		try {
			JSONObject callbackObj = new JSONObject(msg);
			JSONObject data = callbackObj.getJSONObject("data");
			if (data.optBoolean("contactsSettingChanged", false)) {
				loadContacts(true);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Without contacts-access consent it only shows the authorization view and sends no request.
	 * The manual flag adds just the FriendsUtils.onContactsReload call; every load asks for the
	 * full list with an empty, non-search keyword.
	 */
	public void loadContacts(boolean manual) {
		if (!PrivacySettings.getInstance().isAgreeAccessContacts(activity)) {
			showAuthView();
			return;
		}
		if (manual) {
			FriendsUtils.onContactsReload(activity);
		}
		authView.setVisibility(View.GONE);
		contentScroll.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);
		requestContacts("", false);
	}

	// -- views
	public void showLoading() {
		emptyView.setVisibility(View.GONE);
		loadingView.showLoading();
	}

	/**
	 * Hides loading and the list so the scroll view holding the authorization view covers the
	 * frame.
	 */
	public void showAuthView() {
		loadingView.hideLoading();
		listContainer.setVisibility(View.GONE);
		authView.setVisibility(View.VISIBLE);
		contentScroll.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the list container visible but hides the list and placeholder image, so only the
	 * empty-state text shows.
	 */
	public void showEmptyView() {
		listContainer.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		placeholderImage.setVisibility(View.GONE);
	}

	public void refreshAdapter() {
		if (adapter != null) {
			adapter.refresh(true);
		}
	}

	/**
	 * Counts replies with status 1 only; it is never reset here.
	 */
	private int invitedCount = 0;

	public int getInvitedCount() {
		return invitedCount;
	}

	/**
	 * Children are stacked bottom to top: the list container (search bar plus list frame with the
	 * empty text), then the loading view, then the hidden authorization scroll view. The views
	 * must be attached before bindViews, because findViewById searches this view's descendants, so
	 * the factory layouts must hold every id looked up there.
	 */
	private void initViews(Context context) {
		this.setOrientation(VERTICAL);
		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(VERTICAL);
		{
			l.addView(FriendLayouts.Factory.createSearchBar(context));
			FrameLayout frame = (FrameLayout) FriendLayouts.Factory.createListFrame(context);
			emptyView = createEmptyView(context);
			frame.addView(emptyView);
			l.addView(frame);
		}
		root.addView(l);
		root.addView(FriendLayouts.Factory.createLoadingView(context));
		authView = new InviteFriendContactsAuthView(context);
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		authView.setVisibility(View.GONE);
		scrollView.addView(authView);
		root.addView(scrollView);
		this.addView(root);
		contentScroll = scrollView;
		listContainer = l;
		bindViews();
	}

	/**
	 * The search input stays disabled and the result panel hidden until a non-empty contact list
	 * arrives; handleContactsResponse turns them on.
	 */
	private void bindViews() {
		initListView();
		clearButton = findViewById(10000054);
		searchInput = (EditText) findViewById(10000053);
		resultPanel = findViewById(10000052);
		((TextView) emptyView).setText("您的通讯录空空如也，从推荐好友页面加好友吧～");
		placeholderImage = (ImageView) findViewById(10000127);
		letterHint = (TextView) findViewById(10000056);
		searchInput.setEnabled(false);
		resultPanel.setVisibility(View.GONE);
		searchButton = (Button) findViewById(10000058);
		loadingView = (OnlineLoadingView) findViewById(10000021);
		loadingView.reset();
		loadingView.setOnClickListener(loadingRetryListener);
		bindListeners();
	}

	/**
	 * Wires the list to the adapter and shows a letter hint built from the first visible contact's
	 * nickname while the user scrolls.
	 */
	private void initListView() {
		listView = (ListView) findViewById(10000055);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			String lastNickName = "";

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The hint changes only when the first visible nickname differs from the last one
				// shown. It shows the uppercased result of PinyinHelper.toPinyin for the
				// nickname's first character, and empty nicknames are skipped.
				if (scrolling && adapter != null && letterHintEnabled) {
					Object o = adapter.getItem(firstVisibleItem);
					if (o != null) {
						if (o instanceof ContactItem) {
							ContactItem ci = (ContactItem) o;
							if (!ci.nickName.equals(lastNickName)) {
								lastNickName = ci.nickName;
								if (lastNickName.length() > 0) {
									String first = lastNickName.substring(0, 1);
									String letter = PinyinHelper.toPinyin(activity, first);
									showLetterHint(letter.toUpperCase());
								}
							}
						}
					}
				}
			}
			
			public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
				SocialLog.log("Plugin.InviteContactsFriendSubView", "onScrollStateChanged  : " + paramInt);
				// Only a touch scroll turns letter hints on; when the list goes idle the hint is
				// hidden at once.
				if (paramInt == SCROLL_STATE_TOUCH_SCROLL) {
					scrolling = true;
				}
				if (paramInt == SCROLL_STATE_IDLE) {
					hideLetterHint();
				}
			}
		});
		adapter = new ContactAdapter(activity, listView, 100, true);
		adapter.setInviteState(inviteState);
		adapter.setOnInviteClickListener(this);
		adapter.notifyDataSetInvalidated();
		listView.setAdapter(adapter);
	}

	private void bindListeners() {
		clearButton.setOnClickListener(this);
		searchInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// Every edit updates searchKeyword. When the text becomes empty after a search was
			// submitted, one delayed request for the empty keyword restores the full list, and
			// pendingSearch is cleared so this happens only once. Example: search "li", then clear
			// the field; 200 ms later, if the field is still empty, the handler requests "".
			public void afterTextChanged(Editable s) {
				String input = s.toString().trim();
				searchKeyword = input;
				// 输入为空，也请求一次
				if (TextUtils.isEmpty(searchKeyword) && pendingSearch) {
					Message msg = handler.obtainMessage(1, input);
					handler.sendMessageDelayed(msg, 200);
					pendingSearch = false;
				}

				// The clear and search buttons show only while the trimmed text is non-empty.
				if (TextUtils.isEmpty(input)) {
					clearButton.setVisibility(View.GONE);
					searchButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.VISIBLE);
				}
			}

		});
		searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Accepts the Done action or IME_NULL from the Enter key. Acting only when the
				// event is null or a key-up keeps a single key press from sending two requests,
				// and returning true consumes both key events.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL) {
					if (null == event || event.getAction() == KeyEvent.ACTION_UP) {
						Message msg = handler.obtainMessage(1, searchKeyword);
						handler.sendMessage(msg);
						pendingSearch = true;
					}
					return true;
				}
				return false;
			}

		});
		// After consent is granted it reloads and empties the search field; if pendingSearch is
		// set, the emptied text also queues the delayed empty-keyword request.
		authView.setCallback(new InviteFriendContactsAuthView.AuthCallback() {
			@Override
			public void onAuthorized() {
				loadContacts(true);
				searchInput.setText("");
			}
		});
		searchButton.setOnClickListener(this);
	}

	/**
	 * Invite buttons in rows carry their ContactItem as the view tag.
	 */
	@Override
	public void onClick(View v) {
		if (v == clearButton) {
			searchInput.setText("");
		} else if(searchButton==v)
		{
			Message msg = handler.obtainMessage(1,searchKeyword);
			handler.sendMessage(msg);
			pendingSearch = true;
		}else if (v.getTag() instanceof ContactItem) {
			inviteContact((ContactItem) v.getTag());
		}
	}

	private void hideLetterHint() {
		letterHint.setVisibility(View.GONE);
	}

	private void showLetterHint(String letter) {
		letterHint.setVisibility(View.VISIBLE);
		letterHint.setText(letter);
		Message msg = handler.obtainMessage(2);
		handler.sendMessageDelayed(msg, 1000);
	}

	private boolean pendingSearch = false;

	/**
	 * Every percent sign in the keyword is prefixed with "/" and the result is wrapped in "%"
	 * wildcards. Example: "50%" becomes "%50/%%", and "" becomes "%%".
	 */
	private void requestContacts(final String keyword, final boolean isSearch) {
		showLoading();
		scrolling = false;
		String appKey = RequestArgs.getAppKey(activity, intent);
		String qid = AccountInfo.getQid();
		String kw = keyword.replace("%", "/%");
		kw = "%" + kw + "%";
		boolean isPort = intent.getBooleanExtra("screen_orientation", false);
		boolean bool = intent.getBooleanExtra("exclud_other_game_friends", false);
		// This local intent hides the field; the two extras above were read from the field before
		// it was declared.
		Intent intent = ContactsIntentBuilder.build(appKey, qid, kw, isPort, bool);
		IDispatcherCallback callback = new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				SocialLog.log("Plugin.InviteContactsFriendSubView", "onFinished result : " + data);
				try {
					JSONObject reply = new JSONObject(data);
					int ec = reply.optInt("errno", 0);
					if (0 == ec) {
						JSONArray jsonArray = reply.optJSONArray("data");
						if (null != jsonArray) {
							handleContactsResponse(jsonArray, keyword, isSearch);
							return;
						}
					} else if (4001 == ec) {
						if (subCallback != null) {
							subCallback.onLoginExpired("您的登录已经过期，请重新登录游戏。");
						}
						loadingView.hideLoading();
						return;
					}
				} catch (JSONException e) {
				}
				emptyView.setVisibility(View.VISIBLE);
				loadingView.hideLoading();
				ToastUtil.showToast(activity, "通讯录读取失败，请重试", Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}

		};
		SocialDispatcher dispatcher = new SocialDispatcher();
		dispatcher.dispatch(activity, 518, intent, callback);
	}

	/**
	 * Only entries whose type is "contacts" are kept. An empty array, or one with no such entries,
	 * ends in the empty view. Otherwise search is enabled and the list shown.
	 */
	protected void handleContactsResponse(JSONArray data1, String keyword, boolean isSearch) throws JSONException {
		// 关键字为空时才会显示字母，搜索时不显示
		if (TextUtils.isEmpty(keyword)) {
			letterHintEnabled = true;
		} else {
			letterHintEnabled = false;
		}
		contacts.clear();
		hideLetterHint();
		if (data1.length() == 0) {
			showEmptyView();
			scrolling = false;
			loadingView.hideLoading();
			return;

		} else {
			for (int i = 0; i < data1.length(); i++) {
				JSONObject jo = data1.getJSONObject(i);
				FriendEntry entry = FriendEntry.fromJson(jo);
				// use contacts items only
				if (entry.type.equals("contacts")) {
					ContactItem ci = new ContactItem();
					ci.contactId = entry.contactId;
					ci.nickName = entry.nickName;
					ci.phone = entry.phone;
					ci.userId = entry.userId;

					contacts.add(ci);
				}

			}
			if (contacts.size() <= 0) {
				showEmptyView();
				scrolling = false;
				loadingView.hideLoading();

				return;
			}

			resultPanel.setVisibility(View.VISIBLE);
			searchInput.setEnabled(true);
			loadingView.hideLoading();
			scrolling = false;
			emptyView.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			// Compared by reference: after the first fill the adapter already holds this list, so
			// only the notifications are needed.
			if (adapter.getData() != contacts) {
				adapter.setData(contacts);
			}
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks for confirmation only while the preference is on; a true dialog result turns the prompt
	 * off, false keeps it on, and the invite goes ahead either way.
	 */
	private void inviteContact(final ContactItem contact) {
		if (PrefsStore.isInviteConfirmEnabled(activity)) {
			new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm(boolean bln) {
					if (bln)
						PrefsStore.setInviteConfirmEnabled(activity, false);
					else
						PrefsStore.setInviteConfirmEnabled(activity, true);
					doInvite(contact);

				}
			}).show();
		} else {
			doInvite(contact);
		}
	}

	/**
	 * Returns early with no state change when the network check fails. Otherwise it sends the
	 * request and then marks the contact inviting so its row shows the pending state; each reply
	 * path below clears that mark.
	 */
	private void doInvite(final ContactItem contact) {
		SocialLog.log("Plugin.InviteContactsFriendSubView", "doInviteFriend Entry! phone = ", contact.phone);

		if (!FriendsUtils.checkNetwork(activity, StringResolver.get(StringResolver.StringKey.network_not_connected), null)) {
			SocialLog.log("Plugin.InviteContactsFriendSubView", "net work inavailable return");
			return;
		}
		String sms = intent.getStringExtra("sms");
		boolean screenOrientation = intent.getBooleanExtra("screen_orientation", false);
		Intent intent = buildInviteIntent(sms, contact.phone, contact.nickName, screenOrientation);
		SocialDispatcher dispatcher = new SocialDispatcher();
		dispatcher.dispatch(activity, 517, intent, new IDispatcherCallback() {

			public void onFinished(final String data) {
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject json = new JSONObject(data);
						int errNo = json.optInt("errno");
						// Reply status 1 moves the contact from inviting to invited and raises
						// invitedCount. Status 0 shows a retry toast, 2 shows the friend-limit
						// dialog, 3 says the other user's friend limit is reached, 4 says they are
						// already friends, and any other status shows the raw code and msg.
						if (errNo == 0) {
							JSONObject jsonObj = json.getJSONObject("data");
							int ec = jsonObj.optInt("status", -1);
							String msg = jsonObj.optString("msg", "未知错误!");
							if (1 == ec) {
								inviteState.removeInviting(activity.getPackageName(), contact.userId,
										contact.phone, null);
								inviteState.addInvited(activity.getPackageName(), contact.userId,
										contact.phone, null);
								adapter.notifyDataSetChanged();
								invitedCount++;// 累加已经邀请成功的次数
								return;
							} else if (0 == ec) {
								ToastUtil.showToast(activity, "请求失败，稍后再试",
										Toast.LENGTH_SHORT, Gravity.BOTTOM);
								inviteState.removeInviting(activity.getPackageName(), contact.userId,
										contact.phone, null);
								adapter.notifyDataSetChanged();
								return;
							} else if (2 == ec) {
								showFriendLimitDialog(activity);
								inviteState.removeInviting(activity.getPackageName(), contact.userId,
										contact.phone, null);
								adapter.notifyDataSetChanged();
								return;
							} else if (3 == ec) {
								ToastUtil.showToast(activity, "邀请失败，对方好友数已达上限",
										Toast.LENGTH_SHORT, Gravity.BOTTOM);
								inviteState.removeInviting(activity.getPackageName(), contact.userId,
										contact.phone, null);
								adapter.notifyDataSetChanged();
								return;
							} else if (4 == ec) {
								ToastUtil.showToast(activity, "邀请失败，你们已经是好友了",
										Toast.LENGTH_SHORT, Gravity.BOTTOM);
								inviteState.removeInviting(activity.getPackageName(), contact.userId,
										contact.phone, null);
								adapter.notifyDataSetChanged();
								return;
							} else {
								ToastUtil.showToast(activity, "ec: " + ec + " msg: " + msg,
										Toast.LENGTH_SHORT, Gravity.BOTTOM);
								inviteState.removeInviting(activity.getPackageName(), contact.userId,
										contact.phone, null);
								adapter.notifyDataSetChanged();
							}
						} else if (4001 == errNo) {
							ToastUtil.showToast(activity, "您的登录已经过期，请重新登录游戏。",
									Toast.LENGTH_SHORT, Gravity.BOTTOM);
							inviteState.removeInviting(activity.getPackageName(), contact.userId,
									contact.phone, null);
							adapter.notifyDataSetChanged();
							return;
						}
					} catch (JSONException e) {
					} catch (Exception e) {
						SocialLog.logWarnWithError("Plugin.InviteContactsFriendSubView", "", e);
					}
				}
				// Empty data, bad JSON, other exceptions and any errno besides 0 or 4001 reach
				// this generic network toast, which also clears the inviting mark.
				ToastUtil.showToast(activity, "网络不给力，请稍后再试！", Toast.LENGTH_SHORT,
						Gravity.BOTTOM);
				inviteState.removeInviting(activity.getPackageName(), contact.userId, contact.phone, null);
				adapter.notifyDataSetChanged();

			}

		});
		inviteState.addInviting(activity.getPackageName(), contact.userId, contact.phone, null);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the dispatch intent for one contact; is_in_sdk_call is always true.
	 */
	private Intent buildInviteIntent(String sms, String phone, String name, boolean screenOrientation) {
		Intent intent = new Intent();
		intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_INVITE_FRIEND_BATCH);
		intent.putExtra("phone", phone);
		intent.putExtra("sms", sms);
		intent.putExtra("nick_name", name);
		intent.putExtra("screen_orientation", screenOrientation);
		intent.putExtra("is_in_sdk_call", true);
		return intent;
	}

	/**
	 * The dialog only informs the user; its callback does nothing.
	 */
	private void showFriendLimitDialog(Context context) {
		IDispatcherCallback callback = new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
			}
		};
		FriendsUtils.showDialog(context, intent, "好友数量达到上限", "唔，您的360平台好友达到上限了", "确定", null, callback);
	}

	/**
	 * Gravity 1 is Gravity.CENTER_HORIZONTAL and -2 is WRAP_CONTENT, so the text sits centered 44
	 * dp below the top with 10 dp padding on each side.
	 */
	private View createEmptyView(Context context) {
		TextView textView = new TextView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2,
				-2);
		params.gravity = 1;
		params.topMargin = FriendsUtils.dpToPx(context, 44.0f);
		textView.setLayoutParams(params);
		textView.setPadding(FriendsUtils.dpToPx(context, 10f), 0, FriendsUtils.dpToPx(context, 10f), 0);
		return textView;
	}

}
