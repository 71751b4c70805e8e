/*
 * Login form view that lets a user sign in with a saved or typed account name and password,
 * optionally a picture security code, or start phone-based or quick registration. It is built
 * lazily: the constructor only stores collaborators and listeners, loadRemoteNames registers for
 * the account list, and onUserListReady builds every view on the UI thread, prefills the last
 * account, and either starts an automatic login or asks the controller to show a screen. Logins
 * run through startLogin, which gathers name, password and code into LoginLogic and receives the
 * reply in a single pending LoginCallback; handleLoginResponse turns error numbers into tip text
 * and onLoginResult reports success or failure to the DialogCallback controller. Flags such as
 * autoFilled, pwdValid, pwdEdited and suppressError are shared between the text watchers, the
 * login path and the reply handler, so changing one path usually affects the others.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.Base64Codec;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginCallbackCode;
import com.qihoo.gamecenter.sdk.login.plugin.PluginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.account.InputValidator;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.activitycontrol.LoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.adapter.UserDropDownAdapter;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginLogicConfigHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginStatSender;
import com.qihoo.gamecenter.sdk.login.plugin.login.AccountStore.SavedAccount;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.sms.AccountServiceListener;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.sms.RegisterResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.sms.RemoveUserCallback;
import com.qihoo.gamecenter.sdk.login.plugin.sms.UpLineSmsRegister;
import com.qihoo.gamecenter.sdk.login.plugin.task.GetVerifyTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.VerifyCodeCallback;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInputDialog extends RelativeLayout implements DialogContract, RegisterMainLayout.ResultCallback
{
	/**
	 * Which input last changed focus, read by restoreFocus when the form is shown again: 1 is the
	 * name field, 2 the password field and 3 the security code field, as set by their focus
	 * listeners.
	 */
	private int focusIndex = 1;

	private DrawableLoader themeHelper;

	private Activity activity;

	private String sourceTag;

	private Intent intent;

	/**
	 * The only login reply callback still live; createRequestCallback cancels the previous one
	 * before replacing it, so a late reply from an earlier attempt is dropped through isCancelled.
	 */
	private LoginCallback pendingRequest;

	private AccountServiceListener remoteNameListener;

	private RemoveUserCallback removeUserListener;

	/**
	 * Owner of this form; the code reads its state, asks it for LoginLogic, and sends numbered
	 * actions to it to switch screens or show dialogs.
	 */
	private DialogCallback controller;

	/**
	 * Mirrors whether the account drop-down list is open; the arrow click toggles it and
	 * updateDropDown overwrites it on every call.
	 */
	private boolean dropDownShown = false;

	private boolean pwdValid = true;  // 密码 是否有效

	/**
	 * Set when the password field text changes, including programmatic changes, and cleared when
	 * the name changes; getStoredPassword uses it to choose between encoding the typed text and
	 * reading the stored password.
	 */
	private boolean pwdEdited = false;

	private ListView userListView;

	private UserDropDownAdapter userAdapter;

	private RelativeLayout contentLayout;

	private TextView tipText;

	private TextView userNameTip;

	private TextView pwdTip;

	private TextView forgetPwdInline;

	private TextView securityCodeTip;

	private TextView clickSecurityCodeText;

	private RelativeLayout footerLayout;

	private TextView forgetPwdFooter;

	private CustEditText userNameInput;

	private CustEditText pwdInput;

	/**
	 * While true the password field holds only placeholder characters and getPasswordText returns
	 * an empty string; edits to either field turn it off and reset the login state in LoginLogic.
	 */
	private boolean autoFilled = false;  // 是否是自动填充状态

	private CustEditText securityCodeInput;

	private TextView titleText;

	private ImageView dropDownArrow;

	private ImageView securityCodeImage;

	private ImageView clearUserNameButton;

	private ImageView clearPwdButton;

	private ImageView closeButton;

	private LinearLayout titleLayout;

	private RelativeLayout inputLayout;

	private RelativeLayout securityCodeLayout;

	private RelativeLayout buttonGroupLayout;

	private LinearLayout dropDownContainer;

	private LinearLayout securityCodeClickLayout;

	/**
	 * Layout params of the name clear button, kept so resetLoginView and refreshUserList can move
	 * the button by changing its right margin when saved accounts appear or disappear.
	 */
	private RelativeLayout.LayoutParams clearButtonParams;

	private RelativeLayout versionTapArea;

	/**
	 * Progress overlay shown during a login or SMS registration; it must be set through
	 * setManualLoginProgress before any login starts, because startLogin and startSmsRegister call
	 * it without a null check.
	 */
	private ManualLoginProgress loginProgress;

	/**
	 * Parent that hosts the account drop-down container; it must be set through
	 * setMainLayoutParent before onUserListReady builds the views, because buildUserDropDown adds
	 * the container to it.
	 */
	private RelativeLayout mainLayoutParent;

	private boolean showCloseIcon;

	/**
	 * Time loadRemoteNames was called, used only to log how long the account names took to arrive.
	 */
	private long showTime;

	// verifycode for login with security code
	private String verifyCode = null;

	/**
	 * When true, the next call to showErrorText shows nothing and clears this flag, so one error
	 * from an automatic login attempt is not displayed; resetLoginParams also clears it.
	 */
	private boolean suppressError = false;

	/**
	 * Last non-zero errno from a login reply, or a code passed in launch params; when not empty it
	 * is appended to error tips and shown by the hidden version tap area.
	 */
	private String errorCode = "";

	/**
	 * Resolved address of the open API host, filled in on a background thread after a failed
	 * automatic login; the error report dialog opens only when it is not empty.
	 */
	private String openApiServerIp = null;

	private LinearLayout errorReportLayout;

	private TextView ipText;

	/**
	 * Created on first use by showErrorReportDialog and then reused, so the report layout is
	 * attached to a single dialog.
	 */
	private AlertDialog errorDialog = null;

	private ImageCheckBox experienceCheckBox = null;

	private LoginInputDialogButtonsView buttonsView = null;

	/**
	 * Receives the security code picture: the reply JSON carries the code token under "sc", kept
	 * in verifyCode for the next login request, and the image bytes under "bitmap".
	 */
	private VerifyCodeCallback verifyCodeCallback = new VerifyCodeCallback()
	{
		@Override
		public void onResult(String result, Context context)
		{
			super.onResult(result, context);
			// getResult returns what super.onResult stored, so the superclass call must come
			// first.
			String response = getResult();
			Bitmap bitmap = null;
			if (!TextUtils.isEmpty(response))
			{
				try
				{
					JSONObject json = new JSONObject(response);
					// getString throws when "sc" is missing, which lands in the catch below with
					// bitmap still null, so the previous picture stays on screen.
					LoginInputDialog.this.verifyCode = json.getString("sc");
					byte[] bytes = Base64Codec.decode(json.optString("bitmap"), 23);
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
				catch (JSONException localJSONException)
				{
					Logger.error("LoginInputDialog", "verify task cb error!", localJSONException);
				}
				// An unparsable reply or undecodable bytes leave bitmap null and the current image
				// unchanged.
				if (bitmap != null)
				{
					LoginInputDialog.this.securityCodeImage.setImageBitmap(bitmap);
				}
			}
		}
	};

	/**
	 * Any key in the name, password or code field closes the account list; returning false lets
	 * the field still handle the key.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener()
	{
		public boolean onKey(View view, int keyCode, KeyEvent event)
		{
			LoginInputDialog.this.updateDropDown(false);
			return false;
		}
	};

	/**
	 * Called when a row's remove control is tapped in the account list; it asks the controller for
	 * a confirm dialog and, on confirm, asks LoginLogic to remove the account, with the result
	 * arriving in removeUserListener.
	 */
	private DropDownItemView.RemoveListener dropDownListener = new DropDownItemView.RemoveListener()
	{
		@Override
		public void onRemoveUser(final String removeName)
		{
			// Locks on removeUserListener, the same object the removal result handler locks on, so
			// the removingUser check and set here cannot interleave with the reset there.
			synchronized (LoginInputDialog.this.removeUserListener)
			{
				// Only one removal at a time: a second remove tap while a confirm dialog or a
				// removal is in progress is dropped.
				if (!LoginInputDialog.this.removingUser)
				{
					LoginInputDialog.this.removingUser = true;
					String content = "您确定要删除Acme帐号" + removeName + "?";
					DialogListener listener = new DialogListener()
					{
						@Override
						public void onConfirm()
						{
							// The flag stays true after confirming; it is cleared only when
							// onRemoveResult arrives, so further remove taps stay blocked until
							// then.
							LoginInputDialog.this.loginManager.bindRemoveUserCallback(LoginInputDialog.this.removeUserListener, removeName);
							LoginInputDialog.this.controller.dismissConfirmDialog();
						}

						@Override
						public void onCancel()
						{
							// Cancel and dismiss both clear the flag because no removal request
							// was sent.
							LoginInputDialog.this.controller.dismissConfirmDialog();
							LoginInputDialog.this.removingUser = false;
						}

						@Override
						public void onDismiss()
						{
							LoginInputDialog.this.controller.dismissConfirmDialog();
							LoginInputDialog.this.removingUser = false;
						}
					};
					LoginInputDialog.this.controller.showConfirmDialog(content, "取消", "删除", listener);
				}
			}
		}
	};

	/**
	 * True from the first remove tap until the user cancels or the removal result comes back; read
	 * and written under the lock on removeUserListener.
	 */
	private boolean removingUser = false;

	/**
	 * One listener serves the arrow, both forget-password links, the security code picture, the
	 * content background, the password clear button and the close button, telling them apart by
	 * identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View paramAnonymousView)
		{
			// Clicks are ignored unless the controller reports state 2.
			if (LoginInputDialog.this.controller.getState() != 2){
				return;
			}
			// Any click other than the arrow closes the account list first, so the list never
			// stays open behind another action.
			if (LoginInputDialog.this.dropDownArrow != paramAnonymousView){
				LoginInputDialog.this.updateDropDown(false);
			}
			if (LoginInputDialog.this.dropDownArrow == paramAnonymousView){
				LoginInputDialog.this.dropDownShown = !LoginInputDialog.this.dropDownShown;
				LoginInputDialog.this.updateDropDown(LoginInputDialog.this.dropDownShown);
			}else if ((LoginInputDialog.this.forgetPwdInline == paramAnonymousView) || (paramAnonymousView == LoginInputDialog.this.forgetPwdFooter)){
				// The current name, or an empty string, is passed as find_pwd_account with action
				// 9 so the next screen receives it.
				Map userMap = new HashMap();
				String username = LoginInputDialog.this.getUserName();
				if (!TextUtils.isEmpty(username)){
					userMap.put("find_pwd_account", username);
				}else{
					userMap.put("find_pwd_account", "");
				}
				LoginInputDialog.this.controller.onAction(9, userMap);
				QHStatDo.event("360sdk_login_find_pwd_click", null);
			}else if (LoginInputDialog.this.securityCodeClickLayout == paramAnonymousView){
				new GetVerifyTask(LoginInputDialog.this.activity, LoginInputDialog.this.intent).start(LoginInputDialog.this.verifyCodeCallback);
			}else if (LoginInputDialog.this.contentLayout == paramAnonymousView){
				LoginInputDialog.this.updateDropDown(false);
			}else if (LoginInputDialog.this.clearPwdButton == paramAnonymousView){
				LoginInputDialog.this.pwdInput.setText("");
				// Clearing the placeholder password of a cached account also drops the
				// cached-account state, so the next login needs a typed password.
				if (LoginInputDialog.this.autoFilled){
					LoginInputDialog.this.autoFilled = false;
					LoginInputDialog.this.loginManager.resetLoginState();
				}
			}else if (LoginInputDialog.this.closeButton == paramAnonymousView){
				((ActivityControlHost) LoginInputDialog.this.activity).execCallback(LoginCallbackCode.ResultCode.CANCEL);
				// After reporting CANCEL to the host, the controller's params are attached to the
				// activity before finishing it.
				RequestParams.newParam(LoginInputDialog.this.controller).attach(LoginInputDialog.this.activity);
				LoginInputDialog.this.activity.finish();
			}
		}
	};

	/**
	 * Handles Done or Enter from the keyboard on the password and security code fields and starts
	 * a login as the login button would, but without the network, recent-failure and character
	 * checks that doLogin runs.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView paramAnonymousTextView, int actionId, KeyEvent paramAnonymousKeyEvent)
		{
			Logger.info("LoginInputDialog", new Object[] { "actionId = ", actionId, " eventaction: " , null == paramAnonymousKeyEvent?"event null":paramAnonymousKeyEvent.getAction() });
			// IME_NULL arrives for a hardware Enter key, which sends both a down and an up event;
			// acting only when the event is null or ACTION_UP starts one login per press.
			if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL){
				if(paramAnonymousKeyEvent == null || paramAnonymousKeyEvent.getAction() == KeyEvent.ACTION_UP){
					// When the code row is shown, an empty code does nothing; otherwise an empty
					// password shows the empty-field tip instead of logging in.
					if (LoginInputDialog.this.isSecurityCodeVisible()){
						String secCode = LoginInputDialog.this.getSecurityCodeText();
						if (!TextUtils.isEmpty(secCode)){
							Logger.info("LoginInputDialog", new Object[] { "验证码登录" });
							LoginInputDialog.this.startLogin(true);
						}
					}else{
						String pwdStr = LoginInputDialog.this.pwdInput.getText().toString();
						if (!TextUtils.isEmpty(pwdStr)){
							Logger.info("LoginInputDialog", new Object[] { "密码登录" });
							LoginInputDialog.this.startLogin(true);
						}else{
							LoginInputDialog.this.tipText.setVisibility(View.VISIBLE);
							LoginInputDialog.this.tipText.setText(StringRes.getString(StringRes.StringKey.pay_username_or_password_null));
						}
					}
				}
				// Returning true for Done and Enter consumes them, so the keyboard does not also
				// act on them.
				return true;
			}
			return false;
		}
	};

	/**
	 * Set from the show_auto_login_progress launch param; while true startLogin does not show the
	 * progress overlay and sends action 4 instead.
	 */
	private boolean autoLoginProgress = false;

	/**
	 * Name and time of the last 5007 failure; doLogin refuses the same name for 180000 ms, three
	 * minutes, after it without contacting the server.
	 */
	private String lastFailedName = null;

	private long lastFailedTime = 0L;

	private ImageView phoneTipIcon;

	private TextView phoneTipText;

	private LoginLogic loginManager;

	private boolean registering = false;

	private LinearLayout phoneTipLayout;

	/**
	 * Count of consecutive 5007 or 5009 replies; any other reply, success included, resets it, and
	 * from the third on a toast suggests recovering the password or registering.
	 */
	private int failCount = 0;

	/**
	 * Views are not created here; fields such as userNameInput stay null until onUserListReady
	 * runs buildViews. The form is 320 dp wide and wraps its content height (-2).
	 */
	public LoginInputDialog(Activity paramActivity, String paramString, Intent paramIntent, DialogCallback paramDialogCallback)
	{
		super(paramActivity);

		this.activity = paramActivity;
		this.sourceTag = paramString;
		this.intent = paramIntent;
		this.controller = paramDialogCallback;
		this.showCloseIcon = paramIntent.getBooleanExtra("login_show_close_icon", false);
		this.themeHelper = DrawableLoader.getInstance(this.activity);
		// The controller supplies the LoginLogic used for every account and login call in this
		// form.
		this.loginManager = this.controller.getLoginLogic();

		setLayoutParams(new RelativeLayout.LayoutParams(RequestParams.dipToPx(this.activity, 320.0F), -2));
		initListeners();
	}

	public void setMainLayoutParent(RelativeLayout paramRelativeLayout)
	{
		this.mainLayoutParent = paramRelativeLayout;
	}

	public void setManualLoginProgress(ManualLoginProgress paramManualLoginProgress)
	{
		this.loginProgress = paramManualLoginProgress;
	}

	/**
	 * The drop-down is placed from the arrow's window position when it opens, so scrolling would
	 * leave it misplaced; closing it avoids that.
	 */
	public void onScrolled()
	{
		Logger.info("LoginInputDialog", new Object[] { "onScrolled" });
		updateDropDown(false);
	}

	/**
	 * Every layout pass closes the list for the same reason as onScrolled.
	 */
	@Override
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
	{
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		Logger.info("LoginInputDialog", new Object[] { "onLayout" });
		updateDropDown(false);
	}

	/**
	 * Builds the account list popup inside mainLayoutParent rather than this view so it can
	 * overlay the rows below the name field; the adapter is filled from the account manager and
	 * the list starts closed.
	 */
	private void buildUserDropDown(Context paramContext)
	{
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		localLayoutParams.leftMargin = (RequestParams.dipToPx(this.activity, 8.0F) * 2);
		localLayoutParams.rightMargin = (RequestParams.dipToPx(this.activity, 8.0F) * 2);
		this.dropDownContainer = new LinearLayout(this.activity);
		this.dropDownContainer.setLayoutParams(localLayoutParams);
		this.dropDownContainer.setOrientation(1);
		this.dropDownContainer.setBackgroundDrawable(this.themeHelper.getDrawable(-1073741808));
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, -1);
		this.userListView = new ListView(this.activity);
		this.userListView.setLayoutParams(localLayoutParams1);
		this.userListView.setScrollingCacheEnabled(true);
		this.userListView.setFadingEdgeLength(0);
		this.userListView.setCacheColorHint(0);
		this.userListView.setDivider(this.themeHelper.getDrawable(-1073741794));
		this.userListView.setFooterDividersEnabled(false);
		this.userListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
			{
				Logger.info("LoginInputDialog", new Object[] { "mUserListView onItemClick " + paramAnonymousView.toString() });
				// Picking a row loads that account's stored password and fills both fields through
				// fillAccountFields, which may switch to cached-account login.
				String str1 = LoginInputDialog.this.userAdapter.getUserName(paramAnonymousInt);
				String str2 = LoginInputDialog.this.loginManager.getAccountManager().getPasswordOf(str1);
				LoginInputDialog.this.userNameInput.requestFocus();
				LoginInputDialog.this.fillAccountFields(str1, str2);
				LoginInputDialog.this.updateDropDown(false);
			}
		});
		this.dropDownContainer.addView(this.userListView);
		this.mainLayoutParent.addView(this.dropDownContainer);
		this.userAdapter = new UserDropDownAdapter(paramContext, this.sourceTag, this.dropDownListener);
		this.userListView.setAdapter(this.userAdapter);
		initDropDownData();
		updateDropDown(false);
	}

	/**
	 * Starts the startup path: registering remoteNameListener makes LoginLogic deliver the saved
	 * account names to onNamesLoaded, which leads to onUserListReady.
	 */
	public void loadRemoteNames()
	{
		this.showTime = System.currentTimeMillis();
		this.loginManager.setCallback(this.remoteNameListener);
	}

	/**
	 * Creates the two callbacks LoginLogic calls back into: one for loaded account names and one
	 * for account removal results.
	 */
	private void initListeners()
	{
		this.remoteNameListener = new AccountServiceListener()
		{
			@Override
			public void onNamesLoaded(String[] paramAnonymousArrayOfString)
			{
				logNames(paramAnonymousArrayOfString);
				// The raw names are turned into the account list that onUserListReady hands to the
				// account manager.
				LinkedList localLinkedList = LoginInputDialog.this.loginManager.buildAccountList(paramAnonymousArrayOfString);
				LoginInputDialog.this.onUserListReady(localLinkedList);
			}

			private void logNames(String[] paramAnonymousArrayOfString)
			{
				Logger.info("LoginInputDialog", new Object[] { "LoadRemoteNames cost=" + (System.currentTimeMillis() - LoginInputDialog.this.showTime) });
				Logger.info("LoginInputDialog", new Object[] { "userList=" });
				if (paramAnonymousArrayOfString != null)
				{
					int i = paramAnonymousArrayOfString.length;
					for (int j = 0; j < i; j++)
					{
						String str = paramAnonymousArrayOfString[j];
						if (str != null)
							Logger.info("LoginInputDialog", new Object[] { str });
						else
							Logger.info("LoginInputDialog", new Object[] { "null" });
					}
				}
				else
				{
					Logger.info("LoginInputDialog", new Object[] { "list null" });
				}
			}

		};
		this.removeUserListener = new RemoveUserCallback()
		{
			@Override
			public void onRemoveResult(boolean paramAnonymousBoolean, String paramAnonymousString)
			{
				Logger.info("LoginInputDialog", new Object[] { "onRemovedUser=" + paramAnonymousString + " isRemoteSuccess=" + paramAnonymousBoolean });
				// Results are applied only while this form has a removal in progress; a result
				// with the flag already cleared is logged and ignored.
				synchronized (LoginInputDialog.this.removeUserListener)
				{
					if (LoginInputDialog.this.removingUser)
					{
						LoginInputDialog.this.onUserRemoved(paramAnonymousBoolean, paramAnonymousString);
						LoginInputDialog.this.removingUser = false;
					}
				}
			}
		};
	}

	/**
	 * May be called off the UI thread: it stores the accounts, then builds the views and decides
	 * the first screen inside runOnUiThread.
	 */
	public void onUserListReady(LinkedList paramLinkedList)
	{
		this.loginManager.initAccountManager(paramLinkedList);
		this.activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// buildViews must run before resetLoginView, which reads and fills the inputs it
				// creates.
				buildViews();
				resetLoginView();
				// When an automatic login starts, suppressError hides the first error it produces
				// and the stat value "1" is sent.
				if (shouldTryAutoLogin())
				{
					startLogin(false);
					suppressError = true;
					new LoginStatSender(activity,intent).sendLoginStat("1");
				}
				else
				{
					// Either cached check, the account service first and then the SDK's own cache,
					// being true means an account is available without the one-key flow.
					boolean canAutoLoginCacheName = loginManager.checkAutoLoginByAccountService(false);
					if (!canAutoLoginCacheName)
						canAutoLoginCacheName = loginManager.canAutoLoginBySdkSelf(false);
					
					boolean hasZalreLorData = ZalreLorLoginManager.getInstance().isEnabled();
					
					boolean isOnekeyLogin = LoginLogicConfigHelper.isOneKeyLoginEnabled(activity);
					// The one-key flow (action 12) is used only on the system check with one-key
					// enabled, no cached auto-login, no ZalreLor data, and function code other
					// than 258.
					if (canAutoLoginCacheName
							|| LoginInputDialog.this.isQikuLoginFlow()
							|| !RequestParams.isQikuSystem(activity)
							|| hasZalreLorData
							|| !isOnekeyLogin) {
						// Each branch sends its own stat value: "3" here with action 2, and "2"
						// with action 12 below after hiding the keyboard.
						controller.onAction(2, null);
						new LoginStatSender(activity,intent).sendLoginStat("3");
					} else {
						RequestParams.hideKeyboard(activity);
						controller.onAction(12,null);
						new LoginStatSender(activity,intent).sendLoginStat("2");
					}
				}
			}
		});
	}
	
	/**
	 * True when the launching intent carries function_code 258; that case never attempts automatic
	 * login and never takes the one-key path.
	 */
	private boolean isQikuLoginFlow()
	{
		int code = intent.getIntExtra("function_code", -1);
		return code == 258;
	}

	/**
	 * Decides whether to start a login at once. It returns false for function code 258, a
	 * try_auto_login extra of false, no network, or when LoginLogic can log in from its cache;
	 * otherwise it asks the account service and the SDK's own cache and returns true only if the
	 * login type is non-zero afterwards.
	 */
	private boolean shouldTryAutoLogin()
	{
		if (isQikuLoginFlow()) {
			return false;
		}
		boolean autoLogin = intent.getBooleanExtra("try_auto_login", true);
		if (false == autoLogin) {
			return false;
		}
		if (!RequestParams.isNetworkAvailable(this.activity)) {
			Logger.info("LoginInputDialog", new Object[] { "net work inavailable return" });
			return false;
		}
		if (this.loginManager.canAutoLoginFromCache()) {
			return false;
		}
		// The return value is ignored here; the decision below rests on getLoginType afterwards.
		this.loginManager.checkAutoLoginByAccountService(true);
		if (this.loginManager.canAutoLoginBySdkSelf(true)) {
			// "auto" as the password marks the fields as filled for automatic login;
			// fillAccountFields keeps pwdValid true for it.
			fillAccountFields(this.loginManager.getUserName(), "auto");
			LoginParams.recordStat("5");
		}
		if (this.loginManager.getLoginType() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the form again with optional launch params. Any pending reply is cancelled and login
	 * flags are reset first, so a reply from an earlier attempt cannot act on the new display;
	 * error params are applied before launch params.
	 */
	public void showWithParams(Map params)
	{
		Logger.info("LoginInputDialog", new Object[] { "show Entry!" });
		cancelPendingRequest();
		resetLoginParams();
		restoreFocus();
		setVisibility(View.VISIBLE);
		handleErrorParams(params);
		// The return value tells whether the params started a login; the manual-login-shown event
		// is logged only when they did not.
		boolean autoLogin = applyLaunchParams(params, true);
		
		// When isQikuSystem or the one-key setting is false, the phone tip row is replaced by the
		// forget-password footer.
		if (!RequestParams.isQikuSystem(this.activity) || !LoginLogicConfigHelper.isOneKeyLoginEnabled(activity)) {
			showForgetPwdOnly();
		}
		
		// A cached account still filled in is selected again in LoginLogic, because
		// resetLoginParams just reset its login state.
		if (this.autoFilled){
			String userName = this.userNameInput.getText().toString();
			this.loginManager.loginByCachedAccount(userName);
		}
		
		if (!autoLogin){
			QHStatDo.event("360sdk_login_manual_login_ui_show", null);
		}
	}

	/**
	 * Hiding also dismisses the progress overlay so it does not outlive the form.
	 */
	@Override
	public void hide()
	{
		setVisibility(View.GONE);
		if (this.loginProgress != null)
			this.loginProgress.dismiss();
	}

	public boolean isLoginProgressShowing()
	{
		if (this.loginProgress != null)
			return this.loginProgress.isShowing();
		return false;
	}

	/**
	 * Builds the whole form into this view; the close icon is added only when the launch intent
	 * asked for it, and the error report layout is built for later use.
	 */
	private void buildViews()
	{
		buildContainer(this.activity);
		buildAllSections(this.activity);

		if (this.showCloseIcon) {
			buildCloseIcon(this.activity);
		}
		
		buildErrorReportView(this.activity);
	}

	/**
	 * A 42 by 37 dp icon pinned to the top right of the content area, with padding that shrinks
	 * the drawn image inside a larger tap target.
	 */
	private void buildCloseIcon(Context context)
	{
		int width = RequestParams.dipToPx(this.activity, 42.0F);
		int height = RequestParams.dipToPx(this.activity, 37.0F);

		int paddingLeft = RequestParams.dipToPx(context, 16.0F);
		int paddingRight = RequestParams.dipToPx(context, 16.0F);
		int paddingTop = RequestParams.dipToPx(context, 13.0F);
		int paddingBottom = RequestParams.dipToPx(context, 12.0F);

		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(width, height);
		localLayoutParams.topMargin = 0;
		localLayoutParams.rightMargin = 0;

		this.closeButton = new ImageView(context);
		localLayoutParams.addRule(10, -1);
		localLayoutParams.addRule(11, -1);
		
		this.closeButton.setLayoutParams(localLayoutParams);
		this.closeButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		this.themeHelper.loadImageViewState(this.closeButton, 1073741833, 1073741834, 1073741834);
		
		this.contentLayout.addView(this.closeButton);
		this.closeButton.setOnClickListener(clickListener);
	}

	/**
	 * Content area that holds every row; its click listener closes the account list when the user
	 * taps empty space.
	 */
	private void buildContainer(Context context)
	{
		this.contentLayout = new RelativeLayout(context);
		this.contentLayout.setBackgroundDrawable(this.themeHelper.getDrawable(-1073741793));
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		localLayoutParams.topMargin = 8;

		this.contentLayout.setLayoutParams(localLayoutParams);

		addView(this.contentLayout);
		this.contentLayout.setOnClickListener(this.clickListener);
	}

	/**
	 * Order matters: rows are placed below earlier rows by id, buildUserDropDown needs the arrow
	 * and clear button from buildInputFields, and setImeOptionsForFocus needs all three inputs.
	 */
	private void buildAllSections(Context context)
	{
		buildTitleBar(context);
		buildInputFields(context);
		buildSecurityCodeRow(context);
		buildLicenseRow(context);
		buildLoginButtonRow(context);
		
		buildPhoneTipRow(context);
		buildForgetPwdFooter(context);
		buildUserDropDown(context);
		setImeOptionsForFocus(false);
		buildVersionTapArea(context);
	}

	/**
	 * Visibility of the security code row is the only record of whether a code is required; it is
	 * shown after a 5010 reply and hidden again by resetLoginView.
	 */
	private boolean isSecurityCodeVisible()
	{
		return this.securityCodeLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Brings the form to its starting state: hides the code row, widens the name field's right
	 * padding for the arrow when saved accounts exist, and prefills the current account or focuses
	 * an empty name field.
	 */
	private void resetLoginView()
	{
		this.securityCodeLayout.setVisibility(View.GONE);
		if (this.loginManager.getAccountManager().hasAccountList())
		{
			this.clearButtonParams.rightMargin = RequestParams.dipToPx(this.activity, 40.0F);
			this.clearUserNameButton.setLayoutParams(this.clearButtonParams);
			this.clearUserNameButton.setVisibility(View.VISIBLE);
			this.userNameInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, RequestParams.dipToPx(this.activity, 68.0F), 0);
		}
		updateDropDown(false);
		this.pwdValid = true;
		SavedAccount lastAccount = this.loginManager.getAccountManager().getCurrentAccount();
		if (lastAccount != null)
		{
			String userName = lastAccount.getName();
			String password  = lastAccount.getPassword();
			fillAccountFields(userName, password);
			// "none" as the stored password means no usable password is saved, so focus and
			// keyboard go to the password field.
			if ("none".equals(password)){
				this.pwdInput.requestFocus();
				RequestParams.showKeyboard(this.activity, this.pwdInput);
			}
		}
		else
		{
			this.userNameInput.requestFocus();
			RequestParams.showKeyboard(this.activity, this.userNameInput);
			LoginParams.recordStat("2");
		}
	}
	
	/**
	 * Used when the account shown in the name field is removed; pwdValid resets because no account
	 * is filled any more.
	 */
	private void clearUserNameInput()
	{
		this.userNameInput.setText("");
		this.userNameInput.requestFocus();
		RequestParams.showKeyboard(this.activity, this.userNameInput);
		this.pwdValid = true;
	}
	
	/**
	 * Fills the name and decides how the password is handled. If LoginLogic accepts the name as a
	 * cached account, the password field gets placeholder characters and autoFilled is set; a
	 * stored "none" sets pwdValid false so startLogin asks for a password check; "auto" or a value
	 * shorter than 32 characters keeps it true. Example: fillAccountFields("bob", "none") leaves
	 * pwdValid false and records stat "2". Returns early before the views exist.
	 */
	private void fillAccountFields(String userName, String password)
	{
		if ((this.userNameInput == null) || (this.pwdInput == null)){
			return;
		}
		this.pwdValid = true;
		Logger.info("LoginInputDialog", new Object[] { "setUserNameTextAndPwdTextByStorePwd=" + userName });
		// The name is set first because the name watcher empties the password field; the
		// placeholder written below survives it.
		this.userNameInput.setText(userName);
		this.userNameInput.setSelection(userName.length());
		if (this.loginManager.loginByCachedAccount(userName)){
			this.autoFilled = true;
			this.pwdValid = true;
			// The password watcher fires on this text too and sets pwdEdited, but keeps autoFilled
			// unless the password field has focus.
			this.pwdInput.setText("1234567");  // 方便密码后的清空按钮显示出来
		} else if ("none".equals(password)){
			this.pwdValid = false;
			LoginParams.recordStat("2");
		} else if ("auto".equals(password) || password.length() < 32){
			this.pwdValid = true;
			LoginParams.recordStat("5");
		}
		
		// Narrows the account list to this name and tells LoginLogic which user is current.
		filterDropDown(userName);
		this.loginManager.setUserName(userName);
	}

	/**
	 * Builds the security code row below the input block, later hidden by resetLoginView: a code
	 * field beside a tappable picture that fetches a new code.
	 */
	private void buildSecurityCodeRow(Context context)
	{
		int eightDip = RequestParams.dipToPx(context, 8.0F);

		RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, -2);
		
		localLayoutParams1.addRule(3, LayoutId.MAIN_INPUT_LAYOUT_ID.ordinal());
		localLayoutParams1.leftMargin = (eightDip * 2);
		localLayoutParams1.rightMargin = (eightDip * 2);
		localLayoutParams1.bottomMargin = eightDip;

		this.securityCodeLayout = new RelativeLayout(context);
		this.securityCodeLayout.setId(LayoutId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
		this.securityCodeLayout.setLayoutParams(localLayoutParams1);

		this.contentLayout.addView(this.securityCodeLayout);

		RelativeLayout localRelativeLayout = new RelativeLayout(context);
		localRelativeLayout.setId(LayoutId.SECURITY_CODE_LAYOUT_ID.ordinal());

		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(RequestParams.dipToPx(context,149.0f), RequestParams.dipToPx(context,44.0f));
		localRelativeLayout.setLayoutParams(localLayoutParams2);
		localRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		localRelativeLayout.setBackgroundDrawable(BackgroundDrawables.getInputBackground(this.activity));
		this.securityCodeLayout.addView(localRelativeLayout);

		RelativeLayout.LayoutParams securityCodeTipParam = new RelativeLayout.LayoutParams(-2, -2);
		securityCodeTipParam.addRule(15, -1);
		this.securityCodeTip = new TextView(context);
		this.securityCodeTip.setId(LayoutId.SECURITY_CODE_TIP_ID.ordinal());
		this.securityCodeTip.setLayoutParams(securityCodeTipParam);
		this.securityCodeTip.setPadding(RequestParams.dipToPx(context, 4.0F), 0, 0, 0);
		this.securityCodeTip.setGravity(Gravity.CENTER_VERTICAL);
		this.securityCodeTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BODY);
		this.securityCodeTip.setTextColor(Color.BLACK);
		this.securityCodeTip.setText(StringRes.getString(StringRes.StringKey.pay_security_code_tip));
		localRelativeLayout.addView(this.securityCodeTip);

		RelativeLayout.LayoutParams securityCodeInputParam = new RelativeLayout.LayoutParams(-1, -2);
		securityCodeInputParam.addRule(1, LayoutId.SECURITY_CODE_TIP_ID.ordinal());
		securityCodeInputParam.addRule(15, -1);
		this.securityCodeInput = new CustEditText(context);
		this.securityCodeInput.setLayoutParams(securityCodeInputParam);
		this.securityCodeInput.setBackgroundColor(0);
		this.securityCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BODY);
		this.securityCodeInput.setPadding(RequestParams.dipToPx(context, 10.0F), 0, RequestParams.dipToPx(context, 4.0F), 0);
		this.securityCodeInput.setGravity(Gravity.CENTER_VERTICAL);
		this.securityCodeInput.setSingleLine();
		this.securityCodeInput.setHintTextColor(Color.LTGRAY);
		this.securityCodeInput.setHint(StringRes.getString(StringRes.StringKey.pay_security_code_hint_tip));
		this.securityCodeInput.setOnKeyListener(this.keyListener);
		this.securityCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.securityCodeInput.setupKeyboard();
		this.securityCodeInput.setupPassword();
		this.securityCodeInput.setOnEditorActionListener(this.editorActionListener);
		// LengthFilter(4) caps the code at four characters.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(4);
		this.securityCodeInput.setFilters(filters);
		localRelativeLayout.addView(this.securityCodeInput);

		RelativeLayout.LayoutParams securityClickLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		securityClickLayoutParams.addRule(1, LayoutId.SECURITY_CODE_LAYOUT_ID.ordinal());
		securityClickLayoutParams.addRule(15, -1);
		this.securityCodeClickLayout = new LinearLayout(context);
		this.securityCodeLayout.addView(this.securityCodeClickLayout);
		this.securityCodeClickLayout.setOrientation(LinearLayout.VERTICAL);
		this.securityCodeClickLayout.setGravity(Gravity.CENTER);
		this.securityCodeClickLayout.setLayoutParams(securityClickLayoutParams);

		RelativeLayout.LayoutParams securityCodeImageParam = new RelativeLayout.LayoutParams(RequestParams.dipToPx(context, 94.0F), RequestParams.dipToPx(context, 34.0f));
		securityCodeImageParam.leftMargin = RequestParams.dipToPx(context, 4.0F);
		securityCodeImageParam.rightMargin = RequestParams.dipToPx(context, 2.0F);
		this.securityCodeImage = new ImageView(context);
		this.securityCodeImage.setId(LayoutId.SECURITY_CODE_BITMAP_ID.ordinal());
		this.securityCodeImage.setLayoutParams(securityCodeImageParam);
		// The code field's box also uses clickListener; it matches no branch there, so a tap on it
		// only closes the account list.
		localRelativeLayout.setOnClickListener(this.clickListener);
		this.securityCodeClickLayout.addView(this.securityCodeImage);

		RelativeLayout.LayoutParams clickSecurityCodeTextParam = new RelativeLayout.LayoutParams(-1, -2);
		
		this.clickSecurityCodeText = new TextView(context);
		this.clickSecurityCodeText.setLayoutParams(clickSecurityCodeTextParam);
		this.clickSecurityCodeText.setPadding(RequestParams.dipToPx(context, 4.0F), 0, 0, 0);
		this.clickSecurityCodeText.setGravity(Gravity.CENTER);
		this.clickSecurityCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BODY);
		this.clickSecurityCodeText.setTextColor(-3684155);
		this.clickSecurityCodeText.setText(StringRes.getString(StringRes.StringKey.pay_click_security_code_tip));
		
		this.securityCodeClickLayout.setOnClickListener(this.clickListener);
		this.securityCodeClickLayout.addView(this.clickSecurityCodeText);

		this.securityCodeInput.setupFocus();
		this.securityCodeInput.setupListeners();
		// Records that the code field was the last to change focus, gained or lost, for
		// restoreFocus.
		this.securityCodeInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean)
			{
				focusIndex = 3;
			}
		});
	}

	/**
	 * The button row sits below the license row; LoginInputDialogButtonsView is told whether
	 * ZalreLor data exists and routes taps to onButtonClicked.
	 */
	private void buildLoginButtonRow(Context context)
	{
		int eightDip = RequestParams.dipToPx(context, 8.0F) * 2;
		RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(-1, -2);
		groupParams.addRule(3, LayoutId.USER_EXP_LICENSE_ID.ordinal());
		groupParams.leftMargin = eightDip;
		groupParams.rightMargin = eightDip;
		this.buttonGroupLayout = new RelativeLayout(context);
		this.buttonGroupLayout.setId(LayoutId.BUTTON_GROUP_ID.ordinal());
		this.buttonGroupLayout.setLayoutParams(groupParams);
		this.buttonGroupLayout.setGravity(Gravity.CENTER_VERTICAL);
		boolean hasZalreLorData = ZalreLorLoginManager.getInstance().isEnabled();
		LoginInputDialogButtonsView.OnButtonClickListener buttonCallback = new LoginInputDialogButtonsView.OnButtonClickListener()
		{
			@Override
			public void onButtonClick(View view)
			{
				LoginInputDialog.this.onButtonClicked(view);
			}
		};
		this.buttonsView = new LoginInputDialogButtonsView(context, hasZalreLorData, buttonCallback);
		this.buttonGroupLayout.addView(this.buttonsView);
		this.contentLayout.addView(this.buttonGroupLayout);
	}

	/**
	 * Phone tip row below the buttons: an icon, wrapping tip text and an inline forget-password
	 * link; showForgetPwdOnly swaps it for the footer.
	 */
	private void buildPhoneTipRow(Context context)
	{
		int eightDip = RequestParams.dipToPx(context, 8.0F) * 2;
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(-1, -2);
		rowParams.addRule(3, LayoutId.BUTTON_GROUP_ID.ordinal());
		rowParams.topMargin = RequestParams.dipToPx(context, 4.0f);
		rowParams.bottomMargin = eightDip;
		rowParams.leftMargin = eightDip;
		rowParams.rightMargin = eightDip;
		this.phoneTipLayout = new LinearLayout(context);
		this.phoneTipLayout.setPadding(0, 0, 0, RequestParams.dipToPx(context, 10.0F));
		this.phoneTipLayout.setLayoutParams(rowParams);
		this.phoneTipLayout.setOrientation(LinearLayout.HORIZONTAL);

		this.phoneTipIcon = new ImageView(context);
		int iconSize = RequestParams.dipToPx(context, 15.0F);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.weight = 0.0F;
		iconParams.leftMargin = RequestParams.dipToPx(context, 16.0F);
		iconParams.rightMargin = RequestParams.dipToPx(context, 3.0F);
		iconParams.topMargin = RequestParams.dipToPx(context, 3.0F);
		this.phoneTipIcon.setLayoutParams(iconParams);
		this.phoneTipIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		this.phoneTipIcon.setImageDrawable(this.themeHelper.getDrawable(1073741869));

		this.phoneTipText = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
		textParams.weight = 1.0F;
		this.phoneTipText.setLayoutParams(textParams);
		this.phoneTipText.setPadding(0, RequestParams.dipToPx(context, 5.0F), 0, RequestParams.dipToPx(context, 5.0F));
		this.phoneTipText.setSingleLine(false);
		this.phoneTipText.setText(StringRes.getString(StringRes.StringKey.reg_phone_tips2));
		this.phoneTipText.setLineSpacing(RequestParams.dipToPx(this.activity, 3.0F), 1.0F);
		this.phoneTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SUBTITLE);
		this.phoneTipText.setTextColor(Color.parseColor("#999999"));

		int paddingDp = RequestParams.dipToPx(this.activity, 4.0F);
		this.forgetPwdInline = new TextView(context);
		LinearLayout.LayoutParams forgetParams = new LinearLayout.LayoutParams(-2, -2);
		this.forgetPwdInline.setLayoutParams(forgetParams);
		this.forgetPwdInline.setOnClickListener(this.clickListener);
		this.forgetPwdInline.setText(StringRes.getString(StringRes.StringKey.pay_login_forget_pwd));
		this.forgetPwdInline.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BODY);
		this.forgetPwdInline.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT);
		this.forgetPwdInline.setTextColor(Color.parseColor("#999999"));
		// Paint flag 8 is Paint.UNDERLINE_TEXT_FLAG, so the link text is drawn underlined.
		this.forgetPwdInline.getPaint().setFlags(8);
		this.forgetPwdInline.getPaint().setAntiAlias(true);
		this.forgetPwdInline.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
		this.forgetPwdInline.setOnClickListener(this.clickListener);

		this.phoneTipLayout.addView(this.phoneTipIcon);
		this.phoneTipLayout.addView(this.phoneTipText);
		this.phoneTipLayout.addView(this.forgetPwdInline);
		this.contentLayout.addView(this.phoneTipLayout);
	}

	/**
	 * Footer holding only a right-aligned forget-password link in the same place as the phone tip
	 * row; it starts gone and showForgetPwdOnly shows it.
	 */
	private void buildForgetPwdFooter(Context context){
		int eightDip = RequestParams.dipToPx(context, 8.0F) * 2;
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(-1, -2);
		footerParams.addRule(3, LayoutId.BUTTON_GROUP_ID.ordinal());
		footerParams.topMargin = RequestParams.dipToPx(context,4.0f);
		footerParams.bottomMargin = eightDip;
		footerParams.leftMargin = eightDip;
		footerParams.rightMargin = eightDip;
		this.footerLayout = new RelativeLayout(context);
		this.footerLayout.setPadding(0, 0, 0, RequestParams.dipToPx(context,10.0F));
		this.footerLayout.setLayoutParams(footerParams);
		
		int paddingDp = RequestParams.dipToPx(this.activity, 4.0F);
		this.forgetPwdFooter = new TextView(context);
		RelativeLayout.LayoutParams forgetPwdFooterParams = new RelativeLayout.LayoutParams(-2, -2);
		forgetPwdFooterParams.addRule(11, -1);
		this.forgetPwdFooter.setLayoutParams(forgetPwdFooterParams);
		this.forgetPwdFooter.setOnClickListener(this.clickListener);
		this.forgetPwdFooter.setText(StringRes.getString(StringRes.StringKey.pay_login_forget_pwd));
		this.forgetPwdFooter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT);
		this.forgetPwdFooter.setTextColor(Color.parseColor("#999999"));
		this.forgetPwdFooter.getPaint().setFlags(8);
		this.forgetPwdFooter.getPaint().setAntiAlias(true);
		
		this.forgetPwdFooter.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
		this.forgetPwdFooter.setOnClickListener(this.clickListener);
		this.footerLayout.addView(this.forgetPwdFooter);
		
		this.footerLayout.setVisibility(View.GONE);
		this.contentLayout.addView(this.footerLayout);
	}

	/**
	 * Centered row below the code row with the experience opt-in, a thin divider and the license
	 * link; the button row is anchored below its id.
	 */
	private void buildLicenseRow(Context context)
	{
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(-2, -2);
		rowParams.addRule(3, LayoutId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
		rowParams.bottomMargin = RequestParams.dipToPx(context, 5.0F);
		rowParams.addRule(14, -1);
		LinearLayout licenseLayout = new LinearLayout(context);
		licenseLayout.setId(LayoutId.USER_EXP_LICENSE_ID.ordinal());
		licenseLayout.setOrientation(LinearLayout.HORIZONTAL);
		licenseLayout.addView(buildExperienceCheck());
		licenseLayout.addView(buildLicenseDivider(context));
		licenseLayout.addView(buildLicenseLink(context));
		licenseLayout.setLayoutParams(rowParams);
		this.contentLayout.addView(licenseLayout);
	}

	/**
	 * The checkbox state is read from SdkConfig when built and written back on each tap;
	 * refreshExperienceCheck reloads it later.
	 */
	private LinearLayout buildExperienceCheck()
	{
		LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(RequestParams.dipToPx(this.activity, 12.0F), RequestParams.dipToPx(this.activity, 12.0F));
		LinearLayout checkLayout = new LinearLayout(this.activity);
		checkLayout.setOrientation(LinearLayout.HORIZONTAL);
		checkLayout.setGravity(Gravity.CENTER_VERTICAL);
		this.experienceCheckBox = new ImageCheckBox(this.activity);
		boolean joined = SdkConfig.isUserExperience(this.activity);
		this.experienceCheckBox.setChecked(joined);
		this.experienceCheckBox.setLayoutParams(checkParams);
		this.experienceCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				boolean checked = LoginInputDialog.this.experienceCheckBox.getCheckedState();
				SdkConfig.setUserExperience(LoginInputDialog.this.activity, checked);
			}
		});
		checkLayout.addView(this.experienceCheckBox);
		TextView joinText = new TextView(this.activity);
		LinearLayout.LayoutParams joinParams = new LinearLayout.LayoutParams(-2, -2);
		joinParams.leftMargin = RequestParams.dipToPx(this.activity, 4.0F);
		joinText.setText(StringRes.getString(StringRes.StringKey.reg_user_experience_join));
		joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SUBTITLE);
		joinText.setGravity(Gravity.CENTER_VERTICAL);
		joinText.setTextColor(Color.parseColor("#bababa"));
		joinText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The page is opened with the launch intent's screen_orientation extra.
				RequestParams.openUserExperiencePage(LoginInputDialog.this.activity,
						LoginInputDialog.this.intent.getBooleanExtra("screen_orientation", false));
			}
		});
		checkLayout.addView(joinText, joinParams);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		checkLayout.setLayoutParams(layoutParams);
		return checkLayout;
	}

	private View buildLicenseDivider(Context context)
	{
		ImageView divider = new ImageView(context);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(RequestParams.dipToPx(context, 1.0F), RequestParams.dipToPx(context, 12.0F));
		dividerParams.gravity = Gravity.CENTER_VERTICAL;
		int marginDp = RequestParams.dipToPx(context, 5.0F);
		dividerParams.leftMargin = marginDp;
		dividerParams.rightMargin = marginDp;
		divider.setLayoutParams(dividerParams);
		divider.setScaleType(ImageView.ScaleType.FIT_XY);
		divider.setImageDrawable(new ColorDrawable(-4539718));
		return divider;
	}

	private View buildLicenseLink(Context context)
	{
		LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(-2, -2);
		linkParams.gravity = Gravity.CENTER_VERTICAL;
		TextView licenseText = new TextView(context);
		licenseText.setText(StringRes.getString(StringRes.StringKey.soft_license_tip));
		licenseText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SUBTITLE);
		licenseText.setSingleLine(true);
		licenseText.setTextColor(Color.parseColor("#bababa"));
		licenseText.setLayoutParams(linkParams);
		licenseText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				RequestParams.openSoftLicensePage(LoginInputDialog.this.activity,
						LoginInputDialog.this.intent.getBooleanExtra("screen_orientation", false));
			}
		});
		return licenseText;
	}

	/**
	 * Title row across the top; its touch listener also serves as a hidden way to open the error
	 * report.
	 */
	private void buildTitleBar(Context context)
	{
		this.titleLayout = new LinearLayout(context);
		this.titleLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		this.titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		this.contentLayout.addView(this.titleLayout);
		int twelveDip = RequestParams.dipToPx(context, 12.0F);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
		titleParams.topMargin = twelveDip;
		titleParams.bottomMargin = twelveDip;
		this.titleText = new TextView(context);
		this.titleText.setLayoutParams(titleParams);
		this.titleText.setTextColor(-13421773);
		this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		this.titleText.getPaint().setFakeBoldText(true);
		this.titleText.setText(StringRes.getString(StringRes.StringKey.logininput_dlg_title));
		this.titleLayout.addView(this.titleText);
		// three quick taps on the title open the error report dialog
		this.titleText.setOnTouchListener(new View.OnTouchListener()
		{
			private long lastDownTime;
			private int tapCount;

			public boolean onTouch(View view, MotionEvent event)
			{
				int action = event.getAction();
				Logger.info("LoginInputDialog", new Object[] { "\u70b9\u51fb\u4e8b\u4ef6" + action });
				switch (action)
				{
				// A down within 300 ms of the previous down adds to the count; a slower one starts
				// over at 1. Example: downs at 0, 250 and 480 ms give a count of 3.
				case 0:
				{
					long now = System.currentTimeMillis();
					if (now - this.lastDownTime >= 300L){
						this.tapCount = 1;
					}else{
						this.tapCount++;
					}
					this.lastDownTime = now;
					break;
				}
				case 1:
					// Checked on the up event; the count resets only after reaching three, and the
					// dialog opens only when openApiServerIp has been resolved.
					if (this.tapCount >= 3){
						Logger.info("LoginInputDialog", new Object[] { "\u70b9\u51fb\u4e09\u6b21icon+mOpenApiServerIp:" + LoginInputDialog.this.openApiServerIp });
						if (!TextUtils.isEmpty(LoginInputDialog.this.openApiServerIp)){
							LoginInputDialog.this.showErrorReportDialog(LoginInputDialog.this.activity);
						}
						this.tapCount = 0;
						this.lastDownTime = 0L;
					}
					break;
				default:
					break;
				}
				// Returning true consumes every touch, so the title handles the whole gesture
				// itself.
				return true;
			}
		});
	}

	// small transparent area that shows the last error code and the plugin version
	private void buildVersionTapArea(Context context)
	{
		this.versionTapArea = new RelativeLayout(context);
		LinearLayout.LayoutParams tapParams = new LinearLayout.LayoutParams(RequestParams.dipToPx(context, 10.0F), RequestParams.dipToPx(context, 10.0F));
		tapParams.leftMargin = 0;
		tapParams.topMargin = 0;
		this.versionTapArea.setBackgroundColor(0);
		this.versionTapArea.setLayoutParams(tapParams);
		this.contentLayout.addView(this.versionTapArea);
		this.versionTapArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Shows a toast at the bottom (gravity 80 is Gravity.BOTTOM) with the last error
				// code and plugin version, only after a code has been recorded.
				if (!TextUtils.isEmpty(LoginInputDialog.this.errorCode)){
					ToastUtil.showToastWithGravity(LoginInputDialog.this.activity, "EC: " + LoginInputDialog.this.errorCode + " vc: " + PluginInfo.versionCode + " vn: " + PluginInfo.versionName, 80);
				}
			}
		});
	}
	
	/**
	 * Builds the error tip, the name box with drop-down arrow and clear button, and the password
	 * box with its clear button, then wires text and focus listeners that keep autoFilled,
	 * pwdEdited and the clear buttons in step.
	 */
	private void buildInputFields(Context context)
	{
		int eightDip = RequestParams.dipToPx(context, 8.0F);

		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		mainLayoutParams.leftMargin = eightDip;
		mainLayoutParams.rightMargin = eightDip;
		mainLayoutParams.topMargin = RequestParams.dipToPx(context, 28.0F);
		mainLayoutParams.bottomMargin = eightDip;

		this.inputLayout = new RelativeLayout(context);
		this.inputLayout.setId(LayoutId.MAIN_INPUT_LAYOUT_ID.ordinal());

		this.inputLayout.setLayoutParams(mainLayoutParams);
		this.contentLayout.addView(this.inputLayout);

		RelativeLayout.LayoutParams tipLayoutParam = new RelativeLayout.LayoutParams(-2, -2);
		tipLayoutParam.leftMargin = eightDip;
		this.tipText = new TextView(context);
		this.tipText.setBackgroundDrawable(this.themeHelper.getDrawable(-1073741772));
		this.tipText.setId(LayoutId.INPUT_TIP_ID.ordinal());
		this.tipText.setPadding(4, 0, 4, 0);
		this.tipText.setLayoutParams(tipLayoutParam);
		this.tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SUBTITLE);
		this.tipText.setTextColor(-1408142);
		// The tip is created invisible with default text; hideErrorTip and showErrorText toggle it
		// with INVISIBLE rather than GONE, so the fields below do not move.
		this.tipText.setText(StringRes.getString(StringRes.StringKey.pay_login_name_or_pwd_error));
		this.tipText.setGravity(Gravity.CENTER_VERTICAL);
		this.tipText.setVisibility(View.INVISIBLE);
		this.inputLayout.addView(this.tipText);

		RelativeLayout.LayoutParams userNameLayoutParam = new RelativeLayout.LayoutParams(-1, RequestParams.dipToPx(context, 44.0F));
		userNameLayoutParam.leftMargin = eightDip;
		userNameLayoutParam.rightMargin = eightDip;
		// Rows chain by id: the tip, then the name box below it, then the password box below the
		// name box.
		userNameLayoutParam.addRule(3, LayoutId.INPUT_TIP_ID.ordinal());

		RelativeLayout localRelativeLayout1 = new RelativeLayout(context);
		localRelativeLayout1.setId(LayoutId.INPUT_NAME_LAYOUT_ID.ordinal());
		localRelativeLayout1.setLayoutParams(userNameLayoutParam);
		localRelativeLayout1.setGravity(Gravity.CENTER_VERTICAL);
		localRelativeLayout1.setBackgroundDrawable(BackgroundDrawables.getInputBackground(this.activity));

		this.inputLayout.addView(localRelativeLayout1);

		RelativeLayout.LayoutParams userNameTipParam = new RelativeLayout.LayoutParams(-2, -2);
		userNameTipParam.addRule(15, -1);
		this.userNameTip = new TextView(context);
		this.userNameTip.setId(LayoutId.INPUT_NAME_TIP_ID.ordinal());
		this.userNameTip.setLayoutParams(userNameTipParam);
		this.userNameTip.setPadding(RequestParams.dipToPx(context, 4.0F), 0, 0, 0);
		this.userNameTip.setGravity(Gravity.CENTER_VERTICAL);
		this.userNameTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		this.userNameTip.setTextColor(Color.BLACK);
		this.userNameTip.setText(StringRes.getString(StringRes.StringKey.pay_login_user_name_tip));
		localRelativeLayout1.addView(this.userNameTip);

		RelativeLayout.LayoutParams usetNameInputParam = new RelativeLayout.LayoutParams(-1, -2);
		usetNameInputParam.addRule(1, LayoutId.INPUT_NAME_TIP_ID.ordinal());
		usetNameInputParam.addRule(15, -1);
		this.userNameInput = new CustEditText(context);
		this.userNameInput.setId(LayoutId.INPUT_NAME_TXT_ID.ordinal());
		this.userNameInput.setLayoutParams(usetNameInputParam);
		this.userNameInput.setBackgroundColor(0);
		this.userNameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		this.userNameInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, RequestParams.dipToPx(context, 33.0F), 0);
		this.userNameInput.setGravity(Gravity.CENTER_VERTICAL);
		this.userNameInput.setSingleLine();
		this.userNameInput.setHintTextColor(Color.LTGRAY);
		this.userNameInput.setHint(StringRes.getString(StringRes.StringKey.pay_login_user_name_hint_tip));
		this.userNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.userNameInput.setupInput();
		this.userNameInput.setupClear();
		this.userNameInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
			{
				// Any change to the name, typed or programmatic, empties the password and clears
				// pwdEdited, so a password entered for one name is not kept for another.
				pwdInput.setText("");
				pwdEdited = false;
				if (autoFilled){
					autoFilled = false;
					// A cached account no longer matches once the name changes, so its login state
					// in LoginLogic is reset.
					loginManager.resetLoginState();
				}
				if (!TextUtils.isEmpty(paramAnonymousCharSequence)){
					if (userNameInput.isFocused())
						clearUserNameButton.setVisibility(View.VISIBLE);
				}else{
					clearUserNameButton.setVisibility(View.GONE);
				}
				updateDropDown(false);
				// Each change also closes the list and calls the adapter filter with null.
				filterDropDown((String)null);
			}
			@Override
			public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
			{
			}
			@Override
			public void afterTextChanged(Editable paramAnonymousEditable)
			{
				hideErrorTip();
			}
		});
		
		// Requests the keyboard for the name field as soon as it exists.
		RequestParams.showKeyboard(context, this.userNameInput);
		
		this.userNameInput.setOnKeyListener(this.keyListener);
		localRelativeLayout1.addView(this.userNameInput);
		
		RelativeLayout.LayoutParams dropDownParams = new RelativeLayout.LayoutParams(RequestParams.dipToPx(context, 38.0F), -1);
		// The arrow and the clear button are both aligned to the right edge of the name input,
		// which is why the name field's right padding changes when saved accounts exist.
		dropDownParams.addRule(7, LayoutId.INPUT_NAME_TXT_ID.ordinal());
		dropDownParams.addRule(15, -1);
		if (RequestParams.isSmallScreen(this.activity)){
			dropDownParams.rightMargin = RequestParams.dipToPx(context, 2.0F);
			dropDownParams.bottomMargin = RequestParams.dipToPx(context, 4.0F);
		}
		this.dropDownArrow = new ImageView(context);
		this.dropDownArrow.setId(LayoutId.DROP_DOWN_VIEW_ID.ordinal());
		this.dropDownArrow.setLayoutParams(dropDownParams);
		this.dropDownArrow.setClickable(true);
		this.dropDownArrow.setOnClickListener(this.clickListener);
		localRelativeLayout1.addView(this.dropDownArrow);
		updateDropDown(false);

		int paddingDp = RequestParams.dipToPx(activity, 8.0F);
		// Starts with a 4 dp right margin; resetLoginView moves it to 40 dp to sit left of the
		// arrow.
		this.clearButtonParams = new RelativeLayout.LayoutParams(RequestParams.dipToPx(this.activity, 34.0F), RequestParams.dipToPx(this.activity, 34.0F));
		this.clearButtonParams.addRule(7, LayoutId.INPUT_NAME_TXT_ID.ordinal());
		this.clearButtonParams.addRule(15, -1);
		this.clearButtonParams.rightMargin = RequestParams.dipToPx(this.activity, 4.0F);

		this.clearUserNameButton = new ImageView(this.activity);
		this.themeHelper.loadImageView(this.clearUserNameButton, 1073741836);
		this.clearUserNameButton.setVisibility(View.GONE);
		this.clearUserNameButton.setLayoutParams(this.clearButtonParams);

		this.clearUserNameButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View paramAnonymousView)
			{
				userNameInput.setText("");
				hideErrorTip();
			}
		});
		this.clearUserNameButton.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
		localRelativeLayout1.addView(this.clearUserNameButton);

		RelativeLayout.LayoutParams pwdLayoutParam = new RelativeLayout.LayoutParams(-1, RequestParams.dipToPx(context, 44.0F));
		pwdLayoutParam.leftMargin = eightDip;
		pwdLayoutParam.rightMargin = eightDip;
		// A top margin of -1 overlaps the password box with the name box by one pixel.
		pwdLayoutParam.topMargin = -1;
		pwdLayoutParam.bottomMargin = eightDip;
		pwdLayoutParam.addRule(3, LayoutId.INPUT_NAME_LAYOUT_ID.ordinal());
		RelativeLayout localRelativeLayout2 = new RelativeLayout(context);
		localRelativeLayout2.setLayoutParams(pwdLayoutParam);
		localRelativeLayout2.setGravity(Gravity.CENTER_VERTICAL);
		localRelativeLayout2.setBackgroundDrawable(BackgroundDrawables.getInputBackground(this.activity));
		this.inputLayout.addView(localRelativeLayout2);

		RelativeLayout.LayoutParams pwdTipParam = new RelativeLayout.LayoutParams(-2, -2);
		pwdTipParam.addRule(15, -1);
		this.pwdTip = new TextView(context);
		this.pwdTip.setId(LayoutId.INPUT_PWS_LAYOUT_ID.ordinal());
		this.pwdTip.setLayoutParams(pwdTipParam);
		this.pwdTip.setPadding(RequestParams.dipToPx(context, 4.0F), 0, 0, 0);
		this.pwdTip.setGravity(Gravity.CENTER_VERTICAL);
		this.pwdTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		this.pwdTip.setTextColor(Color.BLACK);
		this.pwdTip.setText(StringRes.getString(StringRes.StringKey.pay_login_user_pwd_tip));
		localRelativeLayout2.addView(this.pwdTip);

		RelativeLayout.LayoutParams pwdInputParam = new RelativeLayout.LayoutParams(-1, -2);
		pwdInputParam.addRule(1, LayoutId.INPUT_PWS_LAYOUT_ID.ordinal());
		pwdInputParam.addRule(15, -1);
		this.pwdInput = new CustEditText(context);
		this.pwdInput.setLayoutParams(pwdInputParam);
		this.pwdInput.setBackgroundColor(0);
		this.pwdInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		this.pwdInput.setGravity(Gravity.CENTER_VERTICAL);
		this.pwdInput.setSingleLine();
		this.pwdInput.setHintTextColor(Color.LTGRAY);
		// Input type 129 is text combined with the password variation, so characters are masked.
		this.pwdInput.setInputType(129);
		this.pwdInput.setHint(StringRes.getString(StringRes.StringKey.pay_login_user_pwd_hint_tip));
		this.pwdInput.setOnKeyListener(this.keyListener);

		this.pwdInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, RequestParams.dipToPx(this.activity, 33.0F), 0);

		this.pwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.pwdInput.setupKeyboard();
		this.pwdInput.setupPassword();
		this.pwdInput.setOnEditorActionListener(this.editorActionListener);
		this.pwdInput.setupInput();
		this.pwdInput.setupClear();
		this.pwdInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Records stat "2" on every password change, typed or programmatic.
				LoginParams.recordStat("2");
				if (!TextUtils.isEmpty(text)){
					if (pwdInput.isFocused()){
						clearPwdButton.setVisibility(View.VISIBLE);
					}
				}else{
					clearPwdButton.setVisibility(View.GONE);
				}
				pwdEdited = true;
				// Only a change while the password field has focus ends cached-account mode;
				// programmatic fills while it is unfocused leave autoFilled set.
				if (autoFilled && pwdInput.isFocused()){
					autoFilled = false;
					loginManager.resetLoginState();
				}
			}
	
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// The tip is hidden only when typing a password with a name present; the
				// empty-name tip shown on focus otherwise stays.
				if (!TextUtils.isEmpty(userNameInput.getText()) && pwdInput.isFocused()){
					hideErrorTip();
				}
			}
	
		});
		localRelativeLayout2.addView(this.pwdInput);

		RelativeLayout.LayoutParams clearPwdParams = new RelativeLayout.LayoutParams(RequestParams.dipToPx(this.activity, 34.0F), RequestParams.dipToPx(this.activity, 34.0F));
		clearPwdParams.addRule(11, -1);
		clearPwdParams.addRule(15, -1);
		clearPwdParams.rightMargin = RequestParams.dipToPx(this.activity, 4.0F);

		this.clearPwdButton = new ImageView(context);
		this.clearPwdButton.setLayoutParams(clearPwdParams);
		this.clearPwdButton.setImageDrawable(this.themeHelper.getDrawable(1073741836));
		this.clearPwdButton.setOnClickListener(this.clickListener);
		this.clearPwdButton.setVisibility(View.GONE);
		this.clearPwdButton.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
		localRelativeLayout2.addView(this.clearPwdButton);

		this.userNameInput.setupFocus();
		this.userNameInput.setupListeners();
		this.userNameInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean){
				if (paramAnonymousBoolean){
					updateDropDown(false);
					hideErrorTip();
				}
				focusIndex = 1;
				updateUserNameFocus(paramAnonymousBoolean);
			}
		});
		this.pwdInput.setupFocus();
		this.pwdInput.setupListeners();
		this.pwdInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View view, boolean focus){
				if (focus){
					// Focusing the password with an empty name shows the empty-field tip at once.
					if (TextUtils.isEmpty(userNameInput.getText())){
						showErrorKey(StringRes.StringKey.pay_username_or_password_null, "");
					}else{
						hideErrorTip();
					}
				}
				focusIndex = 2;
				updatePwdFocus(focus);
			}
		});
	}

	/**
	 * Does nothing before the adapter exists. With no accounts the arrow and list are hidden;
	 * otherwise the list opens or closes, the name clear button is made transparent and
	 * unclickable while it is open, and the arrow drawable follows.
	 */
	private void updateDropDown(boolean show){
		if (this.userAdapter != null){
			if (this.userAdapter.getCount() == 0){
				this.dropDownArrow.setVisibility(View.GONE);
				setDropDownVisible(false);
			}else{
				this.dropDownArrow.setVisibility(View.VISIBLE);
				this.dropDownShown = show;
				setDropDownVisible(show);
				if (show){
					resizeDropDownList(this.activity, this.userAdapter.getCount());
					clearUserNameButton.setAlpha(0);
					clearUserNameButton.setClickable(false);
				}else{
					clearUserNameButton.setAlpha(255);
					clearUserNameButton.setClickable(true);
				}
				updateDropDownArrow(show);
			}
		}
	}
	
	/**
	 * The list is repositioned each time it opens, because it is placed from the arrow's current
	 * window position.
	 */
	private void setDropDownVisible(boolean show){
		if (show){
			layoutDropDownList();
			this.dropDownContainer.setVisibility(View.VISIBLE);
		}else{
			this.dropDownContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Places the list in mainLayoutParent with its top 8 dp below the arrow's top edge in window
	 * coordinates, as wide as the input block minus 8 dp on each side. Example: arrow top at y 300
	 * px with 8 dp equal to 16 px gives a top margin of 316 px.
	 */
	private void layoutDropDownList(){
		int margin = RequestParams.dipToPx(this.activity, 8.0F);
		int width = this.inputLayout.getWidth() - margin * 2;
		RelativeLayout.LayoutParams layoutParams = 
			new RelativeLayout.LayoutParams(width, -2);
		int[] location = new int[2];
		this.dropDownArrow.getLocationInWindow(location);  // position in the window
		
		layoutParams.topMargin = location[1] + margin;
		layoutParams.leftMargin = margin * 2;
		layoutParams.rightMargin = margin * 2;
		
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		this.dropDownContainer.setLayoutParams(layoutParams);
	}
	
	/**
	 * Sets normal, pressed and disabled backgrounds only when all drawables load; otherwise the
	 * view keeps its current background.
	 */
	private void applyButtonDrawables(View buttonView, int normalId, int pressedId, int disableId)
	{
		Drawable unpressedDrawable = this.themeHelper.getDrawable(normalId);
		Drawable pressedDrawable = this.themeHelper.getDrawable(pressedId);
		Drawable disabledDrawable = this.themeHelper.getDrawable(pressedId);
		if ((unpressedDrawable != null) && (pressedDrawable != null) && (disabledDrawable != null)){
			this.themeHelper.setViewBackgroundStates(buttonView, unpressedDrawable, pressedDrawable, disabledDrawable);
		}
	}

	/**
	 * Swaps the arrow between its open and closed drawable sets.
	 */
	private void updateDropDownArrow(boolean paramBoolean)
	{
		if (paramBoolean){
			applyButtonDrawables(this.dropDownArrow, 1073741842, 1073741844, 1073741844);
		}else{
			applyButtonDrawables(this.dropDownArrow, 1073741841, 1073741843, 1073741843);
		}
	}

	public String getUserName()
	{
		return this.userNameInput.getText().toString();
	}
	
	/**
	 * Chooses the password sent with the login: the typed text encoded with PasswordEncoder after
	 * any edit, otherwise whatever the account manager holds for the current name, which doLogin
	 * also compares with "none".
	 */
	private String getStoredPassword()
	{
		String pwd;
		if (this.pwdEdited){
			pwd = PasswordEncoder.encode(getPasswordText());
		}else{
			String username = getUserName();
			pwd = this.loginManager.getAccountManager().getPasswordOf(username);
		}
		return pwd;
	}

	private String getSecurityCodeText()
	{
		return this.securityCodeInput.getText().toString();
	}

	/**
	 * Starts a login from launch params and returns true when it did. Keys are checked in order:
	 * login_name with login_pwd, then token_login_account with its token and new password, then
	 * login_just_doauth; only the first match runs. is_local_phone_account and
	 * show_auto_login_progress set flags first. A null map returns false.
	 */
	public boolean applyLaunchParams(Map params, boolean autoLogin)
	{
		if (null == params){
			return false;
		}
		String localPhone = (String)params.get("is_local_phone_account");
		if (!TextUtils.isEmpty(localPhone) && localPhone.equals("true")){
			this.loginManager.setHasTokenParam(true);
		}
		String showProgress = (String)params.get("show_auto_login_progress");
		if (!TextUtils.isEmpty(showProgress) && showProgress.equals("true")){
			this.autoLoginProgress = true;
		}
		if (params.containsKey("login_name")){
			// A random account's name is also handed to LoginLogic as the pending login name when
			// login_random_account is "true".
			if (params.containsKey("login_random_account") && "true".equals(params.get("login_random_account"))){
				this.loginManager.setPendingLoginName((String)params.get("login_name"));
			}
			loginWithPassword((String)params.get("login_name"), (String)params.get("login_pwd"), (String)params.get("login_type"), autoLogin);
			return true;
		}
		if (params.containsKey("token_login_account")){
			loginWithToken((String)params.get("token_login_account"), (String)params.get("token_login_token"),
					(String)params.get("token_login_new_password"), (String)params.get("login_type"), autoLogin);
			return true;
		}
		if (params.containsKey("login_just_doauth")){
			loginJustDoAuth((String)params.get("login_account"), true);
			return true;
		}
		return false;
	}

	/**
	 * Token login: shows the account, empties the password, hands account, token and new password
	 * to LoginLogic and sets login type 3, which handleLoginResponse checks to choose local
	 * message text.
	 */
	public void loginWithToken(String account, String token, String newPassword, String loginType, boolean autoLogin)
	{
		if (this.userNameInput != null){
			this.userNameInput.setText(account);
		}
		if (this.pwdInput != null){
			this.pwdInput.setText("");
			if (this.autoFilled){
				this.autoFilled = false;
				this.loginManager.resetLoginState();
			}
		}
		this.loginManager.setTokenParams(new LoginLogic.LoginParams(account, token, newPassword));
		this.loginManager.setLoginType(3);
		this.loginManager.setUserName(account);
		LoginParams.recordStat(loginType);
		startLogin(autoLogin);
	}

	/**
	 * Writing the name first empties the password through the name watcher, so the given password
	 * is written afterwards.
	 */
	public void loginWithPassword(String account, String password, String loginType, boolean autoLogin)
	{
		if (this.userNameInput != null){
			this.userNameInput.setText(account);
		}
		if (this.pwdInput != null){
			this.pwdInput.setText(password);
			if (this.autoFilled){
				this.autoFilled = false;
				this.loginManager.resetLoginState();
			}
		}
		this.loginManager.setUserName(account);
		LoginParams.recordStat(loginType);
		startLogin(autoLogin);
	}

	/**
	 * Logs in with only a name, no password or token.
	 */
	public void loginJustDoAuth(String account, boolean autoLogin)
	{
		if (this.userNameInput != null){
			this.userNameInput.setText(account);
		}
		if (this.pwdInput != null){
			this.pwdInput.setText("");
			if (this.autoFilled){
				this.autoFilled = false;
				this.loginManager.resetLoginState();
			}
		}
		this.loginManager.setUserName(account);
		startLogin(autoLogin);
	}

	/**
	 * Cancels without clearing the field; the later reply is then dropped through isCancelled.
	 */
	public void cancelPendingRequest()
	{
		if (this.pendingRequest != null)
			this.pendingRequest.cancel();
	}

	/**
	 * Each call cancels the previous callback, so only the newest login's reply reaches
	 * onLoginResult. Whatever the outcome, login flags are reset and a cached account that no
	 * longer matches the name is dropped.
	 */
	public LoginCallback createRequestCallback()
	{
		if (this.pendingRequest != null)
			this.pendingRequest.cancel();
		this.pendingRequest = new LoginCallback()
		{
			@Override
			public void onResult(JSONObject paramAnonymousJSONObject)
			{
				if (!isCancelled()){
					LoginInputDialog.this.onLoginResult(paramAnonymousJSONObject);
				}
				// Runs even for a cancelled reply.
				resetLoginParams();
				if (autoFilled){   /// 登陆中如果有改动就不启用缓存的帐号信息
					String username = userNameInput.getText().toString();
					if (!loginManager.loginByCachedAccount(username)){
						autoFilled = false;
						pwdInput.setText("");
					}
				}
			}
		};
		return this.pendingRequest;
	}

	/**
	 * The flag is passed to LoginLogic.setAutoLogin. The overlay shows when the flag is true or
	 * the password is invalid, unless autoLoginProgress is set; otherwise action 4 goes to the
	 * controller. A true flag with login type 0 sets type 2. A new callback replaces any pending
	 * one before LoginLogic.login runs.
	 */
	private void startLogin(boolean paramBoolean)
	{
		RequestParams.hideKeyboard(this.activity);

		this.loginManager.setAutoLogin(paramBoolean);
		if ((paramBoolean || !this.pwdValid) && (!this.autoLoginProgress)){
			this.loginProgress.show(StringRes.getString(StringRes.StringKey.login_ongoing));
		}else{
			this.controller.onAction(4, null);
			LoginParams.recordStat("5");
		}
		if (paramBoolean && 0 == this.loginManager.getLoginType()){
			this.loginManager.setLoginType(2);
		}
		loginManager.setUserName(this.getUserName());
		LoginParams localLoginParams = buildLoginRequest();
		this.pendingRequest = createRequestCallback();
		// A password check is requested when the filled password is invalid or the built request
		// says one is required.
		boolean needCheckPwd = !this.pwdValid || localLoginParams.isCheckRequired();
		this.loginManager.login(this.pendingRequest, localLoginParams, needCheckPwd);
	}

	/**
	 * The stored or encoded password is set on LoginLogic before the request is built with
	 * pwdValid, the verifyCode token and the typed code.
	 */
	private LoginParams buildLoginRequest()
	{
		this.loginManager.setPassword(getStoredPassword());
		return this.loginManager.buildLoginInfo(true, this.pwdValid, this.verifyCode, getSecurityCodeText());
	}

	/**
	 * True when the name holds any of = % < > ' " & ^; doLogin rejects such names before sending.
	 * Example: "a&b" returns true at the second character.
	 */
	private boolean hasIllegalChar(String paramString)
	{
		boolean bool = false;
		char[] arrayOfChar = paramString.toCharArray();
		int i = arrayOfChar.length;
		for (int j = 0; j < i; j++)
		{
			char c = arrayOfChar[j];
			if ((c == '=') || (c == '%') || (c == '<') || (c == '>') || (c == '\'') || (c == '"') || (c == '&') || (c == '^'))
			{
				bool = true;
				break;
			}
		}
		return bool;
	}

	private void hideErrorTip()
	{
		this.tipText.setVisibility(View.INVISIBLE);
	}

	private void showErrorKey(StringRes.StringKey paramStringKey, String paramString2)
	{
		String str = StringRes.getString(paramStringKey);
		showErrorText(str, paramString2);
	}

	/**
	 * Shows an error in the tip unless suppressError is set, in which case the flag is consumed
	 * and nothing shows. With a recorded errorCode the formatted code text is appended, on a new
	 * line when the message is longer than 20 characters. Example: a 25-character message with
	 * errorCode "5007" ends with a newline and then the formatted code line.
	 */
	private void showErrorText(String errorText, String serverCode)
	{
		if (this.suppressError)
		{
			this.suppressError = false;
		}
		else
		{
			this.tipText.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(this.errorCode))
			{
				String errorCode = String.format(StringRes.getString(StringRes.StringKey.login_errcode_tip_fmt), new Object[] { this.errorCode, serverCode });
				if (errorText.length() > 20) {
					errorText = errorText + "\n";
				}
				errorText = errorText + errorCode;
			}
			this.tipText.setText(errorText);
		}
	}

	/**
	 * Shows the code row, fetches a fresh picture and code token, and moves Done from the password
	 * field to the code field.
	 */
	private void showSecurityCodeInput()
	{
		this.securityCodeLayout.setVisibility(View.VISIBLE);
		new GetVerifyTask(this.activity, this.intent).start(this.verifyCodeCallback);
		setImeOptionsForFocus(true);
	}

	/**
	 * Refills the list with all saved names and the last used name; nothing changes when there are
	 * no names.
	 */
	private void initDropDownData()
	{
		String[] accountNames = this.loginManager.getAccountManager().getAccountNames();
		if (accountNames != null)
		{
			String lastUserName = this.loginManager.getAccountManager().getLastAccount().getName();
			Logger.info("LoginInputDialog", new Object[] { "initDropDownListData = " + lastUserName });
			this.userAdapter.setItems(accountNames, lastUserName);
		}
	}

	private void filterDropDown(String paramString)
	{
		this.userAdapter.filter(paramString);
	}

	/**
	 * Updates the account manager with the result, then refreshes the views on the UI thread.
	 */
	private void onUserRemoved(boolean paramBoolean, String paramString)
	{
		this.loginManager.getAccountManager().removeAccount(paramBoolean, paramString);
		refreshUserList(paramString);
	}

	/**
	 * Clears the name field if it held the removed account, restores the narrow padding when no
	 * accounts remain, drops the row, resizes the list and closes it.
	 */
	private void refreshUserList(final String removedName)
	{
		this.activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				String currentName = userNameInput.getText().toString();
				if (removedName.equals(currentName))
					clearUserNameInput();
				if (!loginManager.getAccountManager().hasAccountList())
				{
					userNameInput.setPadding(RequestParams.dipToPx(activity, 10.0F), 0, RequestParams.dipToPx(activity, 33.0F), 0);
					clearButtonParams.rightMargin = RequestParams.dipToPx(activity, 4.0F);
					clearUserNameButton.setLayoutParams(clearButtonParams);
				}
				userAdapter.removeItem(removedName);
				resizeDropDownList(activity, userAdapter.getCount());
				updateDropDown(false);
			}
		});
	}

	/**
	 * Sizes the list for at most three rows plus one extra divider. Example: five accounts, 40 px
	 * rows and 1 px dividers give 3 × 41 + 1 = 124 px; with zero accounts the height is left as it
	 * was.
	 */
	private void resizeDropDownList(Context context, int paramInt)
	{
		int visibleHeight = 3;
		int listHeight = 0;
		int count = paramInt > visibleHeight ? visibleHeight : paramInt;
		if (count > 0){
			int itemHeight = DropDownItemView.getItemHeight(context);
			int dividerHeight = this.userListView.getDividerHeight();
			Logger.info("LoginInputDialog", new Object[] { "itemHeight=" + itemHeight });
			Logger.info("LoginInputDialog", new Object[] { "dividerHeight=" + dividerHeight });
			listHeight = count * (itemHeight + dividerHeight);
			listHeight += dividerHeight;
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(-1, listHeight);
			this.userListView.setLayoutParams(lparams);
		}
	}

	/**
	 * Turns a login reply into form state and returns true only for errno 0. A null reply shows
	 * the generic failure, a missing errno counts as -1, and exceptions while handling are logged
	 * and return false.
	 */
	private boolean handleLoginResponse(JSONObject response)
	{
		Logger.info("LoginInputDialog", new Object[] { "return data = " + (response != null ? response.toString() : "null") });
		boolean success = false;
		String server_code;
		String errMsg;
		if (response != null)
		{
			try
			{
				int result = response.optInt("errno", -1);
				server_code = response.optString("server_code", "");
				// Any failure records its errno for the tip and the tap area; a failed automatic
				// login also resolves the open API host for the report dialog.
				if (result != 0){
					this.errorCode = String.valueOf(result);
					if (this.loginManager.isAutoLogin()){
						fetchOpenApiIp();
					}
				}
				// 5007 and 5009 both count toward the failCount toast; any other code resets it.
				if ((5009 == result) || (5007 == result)) {
					this.failCount++;
					if (this.failCount >= 3) {
						ToastUtil.showToast(this.activity, "您可以找回密码或注册一个新帐号");
					}
				}else{
					this.failCount = 0;
				}
				
				errMsg = response.optString("errmsg", null);
				if (result == 0){
					onLoginSuccess(response);
					success = true;
				}else if (result == 5006){
					showErrorKey(StringRes.StringKey.pay_login_name_can_not_be_empty, server_code);
				}else if (result == 5007){
					// Only 5007 starts the 180000 ms same-name block in doLogin, and only when a
					// name is present.
					this.lastFailedName = getUserName();
					if (!TextUtils.isEmpty(this.lastFailedName)){
						this.lastFailedTime = System.currentTimeMillis();
					}
					showErrorKey(StringRes.StringKey.pay_login_name_or_pwd_error, server_code);
				}else if (result == 5008){
					showErrorKey(StringRes.StringKey.pay_login_account_invalid, server_code);
				}else if (result == 5009){
					showErrorKey(StringRes.StringKey.pay_login_name_or_pwd_error, server_code);
				}else if (result == 5010){
					// 5010 reveals the code row and requests a picture; 5011 shows a code error
					// and requests a new picture.
					showErrorKey(StringRes.StringKey.pay_security_code_hint_tip, server_code);
					showSecurityCodeInput();
				}else if (result == 5011){
					showErrorKey(StringRes.StringKey.pay_security_code_error, server_code);
					new GetVerifyTask(this.activity, this.intent).start(this.verifyCodeCallback);
				}else if (result == 5012){
					showErrorKey(StringRes.StringKey.pay_login_fail, server_code);
				}else if (result == 5025){
					showErrorKey(StringRes.StringKey.pay_login_too_times, server_code);
				}else if (result == 5099){
					showErrorKey(StringRes.StringKey.pay_login_fail, server_code);
				}else if (result == 99101){
					showErrorKey(StringRes.StringKey.pay_login_fail, server_code);
				}else if (result == 99102){
					showErrorKey(StringRes.StringKey.pay_login_fail, server_code);
				}else if (result == 4010206){
					showErrorKey(StringRes.StringKey.pay_login_name_or_pwd_error, server_code);
				}else if (result == 4010207){
					showErrorKey(StringRes.StringKey.pay_login_expiry, server_code);
				}else if (result == 1020400){ // 当前账号登录尝试次数过多，请稍后再试
					// The server errmsg is preferred; the local string is the fallback.
					if (errMsg!=null && !TextUtils.isEmpty(errMsg)){
						showErrorText(errMsg, server_code);
					} else {
						showErrorKey(StringRes.StringKey.serverret_autch_wronge_toomuch_times, server_code);
					}
				}else if (result == -1){  // 网络出错的情况
					// With errno -1 a ready auth service means a network toast; otherwise the
					// generic failure tip.
					if (this.loginManager.isAuthServiceReady()){
						ToastUtil.showToast(activity, StringRes.getString(StringRes.StringKey.network_not_connected), Toast.LENGTH_SHORT);
					}else{
						showErrorKey(StringRes.StringKey.pay_login_fail, server_code);
					}
				}else{
					boolean mapped = false;
					// Only for token logins (type 3) are these codes turned into local strings;
					// mapped keeps the WAP network text from replacing them.
					if (this.loginManager.getLoginType() == 3){
						switch(result){
						case 222:
							errMsg = StringRes.getString(StringRes.StringKey.serverret_account_invalid);
							mapped = true;
							break;
							
						case 221:
							errMsg = StringRes.getString(StringRes.StringKey.serverret_account_disabled);
							mapped = true;
							break;
							
						case 105000:
						case 105001:
							errMsg = StringRes.getString(StringRes.StringKey.serverret_login_failed);
							mapped = true;
							break;
							
						case 1034:
							errMsg = StringRes.getString(StringRes.StringKey.serverret_phone_length);
							mapped = true;
							break;
							
						case 1030:
							errMsg = StringRes.getString(StringRes.StringKey.serverret_phonenum_empty);
							mapped = true;
							break;
						}
					}
					
					// Unmapped failures on a WAP connection show the APN tip; otherwise the server
					// errmsg, or the name or password error when it is empty.
					if (!mapped && DisplayUtil.isWapNetwork(activity)){
						showErrorText(StringRes.getString(StringRes.StringKey.apn_wap_tips), server_code);
					}else if (TextUtils.isEmpty(errMsg)){
						showErrorKey(StringRes.StringKey.pay_login_name_or_pwd_error, server_code);
					}else{
						showErrorText(errMsg, server_code);
					}
				} 
			}
			catch (Exception localJSONException)
			{
				Logger.error("LoginInputDialog", "set res error!", localJSONException);
			}
		}
		else{
			showErrorKey(StringRes.StringKey.pay_login_fail, "");
		}
		return success;
	}

	/**
	 * Hands the reply, current name, typed password and edit flag to LoginLogic, reloads the
	 * account list from the account manager, then returns the reply to the host.
	 */
	private void onLoginSuccess(JSONObject paramJSONObject)
	{
		this.loginManager.onLoginSuccess(paramJSONObject, this.loginManager.getUserName(), getPasswordText(), this.pwdEdited);
		initDropDownData();
		if ("SOCIAL_PAY".equalsIgnoreCase("pay")){
			((LoginLayer)this.controller).onLoginCallback(this.activity, paramJSONObject.toString());
		}else{
			finishWithResult(paramJSONObject);
		}
	}

	/**
	 * The activity must implement ActivityControlHost; the reply JSON goes to execCallback as a
	 * string and the activity finishes.
	 */
	private void finishWithResult(JSONObject paramJSONObject)
	{
		ActivityControlHost localActivityControlHost = (ActivityControlHost) this.activity;
		Logger.info("LoginInputDialog", new Object[] { "setFinish , data is " + paramJSONObject.toString() });
		localActivityControlHost.execCallback(paramJSONObject.toString());
		this.activity.finish();
	}

	/**
	 * With the code row shown the password field gets Next so Done belongs to the code field;
	 * otherwise Done is on the password field. The name field always gets Next.
	 */
	private void setImeOptionsForFocus(boolean paramBoolean)
	{
		if (paramBoolean)
		{
			this.userNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			this.pwdInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			this.securityCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		else
		{
			this.userNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			this.pwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}

	private void hideClearButtons()
	{
		this.clearUserNameButton.setVisibility(View.GONE);
		this.clearPwdButton.setVisibility(View.GONE);
	}

	/**
	 * Shows only the clear button of the focused field; callers hide it again when that field is
	 * empty.
	 */
	private void setClearButtonVisible(boolean pwdFocused)
	{
		if (pwdFocused)
		{
			this.clearUserNameButton.setVisibility(View.GONE);
			this.clearPwdButton.setVisibility(View.VISIBLE);
		}
		else
		{
			this.clearUserNameButton.setVisibility(View.VISIBLE);
			this.clearPwdButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Focused, the name field reserves 68 dp on the right when saved accounts exist, for arrow and
	 * clear button, or 33 dp without; unfocused it reserves 48 dp or 18 dp since the clear button
	 * hides.
	 */
	private void updateUserNameFocus(boolean paramBoolean)
	{
		if (paramBoolean)
		{
			setClearButtonVisible(false);
			if (this.loginManager.getAccountManager().hasAccountList())
				this.userNameInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, RequestParams.dipToPx(this.activity, 68.0F), 0);
			else
				this.userNameInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, RequestParams.dipToPx(this.activity, 33.0F), 0);
			String str = this.userNameInput.getText().toString();
			if (TextUtils.isEmpty(str))
				this.clearUserNameButton.setVisibility(View.GONE);
		}
		else
		{
			hideClearButtons();
			if (this.loginManager.getAccountManager().hasAccountList())
				this.userNameInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, RequestParams.dipToPx(this.activity, 48.0F), 0);
			else
				this.userNameInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, RequestParams.dipToPx(this.activity, 18.0F), 0);
		}
	}

	/**
	 * Same pattern for the password field: 33 dp right padding with the clear button while focused
	 * and non-empty, 18 dp when unfocused.
	 */
	private void updatePwdFocus(boolean paramBoolean)
	{
		if (paramBoolean)
		{
			setClearButtonVisible(true);
			this.pwdInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, RequestParams.dipToPx(this.activity, 33.0F), 0);
			String str = this.pwdInput.getText().toString();
			if (TextUtils.isEmpty(str))
				this.clearPwdButton.setVisibility(View.GONE);
			else
				this.clearPwdButton.setVisibility(View.VISIBLE);
		}
		else
		{
			hideClearButtons();
			this.pwdInput.setPadding(RequestParams.dipToPx(this.activity, 10.0F), 0, RequestParams.dipToPx(this.activity, 18.0F), 0);
		}
	}

	/**
	 * Values other than 1 to 3 leave focus where it is.
	 */
	private void restoreFocus()
	{
		if (this.focusIndex == 1)
			this.userNameInput.requestFocus();
		else if (this.focusIndex == 2)
			this.pwdInput.requestFocus();
		else if (this.focusIndex == 3)
			this.securityCodeInput.requestFocus();
	}

	/**
	 * Relabels the buttons and replaces the phone tip row with the forget-password footer.
	 */
	private void showForgetPwdOnly(){
		this.buttonsView.refreshLabels();
		this.phoneTipText.setVisibility(View.INVISIBLE);
		this.phoneTipIcon.setVisibility(View.INVISIBLE);
		this.phoneTipLayout.setVisibility(View.GONE);
		this.footerLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Checks the network, then SIM readiness; without a ready SIM the controller shows the nosim
	 * dialog through action 7, otherwise the progress overlay shows and the SMS registration
	 * starts.
	 */
	private void startSmsRegister(RegisterMainLayout.ResultCallback cb)
	{
		if (!RequestParams.checkNetwork(this.activity, StringRes.getString(StringRes.StringKey.network_not_connected), this.sourceTag)){
			return;
		}

		TelephonyManager telephonyManager = (TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (TelephonyManager.SIM_STATE_READY != telephonyManager.getSimState())
		{
			Map noSimMap = new HashMap();
			noSimMap.put("dlgtype", "nosim");
			this.controller.onAction(7, noSimMap);
		}
		else
		{
			RequestParams.hideKeyboard(this.activity);
			this.loginProgress.show(StringRes.getString(StringRes.StringKey.reg_account_process));
			doRegisterBySms();
		}
	}

	/**
	 * registering blocks a second tap until the reply arrives; the reply dismisses the overlay and
	 * goes to onComplete with a flag that is false when error_md5 reads "md5 failure".
	 */
	private void doRegisterBySms()
	{
		if (!registering)
		{
			registering = true;
			RegisterResponseCallback regCb = new RegisterResponseCallback()
			{
				@Override
				public void onRegisterResponse(Map paramAnonymousMap)
				{
					loginProgress.dismiss();
					onComplete(!"md5 failure".equals(paramAnonymousMap.get("error_md5")), paramAnonymousMap);
					registering = false;
				}
			};
			new UpLineSmsRegister().startRegister(this.activity, this.intent, regCb);
		}
		else
		{
			Logger.info("LoginInputDialog", new Object[] { "registerBySms already clicked once!" });
		}
	}

	/**
	 * Handles the SMS registration result. errno 0 or 1037 logs in with the returned temporary
	 * token and mobile number as a local phone account; 9997 shows the nosim dialog; any other
	 * errno shows nophonenum and sends a failed-login event. Parse errors are only logged.
	 */
	@Override
	public void onComplete(boolean checkMD5, Map map)
	{
		Logger.info("check", new Object[] { "sms register result received" });
		try
		{
			JSONObject regResponse = new JSONObject((String)map.get("result"));
			int errno = regResponse.getInt("errno");
			switch(errno){
			case 0:
			case 1037:
				// Only errno 0 records the registration-end stat; 1037 goes straight to the token
				// login.
				if (0 == errno){
					InputValidator.statOnRegisterEnd(regResponse.toString(), "up_line_sms");
				}
				
				String token = regResponse.getString("tmptoken");
				String account = regResponse.getString("mobile");
				RequestParams.hideKeyboard(activity);
				Map loginMap = new HashMap();
				loginMap.put("token_login_account", account);
				loginMap.put("token_login_token", token);
				loginMap.put("login_type", "4");
				loginMap.put("is_local_phone_account", "true");
				// Reuses the launch param path, so the token login runs through loginWithToken
				// with login type "4".
				applyLaunchParams(loginMap, true);
				break;
			case 9997:
				Map avilableMap = new HashMap();
				avilableMap.put("dlgtype", "nosim");
				this.controller.onAction(7, avilableMap);
				break;
			default:
				Map unavilableMap = new HashMap();
				unavilableMap.put("dlgtype", "nophonenum");
				this.controller.onAction(7, unavilableMap);
				HashMap statMap = new HashMap();
				String errorMsg = "";
				try
				{
					errorMsg = regResponse.optString("errmsg", "");
				}
				catch (Exception localException2)
				{
				}
				statMap.put("login_error_no", "" + errno);
				statMap.put("login_error_msg", errorMsg);
				statMap.put("login_account_type", "phone");
				statMap.put("login_is_auto", "false");
				QHStatDo.event("360sdk_login_failed", statMap);
				break;
			}
		}
		catch (JSONException localJSONException)
		{
			Logger.error("LoginInputDialog", "onRes error!", localJSONException);
		}
	}

	/**
	 * show_error_msg with non-empty text replaces errorCode with show_error_code, or empty, and
	 * shows the message; show_one_key_reg "false" switches to the forget-password footer.
	 */
	private void handleErrorParams(Map params){
		if (null == params){
			return;
		}
		if (params.containsKey("show_error_msg")){
			String errorMsg = (String)params.get("show_error_msg");
			String serverCode = (String)params.get("server_code");
			if (null == serverCode){
				serverCode = "";
			}
			if (!TextUtils.isEmpty(errorMsg)){
				this.errorCode = "";
				if (params.containsKey("show_error_code")){
					this.errorCode = (String)params.get("show_error_code");
				}
				showErrorText(errorMsg, serverCode);
			}
		}
		
		if (params.containsKey("show_one_key_reg")){
			String showOnekey = (String)params.get("show_one_key_reg");
			if (showOnekey.equals("false")){
				showForgetPwdOnly();
			}
		}
	}
	
	/**
	 * Clears per-attempt flags and LoginLogic's login state; runs before each show and after each
	 * reply.
	 */
	private void resetLoginParams()
	{
		Logger.info("LoginInputDialog", new Object[] { "resetLoginParams Entry!" });
		this.autoLoginProgress = false;
		this.suppressError = false;
		this.loginManager.resetLoginState();
	}

	/**
	 * A reply with no current listener in LoginLogic is logged and dropped. Success sends action
	 * 0; failure shows a toast when LoginLogic is not in auto-login mode and sends action 2.
	 */
	private void onLoginResult(JSONObject response)
	{
		if (null == this.loginManager.getCurrentListener()){
			Logger.info("LoginInputDialog", new Object[] { "login invilidate" });
		}else{
			if (handleLoginResponse(response)){
				this.controller.onAction(0, null);
			}else{
				if (!this.loginManager.isAutoLogin()){
					ToastUtil.showToast(this.activity, "自动登录失败，请重新登录");
				}
				this.controller.onAction(2, null);
			}
		}
	}

	@Override
	public void show()
	{
		setVisibility(View.VISIBLE);
	}

	/**
	 * Resolves the host on a new thread and writes openApiServerIp when done; until then the
	 * report dialog does not open.
	 */
	private void fetchOpenApiIp()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				openApiServerIp = RequestParams.resolveHost("openapi.service.example");
			}
		}).start();
	}

	/**
	 * Builds the report layout once and keeps it; ipText is updated each time the dialog shows.
	 * The confirm button dismisses the dialog only when the layout is attached and the dialog
	 * exists.
	 */
	private void buildErrorReportView(Context context)
	{
		if (this.errorReportLayout != null){
			return;
		}
		this.errorReportLayout = new LinearLayout(context);
		this.errorReportLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		this.errorReportLayout.setOrientation(1);
		this.errorReportLayout.setBackgroundColor(16777215);
		this.errorReportLayout.setGravity(Gravity.CENTER);
		
		LinearLayout bgLayout = new LinearLayout(context);
		bgLayout.setLayoutParams(new LinearLayout.LayoutParams(RequestParams.dipToPx(context, 300.0F), -2));
		bgLayout.setOrientation(1);
		bgLayout.setBackgroundDrawable(this.themeHelper.getDrawable(-1073741793));
		bgLayout.setGravity(17);
		int paddingDp = RequestParams.dipToPx(context, 10.0F);
		bgLayout.setPadding(0, paddingDp, 0, paddingDp);
		TextView errorTitle = new TextView(context);
		errorTitle.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		errorTitle.setText("登录异常报告");
		errorTitle.setTextColor(-33002);
		errorTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TITLE);
		bgLayout.addView(errorTitle);
		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		infoLayout.setOrientation(1);
		infoLayout.setGravity(1);
		infoLayout.setPadding(0, RequestParams.dipToPx(this.activity, 20.0F), 0, RequestParams.dipToPx(this.activity, 20.0F));
		this.ipText = new TextView(context);
		this.ipText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		this.ipText.setText("ip地址：127.0.0.1");
		this.ipText.setTextColor(Color.BLACK);
		this.ipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT);
		infoLayout.addView(this.ipText);
		StringBuilder contactStr = new StringBuilder();
		contactStr.append("<html>");
		contactStr.append("请将以上IP地址反馈给Acme客服：").append("<br>");
		contactStr.append("helpdesk@service.example");
		contactStr.append("</html>");
	
		TextView contactInfo = new TextView(this.activity);
		contactInfo.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		contactInfo.setPadding(0, RequestParams.dipToPx(this.activity, 10.0F), 0, 0);
		contactInfo.setGravity(Gravity.CENTER);
		contactInfo.setText(Html.fromHtml(contactStr.toString()));
		contactInfo.setTextColor(Color.BLACK);
		contactInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT);
		
		infoLayout.addView(contactInfo);
		
		bgLayout.addView(infoLayout);
		CustButton confirmButton = new CustButton(context);
		confirmButton.setLayoutParams(new LinearLayout.LayoutParams(RequestParams.dipToPx(this.activity, 70.0F), RequestParams.dipToPx(this.activity, 40.0F)));
		confirmButton.setText("确定");
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
		applyButtonDrawables(confirmButton, -1073741787, -1073741787, -1073741787);

		confirmButton.setupStyle();
		confirmButton.setupState();
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramAnonymousView)
			{
				if ((errorReportLayout != null) && (errorReportLayout.getParent() != null) && (errorDialog != null))
					errorDialog.dismiss();
			}
		});
		bgLayout.addView(confirmButton);
		this.errorReportLayout.addView(bgLayout);
	}

	/**
	 * Writes the current address into ipText, creates the dialog on first use, and shows it only
	 * if not already showing; the layout is set as the window content after show().
	 */
	private void showErrorReportDialog(Context paramContext)
	{
		this.ipText.setText("ip地址：" + this.openApiServerIp);
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramContext);
		if (this.errorDialog == null){
			this.errorDialog = localBuilder.create();
		}
		this.errorDialog.setCancelable(true);
		if (!this.errorDialog.isShowing())
		{
			this.errorDialog.show();
			this.errorDialog.getWindow().setContentView(this.errorReportLayout);
		}
	}

	/**
	 * Reloads the checkbox state from SdkConfig.
	 */
	public void refreshExperienceCheck()
	{
		if (this.experienceCheckBox != null)
			this.experienceCheckBox.setChecked(SdkConfig.isUserExperience(this.activity));
	}

	/**
	 * Returns an empty string while autoFilled, so placeholder characters are never used as a
	 * password.
	 */
	private String getPasswordText()
	{
		if (this.autoFilled){
			return "";
		}
		Editable editable = this.pwdInput.getText();
		if (editable != null){
			return editable.toString();
		}
		return "";
	}

	/**
	 * Closes the account list, then dispatches by the ButtonTag stored on the tapped view.
	 */
	private void onButtonClicked(View view){
		updateDropDown(false);
		LoginInputDialogButtonsView.ButtonTag localButtonTag = ((LoginInputDialogButtonsView.ButtonTag) view.getTag());
		if (LoginInputDialogButtonsView.ButtonTag.emLoginBtn == localButtonTag){
			Logger.info("LoginInputDialog", new Object[] { "emLoginBtn click" });
			doLogin();
		}else if (LoginInputDialogButtonsView.ButtonTag.emNormalAccountPasswordRegisterBtn == localButtonTag){
			Logger.info("LoginInputDialog", new Object[] { "emNormalAccountPasswordRegisterBtn click" });
			goToRegisterPage();
		}else if (LoginInputDialogButtonsView.ButtonTag.emNormalOnekeyBtn == localButtonTag){
			Logger.info("LoginInputDialog", new Object[] { "emNormalOnekeyBtn click" });
			startSmsRegister(this);
		}else if (LoginInputDialogButtonsView.ButtonTag.emNormalRapidRegisterBtn == localButtonTag){
			Logger.info("LoginInputDialog", new Object[] { "emNormalRapidRegisterBtn click" });
			// The quick register button registers a random account through action 15 when the
			// config allows it, otherwise opens the registration dialog.
			if (LoginLogicConfigHelper.isQuickRegisterRandomAccount(this.activity, RequestParams.isQikuSystem(this.activity))){
				doRandomRegister();
			} else {
				showRegisterDialog();
			}
		}else if (LoginInputDialogButtonsView.ButtonTag.emQikuOneKeyBtn == localButtonTag){
			Logger.info("LoginInputDialog", new Object[] { "emQikuOneKeyBtn click" });
			startSmsRegister(this);
		}else if (LoginInputDialogButtonsView.ButtonTag.emQikuRapidRegisterBtn == localButtonTag){
			Logger.info("LoginInputDialog", new Object[] { "emQikuRapidRegisterBtn click" });
			showRegisterDialog();
		}else if (LoginInputDialogButtonsView.ButtonTag.emQikuSwitchBtn == localButtonTag){
			Logger.info("LoginInputDialog", new Object[] { "emQikuSwitchBtn click" });
			doQikuLogin();
		}
	}

	/**
	 * Validates before logging in: network, a non-empty name, and a password that is neither empty
	 * nor "none" unless a cached account is filled. It then refuses a name that failed with 5007
	 * in the last 180000 ms, names with special characters, and an empty code when the code row is
	 * shown.
	 */
	private void doLogin()
	{
		if (!RequestParams.checkNetwork(this.activity, StringRes.getString(StringRes.StringKey.network_not_connected), this.sourceTag)){
			return;
		}

		String username = getUserName();
		username = username.trim();
		String password = getStoredPassword();
		// && binds tighter than ||, so the test reads: empty name, or an empty or "none" password
		// with no cached account filled.
		if (TextUtils.isEmpty(username) || (TextUtils.isEmpty(password)||password.equals("none")) && (!this.autoFilled)){
			this.tipText.setVisibility(View.VISIBLE);
			this.tipText.setText(StringRes.getString(StringRes.StringKey.pay_username_or_password_null));
		}else{
			hideErrorTip();
			// Example: "bob" fails at time T; a retry at T + 120000 ms is refused locally, one at
			// T + 200000 ms goes to the server.
			if (!TextUtils.isEmpty(this.lastFailedName) && (this.lastFailedName.equals(username)) && (System.currentTimeMillis() - this.lastFailedTime <= 180000L)){
				showErrorKey(StringRes.StringKey.pay_login_name_or_pwd_error, "");
				return;
			}

			if (hasIllegalChar(username)){
				showErrorKey(StringRes.StringKey.reg_name_with_special, "");
				return;
			}
			
			if (isSecurityCodeVisible()){
				String securityCode = getSecurityCodeText();
				if ((securityCode == null) || (securityCode.length() == 0)){
					showErrorKey(StringRes.StringKey.security_code_tip, "");
					return;
				}
			}
			startLogin(true);
		}
	}
	
	private void doQikuLogin(){
		// on switch button clicked
		QHStatDo.event("360sdk_login_360_qikulogin_click", null);
		// Hands login to ZalreLorLoginManager with no callback, then finishes this activity.
		ZalreLorLoginManager.getInstance().startLoginWithCallback(this.activity, this.intent, null);
		this.activity.finish();
	}

	/**
	 * Restarts this activity class with the current extras plus function_code 259, callback_id 0
	 * and is_in_sdk_call, for request code 102; the controller state is reset first.
	 */
	private void goToRegisterPage(){
		this.controller.resetState();
		Intent intent = new Intent(activity, (Class)this.activity.getClass());
		Bundle localBundle = this.intent.getExtras();
		intent.putExtras(localBundle);
		
		intent.putExtra("function_code", 259);
		intent.putExtra("callback_id", 0);
		intent.putExtra("is_in_sdk_call", true);
		this.activity.startActivityForResult(intent, 102);
	}
	
	/**
	 * Asks the controller to show the register dialog through action 7.
	 */
	private void showRegisterDialog(){
		Map dataMap = new HashMap();
		dataMap.put("dlgtype", "360register");
		this.controller.onAction(7, dataMap);
	}
	
	/**
	 * Sends action 15 to the controller with no data.
	 */
	private void doRandomRegister(){
		Logger.info("LoginInputDialog", new Object[] { "doRandomAccountRegister entry!" });
		controller.onAction(15, null);
	}
}
