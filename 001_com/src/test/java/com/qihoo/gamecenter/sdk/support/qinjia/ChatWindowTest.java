package com.qihoo.gamecenter.sdk.support.qinjia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.matrix.GameTestBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.taldelor.qihoo.QihooChatSdk;
import com.taldelor.qihoo.chatui.ChatRoomPopup;
import com.taldelor.qihoo.layout.Tab;
import org.junit.Test;

/** Code 2083 with the chat flag: the SDK's page brings the chat window (QihooChatSdk) up over the game. */
public class ChatWindowTest extends GameTestBase {

	@Override
	protected void startGame() throws Exception {
		Matrix.setFlag(Matrix.FLAG_SHOW_CHAT);
		super.startGame();
	}

	@Test(timeout = 60000)
	public void code2083ShowsTheChatWindowWithItsTabs() throws Exception {
		QinJiaController.sendEvent("token-3"); // as the login's prefetch does
		// the SDK's page closes once the chat window is up over the game
		assertTrue(invoke(intent(ProtocolConfigs.FUNC_CODE_SDK_QINJIA)).get().isFinishing());
		idle();
		ChatRoomPopup window = QihooChatSdk.getInstance().getChatWindow();
		assertTrue(window.isShowing());
		assertNotNull(find(window.getContentView(), v -> v.getParent() instanceof Tab // its tabs
				&& v instanceof TextView && "世界频道".equals(((TextView) v).getText().toString())));
		QihooChatSdk.getInstance().release();
		QinJiaController.setEnabled(true); // the chat's default: off
	}
}
