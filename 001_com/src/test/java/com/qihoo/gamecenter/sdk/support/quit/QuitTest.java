package com.qihoo.gamecenter.sdk.support.quit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.support.exit.ImageDownloadTask;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The quit dialog (FUNC_CODE_QUIT) needs no login; the game learns the player's choice as
 * {"which": 0 cancel | 1 forum | 2 quit, "label": ...} and the dialog closes. A picture the
 * server names for it is downloaded beforehand.
 */
public class QuitTest extends GameTestBase {

	private ActivityController<ContainerActivity> dialog;

	/** Opens the dialog; returns its [banner with the close X last, footer: quit, forum]. */
	private ViewGroup[] open() {
		results.clear();
		dialog = invoke(intent(ProtocolConfigs.FUNC_CODE_QUIT));
		ViewGroup main = (ViewGroup) find(dialog.get(), QuitView.class).getChildAt(0);
		return new ViewGroup[] { (ViewGroup) main.getChildAt(0), (ViewGroup) main.getChildAt(1) };
	}

	private JSONObject closedWith() throws Exception {
		assertEquals(results.toString(), 1, results.size());
		assertTrue(dialog.get().isFinishing());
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
		banner.getChildAt(banner.getChildCount() - 1).performClick();
		assertEquals("the X cancels", 0, closedWith().getInt("which"));

		open();
		dialog.get().onBackPressed();
		assertEquals("back cancels", 0, closedWith().getInt("which"));

		// the forum: no forum address can be had and no browser is installed, so after the hint
		// the dialog reports 1 (left to the forum)
		open()[1].getChildAt(1).performClick();
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return !results.isEmpty();
		});
		assertEquals(1, closedWith().getInt("which"));
	}

	@Test
	public void quitDialogPictureIsDownloadedToItsPath() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		startServer();
		server.createContext("/quit.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		File target = new File(game.getCacheDir(), "quit_picture");
		// as SupportChecker starts it for the dialog's picture
		ImageDownloadTask task = new ImageDownloadTask(game);
		task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/quit.png", target.getPath());
		await(() -> AsyncTask.Status.FINISHED == task.getStatus());
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(target.toPath()));
	}
}
