/*
 * Stand-in for the secure pay keyboard that trades the entered password for a pay token at the pay
 * server. That server is the one the setting sdk.server (host:port) names, as for the SDK's own
 * requests: the request goes there over plain http with its own host (safepay.example) in the Host
 * header, the password RSA-encrypted with the key of the setting sdk.server.rsa. Its answer is
 * handed to the caller's response handler as a response of the SDK's HTTP framework is
 * (processResponse, then onSuccess on the main thread); without the settings, or when the request
 * fails, the handler gets onFailed(7), a network failure.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class TokenKeyboardView extends KeyboardView {

	/** the framework's code of a request that found no network */
	private static final int NO_NETWORK = 7;

	public TokenKeyboardView(Context context) {
		super(context);
	}

	public void getToken(Context context, final Object responseHandler, final String type, final String qid,
			final String data, final String sign) {
		final String password = getSec();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object response = null;
				try {
					response = call(responseHandler, "processResponse", new Class<?>[] { Header[].class, HttpEntity.class },
							new Header[0], new ByteArrayEntity(request(type, qid, data, sign, password)));
				} catch (Exception e) {
					Log.w("TokenKeyboardView", "no token: " + e);
				}
				final Object answer = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							if (answer == null) {
								call(responseHandler, "onFailed", new Class<?>[] { int.class }, NO_NETWORK);
							} else {
								call(responseHandler, "onSuccess", new Class<?>[] { Header[].class, Object.class }, new Header[0], answer);
							}
						} catch (Exception e) {
							Log.e("TokenKeyboardView", "token handler failed", e);
						}
					}
				});
			}
		}).start();
	}

	/** the pay server's answer to the token request, its body */
	private static byte[] request(String type, String qid, String data, String sign, String password) throws Exception {
		String server = System.getProperty("sdk.server");
		String key = System.getProperty("sdk.server.rsa");
		if (server == null || key == null) {
			throw new IllegalStateException("no pay server");
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.getMimeDecoder().decode(key))));
		String form = "type=" + type + "&qid=" + qid + "&data=" + URLEncoder.encode(data, "UTF-8") + "&sign="
				+ URLEncoder.encode(sign, "UTF-8") + "&pwd="
				+ URLEncoder.encode(Base64.getEncoder().encodeToString(rsa.doFinal(password.getBytes("UTF-8"))), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server + "/keyboard/token").openConnection();
		connection.setRequestProperty("Host", "safepay.example");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		if (connection.getResponseCode() != 200) {
			throw new IllegalStateException("HTTP " + connection.getResponseCode());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
		}
		return body.toByteArray();
	}

	/** the handler's public method of that name and those parameters, called */
	private static Object call(Object handler, String name, Class<?>[] types, Object... args) throws Exception {
		Method method = handler.getClass().getMethod(name, types);
		method.setAccessible(true);
		return method.invoke(handler, args);
	}
}
