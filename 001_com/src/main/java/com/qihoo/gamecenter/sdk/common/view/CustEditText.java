package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The SDK's input field. The screens switch on, before setting it up further:
 * <ul>
 * <li>its style (applyStyle...): no extra font padding, no full screen editor in landscape;</li>
 * <li>a visible cursor (showCursor...), or none (hideCursor);</li>
 * <li>the soft keyboard on focus (enableSoftInput...), or none where the SDK's own keyboard is
 * used (disableSoftInput);</li>
 * <li>password input (enablePasswordMode...);</li>
 * <li>the keyboard closing after the "done" action (hideKeyboardOnDone...), run after an editor
 * action listener set afterwards;</li>
 * <li>the cursor going to the end of the text when the field takes focus (selectEndOnFocus...),
 * before a focus listener set afterwards;</li>
 * <li>a shown error going away as the user types (clearErrorOnInput...).</li>
 * </ul>
 */
public class CustEditText extends EditText {

	private boolean hideKeyboardOnDone = false;
	private boolean selectEndOnFocus = false;
	private boolean errorWatch = false;

	public CustEditText(Context context) {
		super(context);
	}

	public CustEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/********************************* style *********************************/

	public void applyStyle() {
		setIncludeFontPadding(false);
		// OR keeps the options already set. A later setImeOptions with a plain value would drop
		// the flag again.
		setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}

	public void setupAppearance() {
		applyStyle();
	}

	public void setupTextStyle() {
		applyStyle();
	}

	public void initStyle() {
		applyStyle();
	}

	public void applyDefaultStyle() {
		applyStyle();
	}

	public void setupInput() {
		applyStyle();
	}

	/********************************* cursor *********************************/

	public void showCursor() {
		setCursorVisible(true);
	}

	public void hideCursor() {
		setCursorVisible(false);
	}

	public void setupCursorStyle() {
		showCursor();
	}

	/**
	 * Like initState and applyDefaultBehavior, this only shows the cursor.
	 */
	public void setupBehavior() {
		showCursor();
	}

	public void initState() {
		showCursor();
	}

	public void applyDefaultBehavior() {
		showCursor();
	}

	/********************************* soft keyboard *********************************/

	public void enableSoftInput() {
		// setShowSoftInputOnFocus is public API from Android 5.0 (level 21).
		setShowSoftInputOnFocus(true);
	}

	public void disableSoftInput() {
		// A keyboard already open stays open.
		setShowSoftInputOnFocus(false);
	}

	public void setupKeyboard() {
		enableSoftInput();
	}

	/********************************* password *********************************/

	public void enablePasswordMode() {
		// This replaces the input type set before, such as a number type.
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	public void setupPassword() {
		enablePasswordMode();
	}

	/********************************* "done" action *********************************/

	public void hideKeyboardOnDone() {
		hideKeyboardOnDone = true;
	}

	public void setupEditorAction() {
		hideKeyboardOnDone();
	}

	public void enableEditorAction() {
		hideKeyboardOnDone();
	}

	public void prepareEditorActionListener() {
		hideKeyboardOnDone();
	}

	public void prepareEditorActionListeners() {
		hideKeyboardOnDone();
	}

	public void attachEditorActionListeners() {
		hideKeyboardOnDone();
	}

	public void enableEditorActionListener() {
		hideKeyboardOnDone();
	}

	public void initEditorAction() {
		hideKeyboardOnDone();
	}

	public void applyEditorAction() {
		hideKeyboardOnDone();
	}

	public void beginEditorActionSetup() {
		hideKeyboardOnDone();
	}

	public void endEditorActionSetup() {
		hideKeyboardOnDone();
	}

	@Override
	public void setOnEditorActionListener(final OnEditorActionListener l) {
		// Only a listener set after hideKeyboardOnDone is wrapped; one set before keeps its plain
		// behaviour.
		if (!hideKeyboardOnDone) {
			super.setOnEditorActionListener(l);
			return;
		}
		super.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null listener is still wrapped, so "done" closes the keyboard even with no
				// listener. The caller's result is returned, so the default handling of an
				// unhandled action is kept.
				boolean handled = l != null && l.onEditorAction(v, actionId, event);
				// The keyboard closes after the caller's listener, even when it handled the
				// action. Other actions, such as next or send, leave it open.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard();
				}
				return handled;
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/********************************* focus *********************************/

	public void selectEndOnFocus() {
		selectEndOnFocus = true;
	}

	public void setupFocusWatch() {
		selectEndOnFocus();
	}

	public void enableFocusWatch() {
		selectEndOnFocus();
	}

	public void prepareFocusChangeListener() {
		selectEndOnFocus();
	}

	public void prepareFocusListeners() {
		selectEndOnFocus();
	}

	public void attachFocusListeners() {
		selectEndOnFocus();
	}

	public void enableFocusChangeListener() {
		selectEndOnFocus();
	}

	public void initFocusListener() {
		selectEndOnFocus();
	}

	public void applyFocusListener() {
		selectEndOnFocus();
	}

	public void beginFocusSetup() {
		selectEndOnFocus();
	}

	public void endFocusSetup() {
		selectEndOnFocus();
	}

	public void setupFocus() {
		selectEndOnFocus();
	}

	/**
	 * Despite its name, this only moves the cursor to the end on focus.
	 */
	public void setupListeners() {
		selectEndOnFocus();
	}

	@Override
	public void setOnFocusChangeListener(final OnFocusChangeListener l) {
		// Only a listener set after selectEndOnFocus is wrapped.
		if (!selectEndOnFocus) {
			super.setOnFocusChangeListener(l);
			return;
		}
		super.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cursor moves before the caller's listener runs, so the listener sees it at
				// the end. Losing focus reaches only the caller.
				if (hasFocus && getText() != null) {
					setSelection(getText().length());
				}
				if (l != null) {
					l.onFocusChange(v, hasFocus);
				}
			}
		});
	}

	/********************************* input errors *********************************/

	public void clearErrorOnInput() {
		// Every alias ends here, and the flag makes sure only one watcher is ever added.
		if (errorWatch) {
			return;
		}
		errorWatch = true;
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check avoids a setError call on every keystroke when no error is shown.
				if (getError() != null) {
					setError(null);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setupTextWatch() {
		clearErrorOnInput();
	}

	public void enableTextWatch() {
		clearErrorOnInput();
	}

	public void prepareTextWatchers() {
		clearErrorOnInput();
	}

	public void attachTextWatchers() {
		clearErrorOnInput();
	}

	public void prepareTextChangedListener() {
		clearErrorOnInput();
	}

	public void enableTextChangedListener() {
		clearErrorOnInput();
	}

	public void initTextWatcher() {
		clearErrorOnInput();
	}

	public void applyTextWatcher() {
		clearErrorOnInput();
	}

	public void beginTextWatchSetup() {
		clearErrorOnInput();
	}

	public void endTextWatchSetup() {
		clearErrorOnInput();
	}

	public void setupClear() {
		clearErrorOnInput();
	}

	/**
	 * Shows no clear button; like setupClear, it only clears a shown error as the user types.
	 */
	public void enableClearButton() {
		clearErrorOnInput();
	}
}
