/*
 * Supplies the defaults that concrete commands build on: it is always ready, accepts any response,
 * ignores the start, error and finish callbacks, and reports command type 0. Subclasses such as
 * ChangeGroupOwnerCommand override handleResponse, pass the raw body through encrypt, and report
 * their result into the TaldelorRequestFuture set with setFuture.
 */
package com.taldelor.api.net.command;

import com.taldelor.api.net.TaldelorRequestFuture;
import com.taldelor.api.utils.DesCipher;

import java.io.InputStream;

/**
 * 基础请求（是否加密等较低层的功能）
 *
 */
public class BaseCommand extends Request implements
		CommandCallback {

	// 成功
	private static int STATUS_OK = 200;
	private static int STATUS_310 = 310;
	private static int STATUS_REDIRECT = 300;
	// 服务器错误
	private static int STATUS_ERROR = 500;
	private static int STATUS_PAYMENT_REQUIRED = 402;
	private static int STATUS_FORBIDDEN = 403;
	// 未授权
	private static int STATUS_UNAUTHORIZED = 401;
	private static int STATUS_NOT_FOUND = 404;

	private static int ENCRYPT_VERSION = 1;

	public static String PARAM_UID = "UID";
	public static String PARAM_UKEY = "UKEY";
	public static String PARAM_TYPE = "ParamType";

	/**
	 * Set through setFuture; subclasses read it back with getFuture to publish their result code,
	 * so it must be set before any response or error callback fires.
	 */
	private TaldelorRequestFuture future;

	public BaseCommand(String cmd) {
		super(cmd);
	}

	@Override
	public final boolean isReady() {
		return true;
	}

	@Override
	public boolean handleResponse(InputStream responseStream,
			long responseLength) {
		return true;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(int result) {
	}

	@Override
	public void onFinish() {
	}

	public final TaldelorRequestFuture getFuture() {
		return future;
	}

	public final void setFuture(TaldelorRequestFuture future) {
		this.future = future;
	}

	@Override
	public boolean isEncrypted() {
		return super.isEncrypted();
	}

	/**
	 * Returns data as is when isEncrypted is false; otherwise runs it through DesCipher with the
	 * key from getKey(), and any cipher failure propagates to the caller.
	 */
	public final byte[] encrypt(byte[] data) throws Exception {
		if (isEncrypted()) {
			return DesCipher.decrypt(getKey(), data);
		}
		return data;
	}

	@Override
	public int getCommandType() {
		return 0;
	}
}
