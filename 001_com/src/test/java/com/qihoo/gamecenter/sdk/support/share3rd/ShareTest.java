package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Sharing (FUNC_CODE_SHARE): a menu of the channels the server allows and the phone can serve;
 * the game gets {"errno": 1 shared | 0 handed to sms/clipboard | -1 failed, "share_way": ...},
 * or null when the player closes the menu.
 */
public class ShareTest extends GameTestBase {

	private static final String TEXT = "Title：Come and play http://127.0.0.1:9/game";

	private final Context app = RuntimeEnvironment.getApplication();

	@Override
	protected void startGame() throws Exception {
		startStandIn();
		super.startGame();
	}

	private ActivityController<ContainerActivity> share() {
		// A share reports once, and result() counts on results holding only this menu's report.
		results.clear();
		return invoke(intent(ProtocolConfigs.FUNC_CODE_SHARE, "share_url", "http://127.0.0.1:9/game",
				"share_title", "Title", "share_desc", "Come and play"));
	}

	/** The menu's button with the label, shown or not. */
	private static LinearLayout button(ActivityController<ContainerActivity> c, String label) {
		// The label's parent is the button whose visibility the menu sets, so the label is found
		// by text and its parent returned.
		return (LinearLayout) find(c.get(), v -> v instanceof TextView && label.equals(((TextView) v).getText().toString()))
				.getParent();
	}

	private JSONObject result() throws Exception {
		// The report may be posted with a delay; each poll moves the main looper 1 s.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !results.isEmpty();
		});
		assertEquals(1, results.size());
		return new JSONObject(results.get(0));
	}

	@Test
	public void menuShowsTheChannelsThePhoneAndServerAllow() throws Exception {
		// no WeChat entry page and no Weibo app: sms and copy link are left
		ActivityController<ContainerActivity> c = share();
		assertEquals(View.GONE, button(c, "微信好友").getVisibility());
		assertEquals(View.GONE, button(c, "新浪微博").getVisibility());
		assertEquals(View.VISIBLE, button(c, "短信").getVisibility());
		assertEquals(View.VISIBLE, button(c, "复制链接").getVisibility());

		// a login brings the stand-in's share config: the menu's title, and sms turned off
		loginOnStandIn("alice");
		// The share config is kept in this preferences file under "channel_data". The second menu
		// is opened only after it is there.
		await(() -> app.getSharedPreferences("share_channel_info", Context.MODE_PRIVATE).contains("channel_data"));
		c = share();
		assertNotNull(text(c.get(), "Share the game"));
		assertEquals("the server turned sms off", View.GONE, button(c, "短信").getVisibility());
		assertEquals(View.VISIBLE, button(c, "复制链接").getVisibility());
	}

	@Test
	public void smsShareHandsTheTextToTheSmsApp() throws Exception {
		// A phone app that answers SENDTO on smsto:. CATEGORY_DEFAULT is needed because
		// startActivity adds it to implicit intents.
		ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("smsto");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, filter);

		ActivityController<ContainerActivity> c = share();
		button(c, "短信").performClick();
		// Robolectric records the intent rather than starting it, so its action and sms_body can
		// be checked.
		Intent sent = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals(TEXT, sent.getStringExtra("sms_body"));
		JSONObject r = result();
		assertEquals(0, r.getInt("errno"));
		assertEquals("sms", r.getString("share_way"));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void copyLinkPutsTheTextOnTheClipboardAndCloseReportsNull() throws Exception {
		ActivityController<ContainerActivity> c = share();
		button(c, "复制链接").performClick();
		JSONObject r = result();
		assertEquals(0, r.getInt("errno"));
		assertEquals("clipboard", r.getString("share_way"));
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(TEXT, clip.getPrimaryClip().getItemAt(0).getText().toString());

		c = share();
		// A tap on the ShareView backdrop rather than on a button closes the menu, and that
		// reports null.
		find(c.get(), ShareView.class).performClick();
		idle();
		assertEquals(1, results.size());
		assertNull(results.get(0));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void weixinCallbackWithoutAShareInProgressFails() throws Exception {
		// Answered at once with no share open, so no waiting is needed.
		JSONObject r = new JSONObject(execute(intent(ProtocolConfigs.FUNC_CODE_HANDEL_WEIXIN_CALLBACK)));
		assertEquals(-1, r.getInt("errno"));
		assertEquals("no weixin share in progress", r.getString("errmsg"));
	}
}
