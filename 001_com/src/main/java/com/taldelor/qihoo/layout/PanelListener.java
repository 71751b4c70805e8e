/*
 * Panel callbacks that Setting and World implement: show, hide, refresh, reset and typed message
 * events.
 */
package com.taldelor.qihoo.layout;

import com.taldelor.qihoo.model.ChatMessage;

public interface PanelListener {
	
	public abstract void onShow();

	public abstract void onHide();

	public abstract void onRefresh();

	public abstract void onEvent(ChatMessage payload, int type);

	public abstract void onReset();

}
