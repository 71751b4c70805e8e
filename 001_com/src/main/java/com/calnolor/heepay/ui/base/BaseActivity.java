/*
 * A base for full-screen, fully transparent activities with no title bar that log each lifecycle
 * callback and take the shared PayClient and DataManager instances in onCreate. validate and
 * initWechatPay each give TaskRunner a task that holds this activity and the caller's Handler. The
 * task reads the order fields from Constant's static fields, calls apiClient, and posts a result
 * Message to that Handler. initWechatPay also shows a cancelable progress dialog. Cancelling the
 * dialog sets cancelled, which the task checks before it posts success.
 */
package com.calnolor.heepay.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.calnolor.heepay.net.client.PayClient;
import com.calnolor.heepay.util.DataManager;
import com.calnolor.heepay.util.Logger;
import com.calnolor.heepay.util.Session;
import com.calnolor.heepay.util.TaskRunner;
import com.calnolor.heepay.util.TouchHandler;

public abstract class BaseActivity extends Activity {
	public ProgressDialog progressDialog;
	public PayClient apiClient;
	public DataManager dataManager;
	protected Session session;
	protected boolean cancelled;
	private AlertDialog dialog;
	/**
	 * One listener is made per activity and reused for every dialog that initWechatPay opens.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("BaseActivity", this.getClass().getSimpleName() + " onCreate() invoked!!");
		// Fully transparent window without a title bar
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Alpha 0 makes the whole window invisible, whatever content a subclass sets.
		lp.alpha = 0f;
		this.getWindow().setAttributes(lp);
		// requestWindowFeature must run before any content is set, so subclasses must call
		// super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.apiClient = PayClient.getInstance();
		this.dataManager = DataManager.getInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug("BaseActivity", this.getClass().getSimpleName() + " onStart() invoked!!");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.debug("BaseActivity", this.getClass().getSimpleName() + " onRestart() invoked!!");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("BaseActivity", this.getClass().getSimpleName() + " onResume() invoked!!");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug("BaseActivity", this.getClass().getSimpleName() + " onPause() invoked!!");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug("BaseActivity", this.getClass().getSimpleName() + " onStop() invoked!!");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("BaseActivity", this.getClass().getSimpleName() + " onDestroy() invoked!!");
		// A task that reads apiClient after this point gets a NullPointerException, which its
		// catch turns into a failure message.
		this.apiClient = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			TouchHandler.handleTouch(event, this);
			break;
		}
		// Returning false leaves the event unconsumed; only ACTION_DOWN reaches TouchHandler.
		return false;
	}

	public final void finishActivity() {
		// Calls Activity.finish directly, skipping any finish override in a subclass.
		super.finish();
	}

	public final void validate(final Handler handler) {
		Runnable task = new ValidateTask(this, handler);
		TaskRunner.execute(task);
	}

	protected final void initWechatPay(final Handler handler) {
		// Reset on each start so that a cancel from an earlier dialog does not suppress this
		// call's success message.
		this.cancelled = false;
		this.dialog = ProgressDialog.show(this, "", "", true, true);
		this.dialog.setOnCancelListener(this.cancelListener);
		// The cast holds because ProgressDialog.show returns a ProgressDialog; the public field
		// lets the Handler's owner dismiss it when the result arrives.
		this.progressDialog = (ProgressDialog) this.dialog;
		Runnable task = new InitWechatPayTask(this, handler);
		TaskRunner.execute(task);
	}
}
