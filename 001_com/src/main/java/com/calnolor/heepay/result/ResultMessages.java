package com.calnolor.heepay.result;

import android.os.Message;

// 把后台任务的结果包成 Handler 消息
public final class ResultMessages {
	private ResultMessages() {
	}

	public static Message success(int what, PayResult result) {
		Message message = Message.obtain();
		message.what = what;
		// success carries the PayResult itself; both failure forms carry a String for the handler
		// to show.
		message.obj = result;
		return message;
	}

	public static Message failure(int what, PayResult result) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = result.getMessage();
		return message;
	}

	// msg 为空时用异常的说明
	public static Message failure(int what, Exception e, String msg) {
		Message message = Message.obtain();
		message.what = what;
		// A null or empty msg falls back to the exception's message, which reads "null" when it
		// has none.
		message.obj = (msg == null || msg.length() == 0) ? String.valueOf(e.getMessage()) : msg;
		return message;
	}
}
