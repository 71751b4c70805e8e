package cn.pp.custom;

// 密码键盘未初始化等错误
public class PwdKeyboardException extends RuntimeException {

	/**
	 * Unchecked, so callers of the keyboard need not declare it.
	 */
	public PwdKeyboardException(String message) {
		super(message);
	}
}
