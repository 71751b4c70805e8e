package com.qihoo.gamecenter.sdk.support.qinjia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.resources.AssetResourceChecker;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.social.plugin.GameHarness;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.chatui.ChatRoomPopup;
import com.taldelor.qihoo.layout.Tab;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.util.ReflectionHelpers;

/** Code 2083 with the chat flag: the SDK's page brings the chat window (QihooChatSdk) up over the game. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentero.qcoinpay.common",
		shadows = { GameHarness.ShadowLoadLib.class, ChatWindowTest.NinePatchDecoder.class })
public class ChatWindowTest {

	/** A phone's PNG decoder makes a nine-patch of a compiled one (aapt's npTc chunk); Robolectric's legacy one can't. */
	@Implements(Drawable.class)
	public static class NinePatchDecoder extends ShadowDrawable {
		@Implementation
		protected static Drawable createFromStream(InputStream in, String name) throws IOException {
			ByteBuffer data = ByteBuffer.wrap(in.readAllBytes()); // a PNG's chunks: length, type, data, CRC
			Bitmap bitmap = BitmapFactory.decodeByteArray(data.array(), 0, data.limit());
			for (int at = 8; at + 8 <= data.limit(); at += 12 + data.getInt(at)) {
				if (data.getInt(at + 4) == 0x6e705463) { // "npTc"
					byte[] chunk = Arrays.copyOfRange(data.array(), at + 8, at + 8 + data.getInt(at));
					return new NinePatchDrawable(null, bitmap, chunk, new Rect(), name);
				}
			}
			return new BitmapDrawable(null, bitmap);
		}
	}

	@Test(timeout = 60000)
	public void code2083ShowsTheChatWindowWithItsTabs() throws Exception {
		ReflectionHelpers.setStaticField(AssetResourceChecker.class, "verified", true); // the game ships the SDK's res packs
		Matrix.setFlag(Matrix.FLAG_SHOW_CHAT);
		Activity game = GameHarness.startGame();
		QinJiaController.sendEvent("token-3"); // as the login's prefetch does
		Matrix.invokeActivity(game, GameHarness.intent(ProtocolConfigs.FUNC_CODE_SDK_QINJIA), data -> { });
		// the SDK's page closes once the chat window is up over the game
		assertTrue(Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get().isFinishing());
		GameHarness.idle();
		ChatRoomPopup window = QihooChatSdk.getInstance().getChatWindow();
		assertTrue(window.isShowing());
		assertNotNull(GameHarness.find(window.getContentView(), v -> v.getParent() instanceof Tab // its tabs
				&& v instanceof TextView && "世界频道".equals(((TextView) v).getText().toString())));
		QihooChatSdk.getInstance().release();
		QinJiaController.setEnabled(true); // the chat's default: off
		GameHarness.stopGame(game);
		ReflectionHelpers.setStaticField(AssetResourceChecker.class, "verified", null);
	}
}
