package com.fentenix.interfaces.Cryptor;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenix.DeviceInfo;

/**
 * 加密配置：服务器下发的公钥及其编号存于 PUBLIC_KEY_FILE（见 ABSAesParaser），协议版本与重试次数
 */
public final class RSAConfig {
	public static final String PUBLIC_KEY_FILE = "fentenix_public_key";
	/**
	 * Names of the entries in PUBLIC_KEY_FILE; stored values are only found under these exact
	 * names.
	 */
	public static final String PUBLIC_KEY_abs = "PublicKey";
	public static final String PUBLIC_KEY_NUM = "PublicKeyNum";
	public static final String PUBLIC_KEY_pwd = "PwdPublicKey";

	// 加密协议版本，放在 encryptkey 的最前面
	private static final String PROTOCOL_VER = "1";

	// 应答解析为空时的重试次数
	private static final int REPEAT_TIMES = 1;

	private static final RSAConfig INSTANCE = new RSAConfig();

	private RSAConfig() {
	}

	public static RSAConfig instance() {
		return INSTANCE;
	}

	private String read(String key) {
		Context context = DeviceInfo.getInstance().getContext();
		// Without a context nothing is read, and the getters behave as if nothing had been stored.
		if (context == null) {
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences(PUBLIC_KEY_FILE, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}

	// 加密请求的 RSA 公钥；服务器尚未下发时为系统属性 sdk.server.rsa 的公钥（sdk.server 所指服务器的），未设置为 null
	public String getPublicKey_abs() {
		String key = read(PUBLIC_KEY_abs);
		return key != null ? key : System.getProperty("sdk.server.rsa");
	}

	// 加密支付密码的 RSA 公钥，未单独下发时与请求公钥相同
	public String getPublicKey_pwd() {
		String key = read(PUBLIC_KEY_pwd);
		// Fallback order: the stored password key, then the stored request key, then the system
		// property, else null.
		return key != null ? key : getPublicKey_abs();
	}

	// 公钥编号，左补 0 至 width 位
	public String getPublicKeyNum(int width) {
		String num = read(PUBLIC_KEY_NUM);
		if (num == null) {
			num = "";
		}
		StringBuilder sb = new StringBuilder();
		// Pads only: "7" with width 4 gives "0007", a longer number is returned whole, and no
		// stored number gives width zeros.
		for (int i = num.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(num).toString();
	}

	public String getProtocolVer() {
		return PROTOCOL_VER;
	}

	public int getRepeatTimes() {
		return REPEAT_TIMES;
	}
}
