package cn.pp.pwdkeyboard;

// 键盘视图的输入回调
public interface KeyboardCallback {
	// 输入了一位数字
	void onDigitInput(String key);

	// 删除一位
	void onDelete();

	// 键盘要求关闭，closeType 同 IPwdKeyboard.onDismiss
	void onClose(int closeType);
}
