package com.qihoo.gamecenter.sdk.support.quit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.support.config.SupportChecker;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The quit dialog (FUNC_CODE_QUIT) needs no login; the game learns the player's choice as
 * {"which": 0 cancel | 1 forum | 2 quit, "label": ...} and the dialog closes. After a login the
 * HTTP stand-in's quit config gives it a notice and a picture.
 */
public class QuitTest extends GameTestBase {

	/**
	 * Set by each open(); closedWith() reads and destroys the dialog it holds.
	 */
	private ActivityController<ContainerActivity> dialog;

	@Override
	protected void startGame() throws Exception {
		// the quit config of an earlier game is gone with its process
		SupportChecker.setQuitEnabled(false);
		startStandIn();
		super.startGame();
	}

	/** Opens the dialog; returns its [banner with the close X last, footer: quit, forum]. */
	private ViewGroup[] open() {
		// Only this dialog's report may be in results, or closedWith()'s count of one fails.
		results.clear();
		dialog = invoke(intent(ProtocolConfigs.FUNC_CODE_QUIT));
		// Bound to the view tree: child 0 of QuitView holds the banner at 0 and the footer at 1.
		// Reordering those views breaks every lookup here.
		ViewGroup main = (ViewGroup) find(dialog.get(), QuitView.class).getChildAt(0);
		return new ViewGroup[] { (ViewGroup) main.getChildAt(0), (ViewGroup) main.getChildAt(1) };
	}

	private JSONObject closedWith() throws Exception {
		// The dialog reports exactly once. The message shows every result if it reported more or
		// none.
		assertEquals(results.toString(), 1, results.size());
		assertTrue(dialog.get().isFinishing());
		// Destroyed before the next open(), so two dialogs are never alive at once.
		dialog.destroy();
		return new JSONObject(results.get(0));
	}

	@Test
	public void quitDialogReportsTheChoice() throws Exception {
		open()[1].getChildAt(0).performClick();
		JSONObject quit = closedWith();
		assertEquals(2, quit.getInt("which"));
		assertEquals("退出游戏", quit.getString("label"));

		ViewGroup banner = open()[0];
		// Per open(), the close X is the banner's last child.
		banner.getChildAt(banner.getChildCount() - 1).performClick();
		assertEquals("the X cancels", 0, closedWith().getInt("which"));

		open();
		dialog.get().onBackPressed();
		assertEquals("back cancels", 0, closedWith().getInt("which"));

		// the forum: no forum address can be had and no browser is installed, so after the hint
		// the dialog reports 1 (left to the forum)
		open()[1].getChildAt(1).performClick();
		// The forum path shows a hint first and reports later. Each poll moves the main looper 2 s
		// so the delayed report can run.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return !results.isEmpty();
		});
		assertEquals(1, closedWith().getInt("which"));
	}

	/** After a login the stand-in's quit config gives the dialog its notice and picture, and the service its page. */
	@Test
	public void afterALoginTheDialogShowsTheNoticeOfTheStandIn() throws Exception {
		loginOnStandIn("alice");
		// The picture is read from a file, so the flag alone is not enough. The wait lasts until
		// the file has bytes.
		await(() -> SupportChecker.isQuitEnabled() && new File(SupportChecker.getQuitImagePath()).length() > 0);
		open();
		assertNotNull(text(dialog.get(), "Weekend event"));
		assertNotNull(text(dialog.get(), "Double gold all weekend"));
		ContainerActivity service = invoke(intent(ProtocolConfigs.FUNC_CODE_CUSTOMER_SERVICE)).get();
		assertEquals("http://kefu.support.example/", shadowOf(find(service, WebView.class)).getLastLoadedUrl());
	}
}
