package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * Answers of the two-button dialog (WhiteDialogView): left button, right button, or dismissed.
 * The dialog reports onLeftClick, onRightClick and onDismiss; a listener may instead implement
 * onLeftButtonClick and onRightButtonClick, or onCancel (left) and onConfirm (right), and onClose
 * for the dismiss.
 */
public interface DialogListener {

	/**
	 * Left chain: onLeftClick to onLeftButtonClick to onCancel; the right chain ends at onConfirm.
	 * Overriding a link cuts off the ones after it.
	 */
	default void onLeftClick() {
		onLeftButtonClick();
	}

	default void onRightClick() {
		onRightButtonClick();
	}

	default void onDismiss() {
		onClose();
	}

	default void onLeftButtonClick() {
		onCancel();
	}

	default void onRightButtonClick() {
		onConfirm();
	}

	default void onCancel() {
	}

	default void onConfirm() {
	}

	default void onClose() {
	}
}
