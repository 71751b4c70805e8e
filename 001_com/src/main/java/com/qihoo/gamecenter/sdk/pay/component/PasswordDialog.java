/*
 * Shows a modal payment-password dialog built on PayDialog. It holds a MobileKeyBoardEditView
 * input and, depending on mode, either a Cancel/Confirm button bar or an amount label with a
 * forgot-password link. The constructor picks the mode, wires the listeners and calls buildLayout,
 * which rebuilds the whole view tree from the mode field. setAmount later switches to mode 1 and
 * rebuilds. Clicks are forwarded to a Callback set by the caller, and the confirm handler hands
 * over the password field and then nulls it.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

public class PasswordDialog extends PayDialog{
	/**
	 * Kept alongside the base class's context and used for text scaling in setAmount.
	 */
	private Context context2;
	private LinearLayout container;
	private FrameLayout frame;
	private MobileKeyBoardEditView keyboard;
	private Callback callback;
	private String password;
	private int mode; // 0 标准模式，1 显示金额和忘记密码
	
	private TextView amountText;
	private TextView forgetText;
	/**
	 * setAmount shows this divided by 100 with 元 appended. The constructor argument is not written
	 * here, so it stays 0 until setAmount runs.
	 */
	private int amount;
	public PasswordDialog(Context context,int amount) {
		super(context);
		context2 = context;
		QcoinUtil.setResFullPath("360sdk_res/res_424_7.dat");
		frame = new FrameLayout(context);
		container = new LinearLayout(context);
		forgetText = new TextView(this.context);
		amountText = new TextView(this.context);
		keyboard = new MobileKeyBoardEditView(context);
		// buildLayout throws while divider is still null, so this base setup must run before the
		// buildLayout call at the end of the constructor.
		super.initialize2(0);
		forgetText.setText("忘记密码");
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		keyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tap on the input area clears the typed value and disables Confirm again, so
				// a fresh entry is needed before confirming.
				clearPassword();
				setRightButtonEnabled(false);
	            int h = container.getHeight();
	            int btn = keyboard.getBottom();
			}
		});
		forgetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null)
					callback.onForgetPassword();
			}
		});
		// The argument acts only as a mode switch: exactly 1 gives mode 1 with a close control in
		// the title, and any other value gives mode 0.
		if(amount == 1){
			mode = 1;
			super.setTitleWithClose("请输入360手机支付密码",true);
			this.setCancelable(false);
		}else{
			mode = 0;
			super.setTitleWithClose("请输入360手机支付密码以验证身份",false);
			this.setCancelable(false);
		}
		// super is called because this class overrides both button setters as no-ops, so these are
		// the only buttons the dialog gets.
		super.setLeftButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(callback != null)
					callback.onCancel();
			}
		});
		super.setRightButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(callback != null){
					callback.onConfirm(password);
					// The password is dropped right after it is handed over, so a second tap sends
					// null.
					password = null;
				}
			}
		});
		super.setRightButtonEnabled(false);
		setBackgroundStyle(-1073741678);
		buildLayout();
	}
	@Override
	public void show() {
		super.show();
	}
	private void buildLayout(){
		// Every child is detached first because buildLayout runs again on each mode change, and
		// Android throws if a view that still has a parent is added again.
		contentLayout.removeAllViews();
		frame.removeAllViews(); 
		container.removeAllViews();
		boolean hasHead = header != null;
		if(hasHead){
			container.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		if(hasHead || buttonBar.hasButtons()){
			// Top and bottom padding is half of padding and applies only with a header. With
			// buttons but no header, only the sides are padded.
			container.setPadding(padding, hasHead ? padding / 2 : 0, padding, hasHead ? padding / 2 : 0);
		}
		if (divider == null) {
        	throw new IllegalArgumentException("@PayDialog: " + "在设置内容之前，" +
        			"必须先调用 initialize(int) 方法!");
		}
    	// The divider is shown only under a header in a padded layout, inset by padding on both
    	// sides.
    	if(hasHead && paddedLayout){
            LinearLayout.LayoutParams params = createLayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, 1);
    		params.topMargin = padding / 2;
    		params.leftMargin = params.rightMargin = padding;
            divider.setVisibility(View.VISIBLE);
            container.addView(divider, params);
    	}
		if(mode == 1){
			// Shows the raw amount field. setAmount overwrites it with the yuan text right after
			// its rebuild.
			amountText.setText(amount+"");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.topMargin = padding;
			container.addView(amountText, params);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, 260f), DisplayUtil.dipToPx(context, 46f));
		params.topMargin = padding;
		container.addView(keyboard, params);
		// Mode 1 puts the forgot-password link right-aligned under the input and adds no button
		// bar, so Cancel and Confirm are not shown. Mode 0 adds the button bar instead.
		if(mode == 1){
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT;
			params.topMargin = padding / 2;
			container.addView(forgetText, params);
		}
		else{
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = padding;
			
			buttonBar.refresh();
			container.addView(buttonBar, params);
		}
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.CENTER_HORIZONTAL;
		frame.addView(container, params2);
		
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.CENTER;
		contentLayout.addView(frame, params3);
		// The content layout gets the full display size in pixels and centers the frame, so the
		// dialog area covers the screen with the form in the middle.
		DisplayMetrics dm = new DisplayMetrics();
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	wm.getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
		contentLayout.setGravity(Gravity.CENTER);
		super.setContentViewRaw(contentLayout,params4);
	}
	public void setAmount(int amount){
		this.amount =amount;
		setMode(1);
		// Integer division drops the remainder: 1250 becomes "12元". This runs after setMode, whose
		// rebuild had just set "1250".
		amountText.setText((amount/100)+"元");
		amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DisplayUtil.scaleTextSize(context2, 14f));
		amountText.setTextColor(Color.BLACK);
	}
	private void setMode(int newMode){
		// Rebuilds only on an actual change, so repeated setAmount calls just update the text.
		if(mode != newMode){
			if(newMode == 1)
				mode = 1;
			else
				mode = 0;
			buildLayout();
		}
	}
	private void clearPassword(){
		if(keyboard != null)
			keyboard.clear();
		password = "";
	}
	@Override
	public void setContentBackground(Drawable d) {
		// Applies the drawable to the inner form container rather than the whole dialog. The null
		// check covers any call made before container is assigned.
		if(container != null)
			container.setBackgroundDrawable(d);
	}
	public void refreshView() {
		if(keyboard != null)
			keyboard.refreshView();
	}
	
	public void clickKeyboard(){
		if(keyboard != null){
			// new Handler() binds to the calling thread's Looper, so this needs such a thread. The
			// click runs 200 ms later and goes through the keyboard listener above, clearing the
			// entry and disabling Confirm.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					keyboard.performClick();
				}
			}, 200);
		}
	}
	// 按钮由本对话框自行设置，外部调用被忽略
	@Override
	public void setLeftButton(CharSequence text, View.OnClickListener listener, int...style) {
	}
	@Override
	public void setRightButton(CharSequence text, View.OnClickListener listener, int...style) {
	}
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	/**
	 * Implemented by the caller. onConfirm receives the password field, which clearPassword sets
	 * to an empty string.
	 */
	public interface Callback{
		void onCancel();
		void onConfirm(String password);
		void onForgetPassword();
	}
}
