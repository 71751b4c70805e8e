/*
 * Builds the full-screen picture bulletin inside a host activity that the plugin dispatcher hands
 * over. run sets the window features and orientation, installs an activity control whose onCreate
 * builds the content and whose back press notifies BulletinManager, and records a shown event
 * split by login state. The content is the image from pic_path, scaled to fit the screen over a
 * translucent dark backdrop. Two invisible views laid over parts of the picture act as close and
 * detail buttons. Close, back and a detail click without a url report onBulletinClosed here, while
 * a detail click with a url leaves that report to the detail page's callback.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

public class BulletinLayer implements PluginDispatcher.ActivityRunnable {
	private Activity activity = null;
	private Intent intent = null;
	private Drawable contentDrawable = null;
	private View detailButton = null;
	private View closeButton = null;
	/**
	 * Pixel size of the scaled picture and its gap to the screen bottom. createContentView sets
	 * them, and addButtons sizes and places the hit areas from them.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;
	private int bottomMargin = 0;
	private RelativeLayout rootLayout = null;
	/**
	 * True when the picture had to be shrunk to the screen height; it switches both the bottom
	 * margin and the close button offset.
	 */
	private boolean heightAdjusted = false;
	
	@Override
	public void run(ActivityControl ctrl, Intent intent) {
		// ctrl must be an Activity, or this cast throws; the same object is later cast to
		// ActivityControlHost.
		activity = (Activity) ctrl;
		this.intent = intent;
		// Window features must be requested before any content view is set, and buildLayout sets
		// one later from onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// A missing extra defaults to landscape.
		boolean isLandscape = this.intent.getBooleanExtra("screen_orientation", true);
		SupportLogger.info("CompetitionBulletinLayer", "landscape: ", isLandscape);
		SupportUtils.setScreenOrientation(isLandscape, activity);
		// If installing the control fails, the error is only logged; onCreateControl below then
		// never runs, so no content is built.
		try {
			ActivityControl newActLsn2 = new BulletinActivityControl((ActivityControl) activity);
			((ActivityControlHost) activity).setActivityControl(newActLsn2);
		} catch (Throwable t) {
			SupportLogger.error("CompetitionBulletinLayer", t.getLocalizedMessage());
		}
		// Counts as logged in only when both the cookie and the access token are non-empty.
		if(!TextUtils.isEmpty(AccountInfo.getCookie()) && !TextUtils.isEmpty(AccountInfo.getAccessToken())) {
			QHStatDo.event("360sdk_bulletin_show_logined", null);
		} else {
			QHStatDo.event("360sdk_bulletin_show_not_login", null);
		}
	}
	
	/**
	 * Wraps the host's existing control. Each override calls super first to keep the default
	 * behaviour, then adds the bulletin step.
	 */
	private class BulletinActivityControl extends BaseActivityControl {
        public BulletinActivityControl(ActivityControl actCtrl) {
                super(actCtrl);
        }
        @Override
        public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                initContent();
        }
        @Override
        public void onBackPressedControl() {
                super.onBackPressedControl();
                // Reports the close so BulletinManager clears its showing flag, refreshes stored
                // info and runs any queued bulletin.
                BulletinManager.getInstance().onBulletinClosed();
        }
	}
	
	/**
	 * On a failed picture load the activity finishes before onBulletinShown, so the manager's
	 * showing flag is not set for this attempt. buildLayout must run before addButtons because it
	 * creates rootLayout and sets the sizes the buttons use.
	 */
	private void initContent() {
        // load drawable.
        loadContentDrawable();
        if (null == contentDrawable) {
            SupportLogger.info("CompetitionBulletinLayer",
                                            "init content drawable failed!");
            activity.finish();
            return;
        }
        buildLayout(activity);
        addButtons(activity);
        BulletinManager.getInstance().onBulletinShown();
	}
	
	/**
	 * Leaves contentDrawable null on an empty path or when decoding fails or throws; callers test
	 * for null instead of catching.
	 */
	private void loadContentDrawable() {
        String picturePath = intent.getStringExtra("pic_path");
        SupportLogger.info("CompetitionBulletinLayer", "content pic: ", picturePath);
        if(TextUtils.isEmpty(picturePath)) {
            return;
        }
        try {
            contentDrawable = BitmapDrawable.createFromPath(picturePath);
        } catch (Throwable t) {
            t.printStackTrace();
        }
	}
	
	private void buildLayout(Context context) {
        // set root layer background.
        if(!intent.hasExtra("ui_background_pictrue")) {
            activity.getWindow().setBackgroundDrawable(null);
        }
        rootLayout = new RelativeLayout(context);
        // Black at alpha 0x99, about 60% opaque.
        rootLayout.setBackgroundDrawable(new ColorDrawable(0x99000000));
        View contentView = createContentView(context);
        if(contentView != null) {
            rootLayout.addView(contentView);
        }
        activity.setContentView(rootLayout);
	}
	@SuppressWarnings("deprecation")
	private View createContentView(Context context) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
        // initContent has already checked the drawable, so this reload runs only on a call from
        // elsewhere with no drawable.
        if (null == contentDrawable) {
                // reload drawable.
                loadContentDrawable();
                if (null == contentDrawable) {
                        SupportLogger.info("CompetitionBulletinLayer",
                                                        "reinit content drawable failed!");
                        activity.finish();
                        return null;
                }
        }
        // Fits the width first. A 600x900 picture on a 1080x1920 screen gives ratio 1.5, size
        // 1080x1620, which fits, so bottomMargin is 1920/4 = 480. On a 1920x1080 screen the height
        // 2880 exceeds 1080, so the size becomes 720x1080, heightAdjusted is true, and
        // bottomMargin is 1080*8/100 = 86.
        float ratio = (float) contentDrawable.getIntrinsicHeight() / (float) contentDrawable.getIntrinsicWidth();
        contentWidth = screenWidth;
		contentHeight = (int) (contentWidth * ratio);
		if(contentHeight > screenHeight) {
			contentHeight = screenHeight;
			contentWidth = (int)(contentHeight / ratio);
			heightAdjusted = true;
		}
		if(heightAdjusted) {
			bottomMargin = screenHeight * 8 / 100;
		} else {
			bottomMargin = screenHeight / 4;
		}
        FrameLayout contentLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Centred horizontally, sitting on the bottom edge and lifted by bottomMargin.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.bottomMargin = bottomMargin;
        contentLayout.setLayoutParams(params);
        // Id 1 is the anchor that the close and detail rules in addButtons align to; changing it
        // means changing those rules too.
        contentLayout.setId(1);
        ImageView imageBackground = new ImageView(context);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
        imageParams.gravity = Gravity.BOTTOM;
        imageBackground.setImageDrawable(contentDrawable);
        // FIT_XY stretches to exactly contentWidth x contentHeight. The ratio above keeps the
        // stretch proportional, apart from integer rounding.
        imageBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        imageBackground.setLayoutParams(imageParams);
        contentLayout.addView(imageBackground);

        return contentLayout;
	}
	
	/**
	 * Hit areas are fractions of the picture size. For a 1080x1620 picture, close is 216x405 at
	 * the picture's top right, 1620*5/16 = 506 px down. Detail is 360x324 along the picture's
	 * bottom edge, centred in the root, which is also the picture's centre line.
	 */
	private void addButtons(Context context) {
		int closeWidth = contentWidth / 5;
		int closeHeight = contentHeight / 4;
		int detailHeight = contentHeight / 5;
		int detailWidth = contentWidth / 3;
        // A plain View with no drawable is invisible and only catches taps over its part of the
        // picture.
        closeButton = new View(context);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeWidth, closeHeight);
        closeParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        closeParams.addRule(RelativeLayout.ALIGN_TOP, 1);
        // For a shrunk 720x1080 picture, 1080*5/16 = 337 minus bottomMargin 86 gives 251.
        int topMargin = contentHeight * 5 / 16;
        if(heightAdjusted) {
        	topMargin -= bottomMargin;
        }
        closeParams.topMargin = topMargin;
        closeButton.setLayoutParams(closeParams);
        closeButton.setOnClickListener(buttonClickListener);
        rootLayout.addView(closeButton);
        
        detailButton = new View(context);
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(
                        detailWidth, detailHeight);
        detailParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        detailParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        detailButton.setLayoutParams(detailParams);
        detailButton.setOnClickListener(buttonClickListener);
        rootLayout.addView(detailButton);
	}
	
    /**
     * Shared by both hit areas; it tells them apart by comparing the clicked view with the stored
     * fields.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                    if (detailButton == view) {
                            onDetailClicked();
                    } else if (closeButton == view) {
                            onCloseClicked();
                    }
            }
    };

    /**
     * Finishes, then reports the close so the manager can refresh stored info and start any queued
     * bulletin.
     */
    private void onCloseClicked() {
        SupportLogger.info("CompetitionBulletinLayer", "close btn clicked!");
        activity.finish();
        BulletinManager.getInstance().onBulletinClosed();
    }

    /**
     * With no url, the click finishes the activity, tells the manager the bulletin closed and
     * records the event. When the check on
     * SupportUtils.checkPackageInstalled fails, it returns before finishing, so the bulletin stays
     * open.
     */
    private void onDetailClicked() {
        SupportLogger.info("CompetitionBulletinLayer", "detail btn clicked!");
        String url = intent.getStringExtra("url");
        // With a url, the close is not reported here; the callback in launchDetailPage reports it
        // when the detail page finishes.
        if(!TextUtils.isEmpty(url)) {
            if(!SupportUtils.checkPackageInstalled(
                            activity, "无法连接到网络，请检查您的手机网络设置！")) {
                    return;
            }
            // The frame and button pictures for the detail page come from the CompetitionBulletin
            // singleton.
            launchDetailPage(CompetitionBulletin.getInstance().getMargin(),
                            CompetitionBulletin.getInstance().getButton(),
                            CompetitionBulletin.getInstance().getButtonPressed(),
                            url);
        } else {
            BulletinManager.getInstance().onBulletinClosed();
        }
        // Reached on both branches, so the activity finishes and the event is recorded whether or
        // not a detail page opened.
        activity.finish();
        QHStatDo.event("360sdk_bulletin_detail_click", null);
    }
    
    /**
     * hide_bottom_bar is passed on from this intent, where createShowIntent stored the inverse of
     * showBottomBar.
     */
    private void launchDetailPage(
                    String margin, String buttonPic, String buttonPressedPic, String url) {
        Intent newIntent = new Intent();
        newIntent.putExtra("function_code", ProtocolConfigs.FUNC_CODE_BULLETIN_DETAIL);
        newIntent.putExtra("frame_pic", margin);
        newIntent.putExtra("cls_normal", buttonPic);
        newIntent.putExtra("cls_press", buttonPressedPic);
        newIntent.putExtra("url", url);
        newIntent.putExtra("is_in_sdk_call", true);
        newIntent.putExtra("hide_bottom_bar",
                        intent.getBooleanExtra("hide_bottom_bar", false));
        // Until this callback fires, BulletinManager still counts a bulletin as showing, so a
        // queued bulletin waits for the detail page to finish.
        RequestParams.dispatch(activity, newIntent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                BulletinManager.getInstance().onBulletinClosed();
            }
        });
}
}
