package com.calnolor.heepay.net.client;

import com.calnolor.heepay.result.PayResult;
import com.calnolor.heepay.ui.base.Constant;

import com.qihoo.gamecenter.sdk.common.http.SdkServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Talks to the pay server at Constant.MESSAGE_URL: each call posts a form naming the method and the
 * order (token, merchant id, merchant bill id) and reads one PayResult back.
 */
public final class PayClient {
	/**
	 * Applies separately to connecting and to reading, in milliseconds.
	 */
	private static final int TIMEOUT = 30000;
	private static final PayClient INSTANCE = new PayClient();

	private PayClient() {
	}

	/**
	 * The single instance holds no per-call state.
	 */
	public static PayClient getInstance() {
		return INSTANCE;
	}

	// 验单：检查订单是否有效及其支付状态
	public PayResult validateOrder(String tokenId, int agentId, String agentBillId) throws IOException {
		// agentId is a number and goes in as it is; the string fields are URL-encoded, and null is
		// sent as an empty value.
		return post(new StringBuilder("method=validate")
				.append("&token_id=").append(encode(tokenId))
				.append("&agent_id=").append(agentId)
				.append("&agent_bill_id=").append(encode(agentBillId)).toString());
	}

	// 初始化微信支付：返回拉起微信所需的数据
	public PayResult initWechatPay(String tokenId, int agentId, String agentBillId, String payType) throws IOException {
		return post(new StringBuilder("method=init_wechat_pay")
				.append("&token_id=").append(encode(tokenId))
				.append("&agent_id=").append(agentId)
				.append("&agent_bill_id=").append(encode(agentBillId))
				.append("&pay_type=").append(encode(payType)).toString());
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	/**
	 * Blocks the calling thread until an answer or a time-out, so it must be called off the main
	 * thread.
	 */
	private PayResult post(String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) SdkServer.open(Constant.MESSAGE_URL);
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// A non-200 status is thrown instead of parsed; callers see it, like a time-out, as an
			// IOException.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[Constant.BUFFER_SIZE];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the server states.
			return PayResult.parse(new String(bytes.toByteArray(), "UTF-8"));
		} finally {
			// Also runs when writing, reading or the status check throws.
			conn.disconnect();
		}
	}
}
