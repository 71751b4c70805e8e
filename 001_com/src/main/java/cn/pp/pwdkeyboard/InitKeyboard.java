package cn.pp.pwdkeyboard;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The password encryption of the keyboard, done by the native library libpp_encrypt.so, which the
 * app carries in its assets and which is installed once under the app's files directory.
 */
public class InitKeyboard {

	// 把 assets 里的加密库拷到 file，成功返回 0
	public int installLibrary(String file, Context context) {
		File target = new File(file);
		// A non-empty file counts as installed, so the copy is made only once.
		if (target.exists() && target.length() > 0) {
			return 0;
		}
		File dir = target.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return -1;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(target.getName());
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
			return 0;
		} catch (IOException e) {
			// A partial file is removed so the length check above does not take it as installed
			// next time.
			target.delete();
			return -1;
		} finally {
			// Close errors are ignored: the result is already decided.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	// 加载已安装的加密库
	public static void loadLibrary(Context context, String file) {
		// System.load takes an absolute path; the context is not read.
		System.load(file);
	}

	// 加密一位密码：buffer 为当前密码缓冲区，count 为新输入的位数
	public native byte[] encryptDigit(byte[] buffer, int count);

	// 把各位加密片段合成最终的密码串
	public native String encryptPassword(byte[] segments);

	// 加密卡号、身份证号等信息
	public native String encryptInfo(byte[] info);
}
