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

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.GameTest;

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
public class ShareTest extends GameTest {

	private static final String TEXT = "Title：Come and play http://127.0.0.1:9/game";

	private final Context app = RuntimeEnvironment.getApplication();

	private ActivityController<ContainerActivity> share(Results results) {
		Intent intent = new Intent();
		intent.putExtra("share_url", "http://127.0.0.1:9/game");
		intent.putExtra("share_title", "Title");
		intent.putExtra("share_desc", "Come and play");
		return invoke(ProtocolConfigs.FUNC_CODE_SHARE, intent, results);
	}

	private static LinearLayout button(ActivityController<ContainerActivity> c, String label) {
		return find(c.get(), LinearLayout.class, label);
	}

	private static JSONObject result(Results results) throws Exception {
		await("share result", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !results.isEmpty();
		});
		assertEquals(1, results.size());
		return new JSONObject(results.get(0));
	}

	@Test
	public void menuShowsTheChannelsThePhoneAndServerAllow() {
		// no WeChat AppId and no Weibo app: sms and copy link are left
		ActivityController<ContainerActivity> c = share(null);
		assertEquals(View.GONE, button(c, "微信好友").getVisibility());
		assertEquals(View.GONE, button(c, "新浪微博").getVisibility());
		assertEquals(View.VISIBLE, button(c, "短信").getVisibility());
		assertEquals(View.VISIBLE, button(c, "复制链接").getVisibility());

		app.getSharedPreferences("share_channel_info", Context.MODE_PRIVATE).edit()
				.putString("channel_data", "{\"channels\":{\"sms\":0}}").commit();
		c = share(null);
		assertEquals("the server turned sms off", View.GONE, button(c, "短信").getVisibility());
		assertEquals(View.VISIBLE, button(c, "复制链接").getVisibility());
	}

	@Test
	public void smsShareHandsTheTextToTheSmsApp() throws Exception {
		ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("smsto");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, filter);

		Results results = new Results();
		ActivityController<ContainerActivity> c = share(results);
		button(c, "短信").performClick();
		Intent sent = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals(TEXT, sent.getStringExtra("sms_body"));
		JSONObject r = result(results);
		assertEquals(0, r.getInt("errno"));
		assertEquals("sms", r.getString("share_way"));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void copyLinkPutsTheTextOnTheClipboardAndCloseReportsNull() throws Exception {
		Results results = new Results();
		ActivityController<ContainerActivity> c = share(results);
		button(c, "复制链接").performClick();
		JSONObject r = result(results);
		assertEquals(0, r.getInt("errno"));
		assertEquals("clipboard", r.getString("share_way"));
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(TEXT, clip.getPrimaryClip().getItemAt(0).getText().toString());

		Results closed = new Results();
		c = share(closed);
		find(c.get(), ShareView.class, null).performClick();
		idle();
		assertEquals(1, closed.size());
		assertNull(closed.get(0));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void weixinCallbackWithoutAShareInProgressFails() throws Exception {
		Intent fromWeixin = new Intent();
		fromWeixin.putExtra("function_code", ProtocolConfigs.FUNC_CODE_HANDEL_WEIXIN_CALLBACK);
		Results results = new Results();
		Matrix.execute(game, fromWeixin, results);
		JSONObject r = new JSONObject(results.get(0));
		assertEquals(-1, r.getInt("errno"));
		assertEquals("no weixin share in progress", r.getString("errmsg"));
	}
}
