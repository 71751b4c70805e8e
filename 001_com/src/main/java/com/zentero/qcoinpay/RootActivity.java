/*
 * Base for pages that take part in the shared page stack. onCreate copies the login triple and
 * password flag from the intent into PayConfig, then registers the activity with ActPageStack
 * under its tag groups and optional start tag. finish reverses that registration, and the static
 * helpers close whole groups through ActPageStack. Every createIntent overload targets
 * QcoinActivity and carries the requested class only as its "pagetype" name.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.resource.ResourceLoader;

/**
 * 管理类实现退出进入规则。
 * 
 * 所有的页面，都要继承该类，除非明白自己在做什么，并有能力自己实现ActivityStack的功能。
 * 
 */
public abstract class RootActivity extends Activity {

	private final String TAG = "RootActivity";

	private int[] tagModes;

	private int tagStartMode;

	public int[] getTagModes() {
		return tagModes;
	}

	public int getTagStartMode() {
		return tagStartMode;
	}

	public static Intent createIntent(Context context, Class classz) {
		String fullName = classz.getName();
		Intent intent = new Intent(context, QcoinActivity.class);
		intent.putExtra("pagetype", fullName);
		return intent;
	}

	/**
	 * 
	 * @param tagModes
	 *            这个页面所对应的标记分组
	 */
	public static Intent createIntent(Context context, Class classz, int[] tagModes) {
		Intent intent = createIntent(context, classz);
		intent.putExtra("tagmode", tagModes);
		return intent;
	}

	/**
	 * 
	 * @param tagStartMode
	 *            页面所对应的记录标记
	 */
	public static Intent createIntent(Context context, Class classz, int tagStartMode) {
		Intent intent = createIntent(context, classz);
		intent.putExtra("tagstartmode", tagStartMode);
		return intent;
	}

	/**
	 * 
	 * @param tagModes
	 *            这个页面所对应的标记分组
	 * @param tagStartMode
	 *            页面所对应的记录标记
	 */
	public static Intent createIntent(Context context, Class classz, int[] tagModes, int tagStartMode) {
		Intent intent = createIntent(context, classz, tagModes);
		intent.putExtra("tagstartmode", tagStartMode);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent it = getIntent();
		String qid = it.getStringExtra("qid");
		String tcookie = it.getStringExtra("tcookie");
		String qcookie = it.getStringExtra("qcookie");
		String haspwd = it.getStringExtra("hasmobilepwd");

		// Copied only when all three values are non-empty, so an intent without them keeps the
		// values already in PayConfig.
		if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(tcookie) && !TextUtils.isEmpty(qcookie)) {
			PayConfig.qcookie = qcookie;
			PayConfig.tcookie = tcookie;
			PayConfig.qid = qid;
		}
		Logger.d(TAG, "haspwd " + haspwd);
		// Any other value, a missing extra included, leaves PayConfig.hasMobilePwd as it was.
		if ("Y".equals(haspwd)) {
			PayConfig.hasMobilePwd = "Y";
		} else if ("N".equals(haspwd)) {
			PayConfig.hasMobilePwd = "N";
		}

		tagModes = it.getIntArrayExtra("tagmode");
		// -1 means no start tag, so a start tag of -1 can never be recorded.
		tagStartMode = it.getIntExtra("tagstartmode", -1);
		if (tagModes == null) {
			// A page without tag groups joins group 1, so finishTagSet(1) also closes it.
			tagModes = new int[] { 1 };
		}
		if (tagStartMode != -1) {
			ActPageStack.recordStartTag(tagStartMode, this);
		}
		for (int i = 0; i < tagModes.length; i++) {
			ActPageStack.addActivityToTag(tagModes[i], this);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A subclass returns true to consume the key; otherwise the default Activity handling
		// runs.
		if (handleKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public abstract boolean handleKeyDown(int keyCode, KeyEvent event);

	@Override
	public void finish() {
		// Checked before removal: when this is the last page left, the shared resources are
		// released as it goes.
		if (ActPageStack.isSingleActivity()) {
			ResourceLoader.getInstance(this).release();
		}
		ActPageStack.removeActivity(this);
		super.finish();
		Logger.e(TAG, "finish");
	}

	public static void finishFromStartTag(int startTag) {
		finishFromStartTag(startTag, false);
	}

	public static void finishFromStartTag(int startTag,
			boolean shouldDeleteStartAct) {
		ActPageStack.finishFromStartTag(startTag, shouldDeleteStartAct);
	}

	public static void finishTagSet(int tag) {
		ActPageStack.finishTagSet(tag);
	}

	public static void clearAll() {
		ActPageStack.clearAll();
	}
}
