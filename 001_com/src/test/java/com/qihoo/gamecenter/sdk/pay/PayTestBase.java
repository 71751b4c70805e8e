package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.pay.data.BankCardManager;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayRecordStore;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.http.Store;

/**
 * A game whose player has logged in on the HTTP stand-in and pays: the pay jobs' intents, and the
 * windows (pages, dialogs, pop-ups) the pay screens show.
 */
public abstract class PayTestBase extends GameTestBase {

	/** what the game's callback gets for a payment that isn't paid */
	protected static final String UNPAID = "{\"error_code\":1,\"error_msg\":\"支付失败\"}";

	protected Store.Account player;

	@Override
	protected void startGame() throws Exception {
		startStandIn();
		super.startGame();
		// the pay plug-in's state of the previous game's player
		BankCardManager.reset();
		PayPasswordSettings.reset();
		PayRecordStore.saveLastPayType(game, "");
		player = loginOnStandIn("player");
	}

	/** The intent of a pay function code for the player, its order of the amount (fen). */
	protected Intent payIntent(int functionCode, String amount) {
		return intent(functionCode, "access_token", AccountInfo.getAccessToken(), "qihoo_user_id", player.qid,
				"amount", amount, "product_name", "gems", "app_name", "Game", "app_user_id", "u1", "app_order_id", "o-1",
				"notify_uri", "http://game.example/notify");
	}

	/** Lets the seconds pass on the main thread (what the pages do a moment later). */
	protected static void later(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** Opens the page the SDK starts from the page given (waited for), as Android would. */
	protected <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> type) throws Exception {
		Intent started = await(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(type.getName(), started.getComponent().getClassName());
		return open(type, started);
	}

	/** Hands the result of the page that finished to the page that started it. */
	protected static void deliver(Activity from, ActivityController<? extends Activity> page, Intent started) {
		shadowOf(from).receiveResult(started, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
		idle();
	}

	/** The shown text that holds the words, in the top window that has one (a dialog over a page...). */
	protected static TextView shown(String words) {
		return (TextView) shownView(v -> v instanceof TextView && !(v instanceof EditText) && v.isShown()
				&& ((TextView) v).getText().toString().contains(words));
	}

	/** The view that matches, in the top window that has one. */
	protected static View shownView(Predicate<View> match) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View found = find(windows.getRootView(names[i]), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for the shown text, then clicks it (or the view it is in that takes clicks). */
	protected static void click(String words) throws Exception {
		View view = await(() -> shown(words));
		for (View v = view; !view.isClickable() && v.getParent() instanceof View; ) {
			v = (View) v.getParent();
			view = v.isClickable() ? v : view;
		}
		view.performClick();
		idle();
	}

	/** The button of the dialog that shows the message (a button without a word). */
	protected static void confirm(String message) throws Exception {
		View dialog = await(() -> shown(message)).getRootView();
		find(dialog, v -> v instanceof Button && v.isShown()).performClick();
		idle();
	}

	/** The pay job's page once its first screen is up (the SDK's queries answered). */
	protected ContainerActivity pay(String amount) throws Exception {
		ContainerActivity page = invoke(payIntent(com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs.FUNC_CODE_PAY, amount)).get();
		await(() -> shown("立即支付"));
		return page;
	}
}
