/*
 * Shows a floating overlay near the top of the screen with a grey description, an orange user id
 * and a login-success row, and takes it down again after three seconds. One shared instance is
 * created lazily under a class lock, so the context passed by the first getInstance call is the
 * one every later show uses. show() first tears down any overlay still on screen through hide(),
 * then builds a fresh view, adds it to the window manager and posts hideRunnable. hide() removes
 * the view, cancels that pending runnable and clears view so the next show rebuilds it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;

/**  
 *  
 * FloatingTipView 悬浮窗，显示登录成功提示，3秒后自动隐藏
 *  
 */  
public class FloatingTipView { 

    private static FloatingTipView instance = null;
    
    private WindowManager windowManager;  
    private Context context;
    private TextView messageView;
    private WindowManager.LayoutParams layoutParams;
    private DrawableLoader drawableLoader;
    private View view = null;
    /**
     * Created on the thread that first builds the instance, so hideRunnable runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
	private String userName;

    /**
     * Timer callback posted by show(); it hides the overlay only while it is still displayed.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            if (view.isShown())
                hide();
        }
    };

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two racing callers from both constructing one. The arguments of any later
     * call are ignored.
     */
    public static FloatingTipView getInstance(Context context,String userName) {
        if (instance == null) {
            synchronized (FloatingTipView.class) {
                if (instance == null) {
                    instance = new FloatingTipView(context,userName);
                }
            }
        }
        return instance;
    }

    private FloatingTipView(Context context,String userName) {
        this.context = context;
		windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // A wrap-content window at the system-alert layer with a transparent pixel format, so its
        // size follows the 300dp column built in createView.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 40, PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, y is an offset down from the top edge, so the tip sits 20dp below it.
        layoutParams.y = RequestParams.dpToPx(this.context, 20);
        
        drawableLoader = DrawableLoader.getInstance(this.context);
        this.userName = userName;
    }
    
    /**
     * An empty or null userId shows nothing and leaves any current overlay in place.
     */
    public void show(String userId, String tipDesc) {  
    	if (TextUtils.isEmpty(userId)) {
    		return;
    	}
    	
    	// Removing first keeps a second call from adding the view twice, and it cancels the
    	// earlier three-second timer so the new tip gets its full time.
    	hide();
    	
        // hide() has just cleared view, so this always builds a new layout and points messageView
        // into it.
        if (view == null) {
        	view = createView();
        }
        
        // Ids longer than 15 characters are cut: a 20-character id becomes its first 15 characters
        // plus "...", 18 characters in all.
        if(userId.length()>15){
			userId = userId.substring(0, 15)+"...";
		}
        
        // Html.fromHtml turns the font tags into coloured spans, with a non-breaking space between
        // the description and the id.
        String tip = "<font color='#666666'>"+tipDesc+"</font>&nbsp;<font color='#ff7f16'>"+userId+"</font>";
        
        messageView.setText(Html.fromHtml(tip));
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        windowManager.addView(view, layoutParams);
        // Three seconds later hideRunnable removes the overlay, unless hide() or another show()
        // cancels it first.
        handler.postDelayed(hideRunnable, 3000);
    }  
    
    /**
     * Builds the tree: an outer horizontal layout with a loaded background holds a 300dp-wide
     * vertical column. That column stacks the single-line message above a row with a 25dp icon
     * beside the login-success text.
     */
    private View createView() {
    	LinearLayout linearLayout = new LinearLayout(context);
    	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    	linearLayout.setGravity(Gravity.CENTER);
    	linearLayout.setBackgroundDrawable(drawableLoader.getDrawable(-1073741811));
        
        LinearLayout welcomeLinearLayout = new LinearLayout(context);
        welcomeLinearLayout.setOrientation(LinearLayout.VERTICAL);
        welcomeLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(RequestParams.dpToPx(context, 300), LinearLayout.LayoutParams.WRAP_CONTENT);
        welcomeLinearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(welcomeLinearLayout);
        welcomeLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.debug("WellcomeToGame","floatingView clicked!!!");
			}
		});
        
        
        // The 13dp above and below the message separate it from the card edge and from the success
        // row.
        LinearLayout.LayoutParams  lllayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lllayoutParams.topMargin = RequestParams.dpToPx(context, 13);
        lllayoutParams.bottomMargin = RequestParams.dpToPx(context, 13);
        
        messageView = new TextView(context);
        messageView.setLayoutParams(lllayoutParams);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.DEFAULT);
        messageView.setGravity(Gravity.CENTER);
        messageView.setSingleLine(true);
        welcomeLinearLayout.addView(messageView);
        
        LinearLayout loginSuccessLLayout = new LinearLayout(context);
        LinearLayout.LayoutParams  lllayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lllayoutParams1.bottomMargin = RequestParams.dpToPx(context, 13);
        loginSuccessLLayout.setLayoutParams(lllayoutParams1);
        loginSuccessLLayout.setGravity(Gravity.CENTER);
        
        ImageView loginSuccessImg = new ImageView(context);
        LinearLayout.LayoutParams  lllayoutParams2 = new LinearLayout.LayoutParams(RequestParams.dpToPx(context, 25), RequestParams.dpToPx(context, 25));
        lllayoutParams2.rightMargin = RequestParams.dpToPx(context, 8);
        loginSuccessImg.setLayoutParams(lllayoutParams2);
        DrawableLoader imageLoader = DrawableLoader.getInstance(context);
        imageLoader.loadViewBackground((View) loginSuccessImg, 1073741868);
        loginSuccessLLayout.addView(loginSuccessImg);
        
        TextView successTextView = new TextView(context);
        LinearLayout.LayoutParams  layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        successTextView.setLayoutParams(layoutParams2);
        successTextView.setTextColor(0xFF4C4C4C);
        successTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.DEFAULT);
        successTextView.setText(StringRes.getString(StringRes.StringKey.login_success));
        loginSuccessLLayout.addView(successTextView);
        
        welcomeLinearLayout.addView(loginSuccessLLayout);
        
        return linearLayout;
	}

	/**
	 * Synchronized on the instance so concurrent calls cannot remove the same view twice; the null
	 * check makes repeat calls harmless.
	 */
	private synchronized void hide() {
        if (view != null) {
        	windowManager.removeView(view);
            handler.removeCallbacks(hideRunnable);
            view = null;
        }
    }
}
