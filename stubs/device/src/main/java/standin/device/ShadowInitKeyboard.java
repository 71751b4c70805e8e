/*
 * Stand-in for the pay keyboard's native library pp_encrypt (cn.pp.pwdkeyboard.InitKeyboard): its install
 * from the game's assets and its load succeed at once, as on a device that ships it; encryptDigit encodes each
 * typed digit of the password buffer with its place as one byte 0x80 | place << 4 | digit, which is never 0 nor
 * an ASCII digit, so the next call finds the newly typed digit among the earlier segments; encryptPassword and
 * encryptInfo give the lower-case hex of the segments / of the info's bytes.
 */
package standin.device;

import android.content.Context;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "cn.pp.pwdkeyboard.InitKeyboard", isInAndroidSdk = false)
public class ShadowInitKeyboard {

	@Implementation
	protected int installLibrary(String file, Context context) {
		return 0;
	}

	@Implementation
	protected static void loadLibrary(Context context, String file) {
	}

	@Implementation
	protected byte[] encryptDigit(byte[] buffer, int count) {
		ByteArrayOutputStream segments = new ByteArrayOutputStream();
		for (int place = 0; place < buffer.length; place++) {
			if (buffer[place] >= '0' && buffer[place] <= '9') {
				segments.write(0x80 | place << 4 | (buffer[place] - '0'));
			}
		}
		return segments.toByteArray();
	}

	@Implementation
	protected String encryptPassword(byte[] segments) {
		return hex(segments);
	}

	@Implementation
	protected String encryptInfo(byte[] info) {
		return hex(info);
	}

	private static String hex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
