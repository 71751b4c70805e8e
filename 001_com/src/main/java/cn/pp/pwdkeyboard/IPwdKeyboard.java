package cn.pp.pwdkeyboard;

/**
 * What the owner of a PPKeyboard hears: the digit count changing, the keyboard showing, and the
 * keyboard closing with the encrypted password (empty below six digits), the digit count and
 * the close type (1 confirm, 3 back key, 4 closed from outside or re-shown).
 */
public interface IPwdKeyboard {
	/**
	 * Digit counts before and after an input or a delete, at most six.
	 */
	void onPwdChange(int oldLength, int newLength);

	void onDismiss(String encryptedPwd, int pwdLength, int closeType);

	void onShow();
}
