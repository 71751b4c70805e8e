package com.qihoo.gamecenter.sdk.pay;

import android.app.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录支付模块中正在显示的弹出框，需要中止支付时（如登录失效）一次全部关闭
 */
public enum PayPopupManager {
	INSTANCE;

	private final List<WeakReference<Dialog>> popups = new ArrayList<WeakReference<Dialog>>();

	public synchronized void register(Dialog popup) {
		unregister(popup);
		popups.add(new WeakReference<Dialog>(popup));
	}

	public synchronized void unregister(Dialog popup) {
		Iterator<WeakReference<Dialog>> it = popups.iterator();
		while (it.hasNext()) {
			Dialog d = it.next().get();
			if (d == null || d == popup) {
				it.remove();
			}
		}
	}

	/**
	 * 关闭所有仍在显示的弹出框
	 */
	public void dismissAll() {
		List<Dialog> showing = new ArrayList<Dialog>();
		synchronized (this) {
			for (WeakReference<Dialog> ref : popups) {
				Dialog d = ref.get();
				if (d != null) {
					showing.add(d);
				}
			}
			popups.clear();
		}
		for (Dialog d : showing) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
	}
}
