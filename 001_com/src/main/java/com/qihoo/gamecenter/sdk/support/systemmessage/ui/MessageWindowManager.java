package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

public class MessageWindowManager {
	private WindowManager windowManager = null;
	private MessageFloatWindow floatWindow = null;
	private boolean shown = false;
	private Handler handler = new Handler();
	private DismissListener dismissListener;
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};
	
	public void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}

	public void showMessage(Context context, SystemMessage msg) {
		if (shown)
			dismiss();
		ensureWindowManager(context);
		if (null == floatWindow) {
			floatWindow = new MessageFloatWindow(context);
			floatWindow.setListener(new MessageFloatWindow.MessageClickListener() {
				@Override
				public void onMessageClick(Context ctx,SystemMessage msg) {
					dismiss();
					openMessageList(ctx, msg.id);
				}
			});
		}
		// 移除前一个消息的移除任务
		handler.removeCallbacks(dismissTask);
		// 设置当前的消息
		floatWindow.setMsg(msg);
		WindowManager.LayoutParams lp = createLayoutParams(context);
		lp.height = DisplayUtil.dip2px(context, 50f);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		windowManager.addView(floatWindow, lp);
		shown = true;
		// 6秒钟消除掉消息
		handler.postDelayed(dismissTask, 6000);
	}

	public void dismiss() {
		if (shown) {
			try {
				windowManager.removeView(floatWindow);
			} catch (Exception e) {
				SupportLogger.error("MessageWindowManager", e.toString());
			}
			shown = false;
			if(this.dismissListener!=null)
				this.dismissListener.onDismiss(floatWindow.getMessage());
		}
	}

	public void openMessageList(Context context, String msgId) {
		Intent intent = new Intent();
		intent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_SYSMESSAGE_LIST);
		intent.putExtra("sysmsg_list_expand_msg", msgId);
		intent.putExtra("is_in_sdk_call", true);
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void ensureWindowManager(Context context) {
		if (null == windowManager) {
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
		}
	}

	private WindowManager.LayoutParams createLayoutParams(Context context) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.type = WindowManager.LayoutParams.TYPE_PHONE;
		lp.format = PixelFormat.RGBA_8888;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		return lp;
	}

	public interface DismissListener {
		void onDismiss(SystemMessage msg);
	}

}
