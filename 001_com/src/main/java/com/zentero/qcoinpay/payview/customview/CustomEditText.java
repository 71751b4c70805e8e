/*
 * Provides an EditText that shows a clear (x) icon at its right end while it holds text, erases
 * the text when that icon is tapped, and can cap input length. A TextWatcher refreshes the icon on
 * every change and enforces the cap. onTouchEvent treats a press followed by a release inside the
 * icon's strip as a clear. maxReached records whether the text sits at the cap, so the callback
 * fires once per crossing rather than on every edit. Once a cap is set, the watcher calls
 * countCallback directly, so the callback must be set first.
 */
package com.zentero.qcoinpay.payview.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.common.ShapeDrawables;
import com.zentero.qcoinpay.resource.ResourceLoader;
import com.zentero.qcoinpay.utils.PayUtils;

public class CustomEditText extends EditText{

	private static final String TAG = "CustomEditText";
	private Context context;
	private Drawable clearDrawable;
	private ResourceLoader resourceLoader;
	/**
	 * Set by a press inside the icon strip. A release there clears the text only when such a press
	 * came first.
	 */
	private boolean clearPressed;
	/**
	 * -1 means no cap. The watcher skips all length checks while this is 0 or less.
	 */
	private int maxCount = -1;
	private boolean maxReached = false;
	private CountCallback countCallback;
	
	public CustomEditText(Context context) {
		super(context);
		
		this.context = context;
		initView();
	}
	
    @SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right-hand drawable. It is absent while the field is empty, so touches
		// then behave like a plain EditText.
		if (getCompoundDrawables()[2] == null) {    
			return super.onTouchEvent(event);    
		}    
		 
		// touch lands on the (x) icon at the right edge
		if (event.getX() > getWidth()   
				- getPaddingRight()    
				- clearDrawable.getBounds().width()) {    
	        
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				clearPressed = true;
				// Consuming the press makes the matching release arrive at this view.
				return true;
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP && clearPressed) {    
				
				setText("");    
				
				refreshClearIcon();

				clearPressed = false;
				return true;    
			}    
		}
		
		return super.onTouchEvent(event);
	}
	
	private void initView() {
		resourceLoader = ResourceLoader.getInstance(context);
		clearDrawable = resourceLoader.getDrawable(1073741846);
		
		setBackgroundDrawable(ShapeDrawables.createSolidDrawable(Color.WHITE, 0));
		setPadding(0, 0, 0, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		//input control listener
		addTextChangedListener(textWatcher);
		//set (x) icon
		int size = PayUtils.dpToPx(context, 45);
		// The icon is half of 45 dp per side. At density 2 that is 90 / 2 = 45 px, and
		// onTouchEvent uses this width to find the touch strip.
		clearDrawable.setBounds(0, 0, size / 2, size / 2);
		setCursorVisible(true);
	}

	public void refreshClearIcon() {
		String input = getText().toString();	
		if(TextUtils.isEmpty(input)){
			hideClearIcon();
		}else {
			showClearIcon();
		}
	}
	
	private void showClearIcon(){
		//显示(x)
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1],   
				clearDrawable, drawables[3]);    
	}
	
	public void hideClearIcon(){
		//强制隐藏
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1],   
				null, drawables[3]);    
	}
	
	public void setMaxCount(int count){
		// A non-positive count is logged and ignored, so the previous cap stays in force.
		if(count <= 0){
			Logger.e(TAG, "setMaxCount count <= 0.");
			return;
		}
		
		maxCount = count;
	}
	
	public void reset(){
		// Reports the cap as reached and then drops it. From here on the watcher returns early, so
		// no onBelowMax follows.
		countCallback.onMaxReached();
		maxReached = true;
		maxCount = -1;
	}
	
	public void setCountCallback(CountCallback callback){
		if(callback == null){
			Logger.e(TAG, "setCountNumCallback callback == null.");
			return;
		}
		
		countCallback = callback;
	}
	
	private final TextWatcher textWatcher = new TextWatcher() {    
		@Override    
		public void beforeTextChanged(CharSequence s, int start,   
				int count, int after) {  
			
		}    
		
		@Override    
		public void onTextChanged(CharSequence s, int start,   
				int before, int count) {    
			// onTextChanged runs before afterTextChanged, so the icon follows the text before any
			// trimming.
			refreshClearIcon();
		}  
		
		@Override    
		public void afterTextChanged(Editable s) { 
			if(maxCount <= 0){
				return;
			}
			
			int len = s.length();
			if(len > maxCount){
				// Deleting here re-enters the watcher with the shortened text. With a cap of 6 and
				// a 9-character paste, delete(6, 9) leaves 6 characters, and the nested pass fires
				// onMaxReached if it had not fired already.
				s.delete(maxCount, len);
			}else if(len == maxCount && !maxReached){
				countCallback.onMaxReached();
				maxReached = true;
			}else if(len < maxCount && maxReached){
				countCallback.onBelowMax();
				maxReached = false;
			}
		}
	};
	
	public interface CountCallback{
		void onMaxReached();
		void onBelowMax();
	}
}
