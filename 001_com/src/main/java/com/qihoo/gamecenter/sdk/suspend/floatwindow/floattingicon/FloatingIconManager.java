/*
 * Shows a draggable floating icon in its own panel window above an activity, with a menu window
 * and a second "more" menu window that open beside it. The icon moves among docked, half-hidden,
 * dragging and menu states, all held as an integer in mAniType. A Timer posts a message every 30
 * ms to mHandler, and each tick runs checkIdleState, the edge animations, openMenu and
 * updateMenuVisibility in a fixed order. Touch input and menu callbacks mostly change mAniType or
 * move the icon, and the next tick performs the matching animation. Callers get the singleton
 * through getInstance, call show with the menu list, and call destroy to remove every window and
 * save the icon position for the next show.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;
import com.qihoo.gamecenter.sdk.suspend.core.FloatManager;
import com.qihoo.gamecenter.sdk.suspend.preference.FloatPreferences;
import com.qihoo.gamecenter.sdk.suspend.resource.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconLayout;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMenu;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMoreMenu;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.model.FloatingIconItem;
import com.qihoo.gamecenter.sdk.suspend.request.model.FloatMenuItemInfo;
import com.qihoo.gamecenter.sdk.suspend.util.MessageHelper;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.util.collection.ListUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗管理类
 * 
 */
@SuppressLint("HandlerLeak") 
public class FloatingIconManager implements OnTouchListener {
    /**
     * Replaced by the latest activity on each getInstance call on an existing instance; used to
     * build views, read display metrics and reach preferences.
     */
    private Context mContext = null;

    private WindowManager mWindowManager = null;

    /**
     * Screen size in pixels from display metrics; destroy sets it to null, and most per-tick
     * methods return early while it is null.
     */
    private Point mScreenSize = new Point();

    /**
     * Half of FloatIconDimens.getEdgeSize, not half the screen width. A window x of minus this
     * value is the left docked position, and screen width minus icon width plus this value is the
     * right docked position.
     */
    private int mHalfScreenWidth = 0;

    /**
     * Root view of the icon window that show adds; while it is non-null the icon counts as
     * showing, so show calls destroy first.
     */
    private View mIconView = null;

    /**
     * The icon image that setIconAlpha fades.
     */
    private ImageView mAlphaView = null;

    /**
     * Inner container that receives touches; edge hide and restore animate it and shift it by
     * leftMargin inside the icon window.
     */
    private View mIconContainer;

    private WindowManager.LayoutParams mIconParams = null;

    private View mMenuView = null;

    private MenuIconManager mMenuManager = null;

    private WindowManager.LayoutParams mMenuParams = null;

    private View mMoreMenuView = null;

    private MoreMenuIconManager mMoreMenuManager = null;

    private WindowManager.LayoutParams mMoreMenuParams = null;

    private ImageView mBadgeView = null;

    private RotateIconView mRotateIcon = null;

    private FloatingIconListener mCallback;

    /**
     * Menu items passed to show; hasMenu treats a null or empty list as no menu, which blocks
     * every menu transition.
     */
    private List mMenuItems = null;

    private static volatile FloatingIconManager sInstance = null;

    /**
     * Last position recorded by saveIconPosition. initWindowState prefers it over stored
     * preferences, and destroy keeps it, so the next show puts the icon back where it was.
     */
    private Point mSavedPosition = null;

    /**
     * State that drives the tick loop. In the code, 11 and 12 slide the icon to the left or right
     * docked position, 21 and 22 tuck it mostly off that edge, 31 and 32 bring it back, 40 is
     * dragging, 51 and 52 open the menu, and 61 and 62 close it.
     */
    private int mAniType = 11;

    /**
     * Start of the current rest in state 11 or 12; checkIdleState resets it on each tick spent in
     * any other state. Zero means unset and is filled in on the next tick.
     */
    private long mLastIdleTime = 0;

    /**
     * Reference time for the 10 second auto-close of an open menu; reset on each tick unless a
     * menu is open in 51 or 52, and also by showMoreMenu.
     */
    private long mLastTouchTime = 0;

    private long mLastActiveTime = 0;

    /**
     * Alpha the icon was last animated to; setIconAlpha compares against it to skip repeated
     * requests.
     */
    private float mAlpha = 1.0f;

    /**
     * Set by playEdgeShowAnimation so the tuck starts only once per entry to state 21 or 22;
     * cleared wherever the code switches into those states.
     */
    private boolean mIsAnimating = false;

    /**
     * Cleared by hideToEdge when a tuck finishes. restoreFromEdge needs it cleared before it runs
     * and sets it again, so each tuck is restored only once.
     */
    private boolean mIsAtEdge = true;
    
    /**
     * Top of the activity's visible display frame. Only getInstance on an existing instance sets
     * it, so the first call leaves it at 0. It offsets the default and minimum icon y.
     */
    private int mStatusBarHeight = 0;

    /**
     * Time of the last ACTION_DOWN; set back to zero after each up or cancel.
     */
    private long mTouchDownTime = 0L;

    private final TouchPoint mTouchDownPoint = new TouchPoint();

    private final TouchPoint mTouchCurPoint = new TouchPoint();

    /**
     * Timer threads must not touch views, so the task only posts message 1 to mHandler.
     */
    private Timer mIdleTimer = null;

    private TimerTask mIdleTimerTask = null;

    /**
     * Item passed to show and handed to the menu manager when the menu is built.
     */
    private FloatingIconItem mActionCallback = null;

    /**
     * Debounce flag for menu item clicks: -1 lets the next click reach mCallback, and 1 blocks it
     * until a delayed runnable resets it one second later.
     */
    int mMenuClickFlag = -1;

    /**
     * With an existing instance it refreshes the status bar height from the activity's visible
     * frame, swaps in the activity and returns the instance; otherwise it creates one for a
     * non-null activity. A null activity with no instance yields null. Being synchronized, it
     * cannot build two instances at once.
     */
    public static synchronized FloatingIconManager getInstance(Activity context) {
        if (sInstance != null) {
            Rect frame = new Rect();
            context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            sInstance.mStatusBarHeight = frame.top;
            sInstance.mContext = context;
            return sInstance;
        }
        if (null == context) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new FloatingIconManager(context);
        }
        return sInstance;
    }

    /**
     * Holds raw screen coordinates from getRawX and getRawY, so the values stay valid while the
     * icon window moves under the finger.
     */
    public static class TouchPoint {
        public float x = 0.0f;

        public float y = 0.0f;
    }

    /**
     * Called when a drag in state 40 ends, to choose a side to dock to. At an exact docked x it
     * keeps that side; otherwise it picks the side with less room left. Example: screen 1080, icon
     * 140, x 600 leaves 600 on the left and 340 on the right, so state 12; a tie gives 11.
     */
    private void updateEdgeState() {
        if (mIconParams == null) {
            return;
        }
        if (mIconView == null) {
            return;
        }
        if (mScreenSize == null) {
            return;
        }
        if (this.mAniType != 40) {
            return;
        }
        final int width = mIconView.getWidth();
        int screenWidth = mScreenSize.x;

        int edgeLeftFullX = 0 - mHalfScreenWidth;
        int edgeRightFullX = screenWidth - width + mHalfScreenWidth;

        if (mIconParams.x == edgeLeftFullX) {
            mAniType = 11;
            return;
        }

        if (mIconParams.x == edgeRightFullX) {
            mAniType = 12;
            return;
        }

        int remainedLeft = mIconParams.x;
        int remainedRight = screenWidth - mIconParams.x - width;

        this.mAniType = 11;
        if (remainedLeft > remainedRight) {
            this.mAniType = 12;
        }
    }

    /**
     * Runs first on each tick, so its state changes are acted on later in the same tick. In 11 or
     * 12 it fades the icon to half alpha after 2 seconds and switches to 21 or 22 after 15
     * seconds, which starts the tuck; in other states it restarts the idle clock. A menu open in
     * 51 or 52 for 10 seconds since the last touch reference switches to 61 or 62 and reports
     * action 3.
     */
    private void checkIdleState() {
        if (mLastIdleTime == 0) {
            mLastIdleTime = System.currentTimeMillis();
        }
        if (mLastTouchTime == 0) {
            mLastTouchTime = System.currentTimeMillis();
        }
        if (mLastActiveTime == 0) {
            mLastActiveTime = System.currentTimeMillis();
        }

        if (mAniType == 11 || mAniType == 12) {
            long curTime = System.currentTimeMillis();
            if (curTime - mLastIdleTime >= 15 * 1000) {
                this.mIsAnimating = false;

                if (mAniType == 11) {
                    mAniType = 21;
                } else if (mAniType == 12) {
                    mAniType = 22;
                }
            }

            // setIconAlpha returns at once once alpha is already 0.5, so calling it on every tick
            // after 2 seconds starts only one fade.
            if (curTime - mLastIdleTime >= 2 * 1000) {
                setIconAlpha(0.5f);
            }

        } else {
            mLastIdleTime = System.currentTimeMillis();
            mLastActiveTime = System.currentTimeMillis();
        }

        if ((mAniType == 51 || mAniType == 52) && this.hasMenu()) {
            if (System.currentTimeMillis() - mLastTouchTime >= 10 * 1000) {
                if (mAniType == 51) {
                    mAniType = 61;
                    notifyAction(3);
                } else if (mAniType == 52) {
                    mAniType = 62;
                    notifyAction(3);
                }
            }
        } else {
            mLastTouchTime = System.currentTimeMillis();
        }
    }

    /**
     * Second half of the tuck, started from playEdgeShowAnimation's end callback after the
     * container was pushed one full width outward by leftMargin. It slides the container one width
     * back inward with overshoot over 300 ms. When it ends, leftMargin goes back to 0 to match
     * where the fill-after left the view, and mIsAtEdge is cleared so restoreFromEdge may run.
     */
    private void hideToEdge() {
        mIconContainer.clearAnimation();

        int aniDistance = mIconContainer.getWidth();
        // In state 21 the slide goes right by the container width; otherwise it goes left.
        if (mAniType == 21) {
            aniDistance = aniDistance - 0;
        } else {
            aniDistance = 0 - aniDistance;
        }

        TranslateAnimation ta = new TranslateAnimation(0, aniDistance, 0, 0);
        ta.setInterpolator(new OvershootInterpolator());
        ta.setDuration(300);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(ta);
        animSet.setFillAfter(true);

        animSet.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback can fire after destroy has cleared the views.
                if(null == mIconContainer){
                    return;
                }
                FrameLayout.LayoutParams iconContainerParams = new FrameLayout.LayoutParams(
                        mIconContainer.getWidth(),
                        mIconContainer.getHeight());
                iconContainerParams.gravity = Gravity.LEFT | Gravity.TOP;
                iconContainerParams.leftMargin = 0;
                mIconContainer.setLayoutParams(iconContainerParams);

                mIconContainer.clearAnimation();
                mIsAtEdge = false;
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        mIconContainer.startAnimation(animSet);
    }

    /**
     * Shared window parameters for the icon and both menus. The window is not focusable and not
     * touch modal, so key input stays with the activity and touches outside the window reach it.
     * No-limits lets x go negative so part of the icon hangs off the edge, and top-left gravity
     * makes x and y offsets from the screen's top-left corner.
     */
    private LayoutParams createLayoutParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                LayoutParams.TYPE_APPLICATION_PANEL, LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSPARENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = 0;
        lp.y = 0;
        lp.format = PixelFormat.RGBA_8888;
        return lp;
    }

    /**
     * Sets up the screen size, the window manager and the square icon size, then picks a start
     * position. It uses the in-memory saved position first, else stored preferences when either
     * coordinate is positive, else the left docked x with a y of minus half the edge size plus the
     * status bar height. It then starts the timer, builds the views and shows the badge.
     */
    private void initWindowState() {
        mHalfScreenWidth = FloatIconDimens.getEdgeSize(mContext) / 2;
        
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        if (mScreenSize == null) {
            mScreenSize = new Point();
        }
        mScreenSize.x = dm.widthPixels;
        mScreenSize.y = dm.heightPixels;

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mIconParams = createLayoutParams();
        mIconParams.width = FloatIconDimens.getIconSize(mContext);
        mIconParams.height = mIconParams.width;

        int edgeLeftFullX = 0 - mHalfScreenWidth;
        if (mSavedPosition == null) {
            int floatX = FloatPreferences.getFloatX(mContext);
            int floatY = FloatPreferences.getFloatY(mContext);
            if (floatX > 0 || floatY > 0) {
                mIconParams.x = floatX;
                mIconParams.y = floatY;
            } else {
                mIconParams.x = edgeLeftFullX;
                mIconParams.y = edgeLeftFullX + mStatusBarHeight;
            }
        } else {
            mIconParams.x = mSavedPosition.x;
            mIconParams.y = mSavedPosition.y;
        }

        // Example: with half edge 20 and a screen 1080 wide, a stored x of 1200 is reset to -20;
        // an out-of-range y is also reset to that same -20.
        if (mIconParams.x < edgeLeftFullX || mIconParams.x > mScreenSize.x) {
            mIconParams.x = edgeLeftFullX;
        }

        if (mIconParams.y < edgeLeftFullX || mIconParams.y > mScreenSize.y) {
            mIconParams.y = edgeLeftFullX;
        }

        // The first tick comes one second later, after createIconViews below has built the views.
        startIdleTimer();
        createIconViews();
        updateBadge(FloatManager.getInstance().getPackageName());
    }

    public FloatingIconManager(Context context) {
        this.mContext = context;
    }

    /**
     * Saves the position first, while mIconParams still exists, then stops the timer, removes all
     * three windows and clears views, params and timing so the next show rebuilds everything.
     * Removal errors are logged and the fields are still cleared. The menu list, mCallback, the
     * saved position and mAniType are kept.
     */
    public void destroy() {
        synchronized (FloatingIconManager.class) {
            saveIconPosition();
            // A cancelled Timer cannot be scheduled again, so the field is nulled below and
            // startIdleTimer builds a new one.
            if (mIdleTimer != null) {
                mIdleTimer.cancel();
            }
            try {
                if (null != mRotateIcon) {
                    mRotateIcon.release();
                }
                if (mMoreMenuView != null) {
                    mWindowManager.removeView(mMoreMenuView);
                }
                if (mMenuView != null) {
                    mWindowManager.removeView(mMenuView);
                }
                if (mIconView != null && mWindowManager != null) {
                    mWindowManager.removeView(mIconView);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                SuspendLogger.logError("FloatSdkFloatingIconMgrV2", e);
            }
            mMenuView = null;
            mIconView = null;
            mIconView = null;
            mIconContainer = null;
            mRotateIcon = null;
            mMenuManager = null;
            mIconParams = null;
            mMenuParams = null;
            mWindowManager = null;
            mScreenSize = null;
            mIdleTimer = null;
            mIdleTimerTask = null;
            this.mIsAnimating = false;
            this.mIsAtEdge = true;
            this.mLastIdleTime = 0;
            this.mLastTouchTime = 0;
            this.mLastActiveTime = 0;
            this.mActionCallback = null;
            this.mMoreMenuView = null;
            this.mMoreMenuManager = null;
            this.mMoreMenuParams = null;
        }
    }

    /**
     * Drives the menu close once state 61 or 62 is set. Each tick advances the close animation;
     * when it finishes, the menu window and the more menu are hidden and the state returns to 11
     * or 12, so idle and docking logic resume. A still-visible more menu is then closed the same
     * way on its own.
     */
    private void updateMenuVisibility() {
        if (mAniType != 61 && mAniType != 62) {
            return;
        }

        if (!hasMenu()) {
            return;
        }

        if (mMenuManager != null && mMenuManager.getVisibility() == View.VISIBLE && mMenuView != null) {
            mMenuManager.updateCloseAnimation();

            if (mAniType == 61) {
                if (mMenuManager.isLeftCloseFinished()) {
                    mMenuManager.hideMenu();
                    mMenuView.setVisibility(View.GONE);

                    mAniType = 11;

                    if (mMoreMenuManager != null) {
                        mMoreMenuManager.hideMenu();
                    }
                    if (mMoreMenuView != null) {
                        mMoreMenuView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (mMenuManager.isRightCloseFinished()) {
                    mMenuManager.hideMenu();
                    mMenuView.setVisibility(View.GONE);

                    mAniType = 12;

                    if (mMoreMenuManager != null) {
                        mMoreMenuManager.hideMenu();
                    }

                    if (mMoreMenuView != null) {
                        mMoreMenuView.setVisibility(View.GONE);
                    }
                }
            }
        }

        if (mMoreMenuManager != null && mMoreMenuManager.getVisibility() == View.VISIBLE && mMoreMenuView != null) {
            mMoreMenuManager.updateCloseAnimation();

            if (mAniType == 61) {
                if (mMoreMenuManager.isLeftCloseFinished()) {
                    mMoreMenuManager.hideMenu();
                    mMoreMenuView.setVisibility(View.GONE);
                }
            } else {
                if (mMoreMenuManager.isRightCloseFinished()) {
                    mMoreMenuManager.hideMenu();
                    mMoreMenuView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Lets outside code close an open menu: from 51 or 52 it switches to 61 or 62 and reports
     * action 2, the same as a second icon click.
     */
    public void resumeMenuAnimation() {
        if (hasMenu() && (mAniType == 51)) {
            mAniType = 61;
            notifyAction(2);
        } else if (hasMenu() && (mAniType == 52)) {
            mAniType = 62;
            notifyAction(2);
        }

    }

    /**
     * True only while doEdgeAnimation is still sliding toward a docked x; icon clicks and openMenu
     * are ignored meanwhile.
     */
    private boolean mDoingEdgeAni = false;

    /**
     * Time of the last accepted click; -1 until the first one.
     */
    private long mLastClickTime = -1;

    /**
     * Slides the icon 20 px per 30 ms tick toward the docked x of its side and clamps it there.
     * Example: half edge 20, x 100 in state 11 gives 80, 60, 40, 20, 0, then -20, where the next
     * tick finds it docked and clears mDoingEdgeAni. A missing view, params or screen size also
     * clears the flag.
     */
    private void doEdgeAnimation() {
        if (this.mAniType != 11 && this.mAniType != 12) {
            mDoingEdgeAni = false;
            return;
        }
        if (mIconParams == null) {
            mDoingEdgeAni = false;
            return;
        }
        if (mScreenSize == null) {
            mDoingEdgeAni = false;
            return;
        }
        if (mWindowManager == null) {
            mDoingEdgeAni = false;
            return;
        }
        if (mIconView == null) {
            mDoingEdgeAni = false;
            return;
        }
        final int width = mIconView.getWidth();
        int screenWidth = mScreenSize.x;

        int edgeLeftFullX = 0 - mHalfScreenWidth;
        int edgeRightFullX = screenWidth - width + mHalfScreenWidth;

        if (mIconParams.x == edgeLeftFullX) {
            mDoingEdgeAni = false;
            return;
        }

        if (mIconParams.x == edgeRightFullX) {
            mDoingEdgeAni = false;
            return;
        }

        mDoingEdgeAni = true;
        SuspendLogger.log("FloatSdkFloatingIconMgrV2", "doEdgeAnimation");

        switch (this.mAniType) {
        case 11:
            mIconParams.x = mIconParams.x - 20;
            if (mIconParams.x < edgeLeftFullX) {
                mIconParams.x = edgeLeftFullX;
            }
            break;
        case 12:
            mIconParams.x = mIconParams.x + 20;
            if (mIconParams.x > edgeRightFullX) {
                mIconParams.x = edgeRightFullX;
            }
            break;
        default:
            break;
        }
        mWindowManager.updateViewLayout(mIconView, mIconParams);

    }

    /**
     * Starts the tuck once for state 21 or 22, guarded by mIsAnimating. It restores full alpha,
     * then spins the container two full turns while sliding it one width outward over 400 ms.
     */
    private void playEdgeShowAnimation() {
        if (!(mAniType == 21 || mAniType == 22)) {
            return;
        }
        if (mIsAnimating) {
            return;
        }
        if (mIconContainer == null) {
            return;
        }

        if (null == mIconParams) {
            return;
        }

        if (null == mScreenSize) {
            return;
        }

        if (mWindowManager == null) {
            return;
        }

        if (mIconView == null) {
            return;
        }
        setIconAlpha(1.0f);
        this.mIsAnimating = true;
        mIconContainer.clearAnimation();

        int aniDistance = 0;
        float aniAngle = 0;
        if (mAniType == 21) {
            aniDistance = 0 - mIconContainer.getWidth();
            aniAngle = -720.0f;
        } else {
            aniDistance = mIconContainer.getWidth();
            aniAngle = 720.0f;
        }

        RotateAnimation ra = new RotateAnimation(0, aniAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(400);

        TranslateAnimation ta = new TranslateAnimation(0, aniDistance, 0, 0);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setDuration(400);

        AnimationSet animSet = new AnimationSet(false);

        animSet.addAnimation(ra);
        animSet.addAnimation(ta);
        animSet.setFillAfter(true);

        animSet.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (mIconView == null || mIconContainer == null || mScreenSize == null || mIconParams == null
                        || mWindowManager == null) {
                    return;
                }

                final int width = mIconView.getWidth();
                int screenWidth = mScreenSize.x;

                // Two sevenths of the icon stay visible after the tuck: with width 70 this is 20,
                // so in state 21 the window x becomes -50.
                final int leftFullMargin = (int) (width * (2.0f / 7.0f));

                FrameLayout.LayoutParams iconContainerParams = new FrameLayout.LayoutParams(
                        mIconContainer.getWidth(),
                        mIconContainer.getHeight());
                iconContainerParams.gravity = Gravity.LEFT | Gravity.TOP;

                // The window jumps to its tucked x while the container sits a full width outward
                // inside it. This keeps the icon out of sight until hideToEdge slides it back in.
                if (mAniType == 21) {
                    mIconParams.x = 0 - (width - leftFullMargin);

                    iconContainerParams.leftMargin = 0 - width;
                } else {
                    mIconParams.x = screenWidth - leftFullMargin;

                    iconContainerParams.leftMargin = 0 + width;
                }
                mIconContainer.setLayoutParams(iconContainerParams);

                mWindowManager.updateViewLayout(mIconView, mIconParams);

                hideToEdge();
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mIconContainer.startAnimation(animSet);

    }

    /**
     * Fades from the last target alpha to the new one over 300 ms, and fill-after keeps the final
     * alpha on the view. mAlpha is updated before the animation runs, so another call with the
     * same target during the fade is ignored.
     */
    private void setIconAlpha(float toAlpha) {
        if (mAlphaView == null) {
            return;
        }
        if (mAlpha == toAlpha) {
            return;
        }

        mAlphaView.clearAnimation();

        Animation anim = new AlphaAnimation(mAlpha, toAlpha);
        mAlpha = toAlpha;

        anim.setDuration(300);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(anim);
        animSet.setFillAfter(true);

        animSet.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAlphaView.startAnimation(animSet);
    }

    /**
     * Ignores clicks less than 500 ms apart and clicks during the docking slide. A tucked icon
     * (21, 22) starts restoring (31, 32). A docked icon with menus (11, 12) opens its menu (51,
     * 52) with action 1. A click while the menu shows closes it (61, 62) with action 2. Other
     * states stay as they are. MessageHelper.showMessage runs before the state is checked.
     */
    public void onIconClick() {
        SuspendLogger.log("FloatSdkFloatingIconMgrV2", "doIconClick mAniType: " + mAniType + " mDoEdgeAni: "
                + mDoingEdgeAni + " has menu: " + hasMenu());
        long tick = System.currentTimeMillis();
        if (tick - mLastClickTime < 500) {
            SupportLogger.log("FloatSdkFloatingIconMgrV2", "doIconClick click too frequently, return!");
            return;
        }
        mLastClickTime = tick;
        if (mDoingEdgeAni) {
            return;
        }
        MessageHelper.showMessage("360FloatSdk_click_view", FloatManager.getInstance().getPackageName(), mContext);

        if (mAniType == 21) {
            mAniType = 31;
            setIconAlpha(1.0f);
        } else if (mAniType == 22) {
            mAniType = 32;
            setIconAlpha(1.0f);
        } else if (hasMenu() && mAniType == 11) {
            mAniType = 51;
            notifyAction(1);
        } else if (hasMenu() && mAniType == 12) {
            mAniType = 52;
            notifyAction(1);
        } else if (hasMenu() && mAniType == 51 && isMenuShowing()) {
            mAniType = 61;
            notifyAction(2);
        } else if (hasMenu() && mAniType == 52 && isMenuShowing()) {
            mAniType = 62;
            notifyAction(2);
        }

        SuspendLogger.log("FloatSdkFloatingIconMgrV2", "after icon click mAniType: " + mAniType);
    }

    /**
     * A drag restores full alpha, switches to state 40 through startRotateAnimation and places the
     * icon under the finger.
     */
    private void moveIcon() {
        setIconAlpha(1.0f);
        startRotateAnimation();
        moveIconTo((int) mTouchCurPoint.x, (int) mTouchCurPoint.y);
    }

    /**
     * Runs on each tick but acts only in 51 or 52 while the menu list is hidden, so it opens the
     * menu once. On the left side the menu window takes the icon's x; on the right it sits flush
     * with the right docked edge; in both cases it takes the icon's y. Opening clears the stored
     * red point and the badges.
     */
    private void openMenu() {
        if (mDoingEdgeAni) {
            return;
        }
        if (!(mAniType == 51 || mAniType == 52)) {
            return;
        }
        if (!hasMenu()) {
            return;
        }
        if (null == mIconParams || null == mWindowManager || null == mIconContainer) {
            return;
        }
        if (null == mScreenSize) {
            return;
        }

        createMenu();
        if (mMenuManager != null && mMenuManager.getVisibility() != View.VISIBLE) {
            SupportLogger.log("FloatSdkFloatingIconMgrV2", "begin open menu animation!");

            setIconAlpha(1.0f);

            int mAniType = this.mAniType;
            if (mAniType == 51) {
                mMenuParams.x = mIconParams.x;
            } else {
                mMenuParams.x = mScreenSize.x - mMenuParams.width + mHalfScreenWidth;
            }
            mMenuParams.y = mIconParams.y;

            mMenuView.setVisibility(View.VISIBLE);
            mWindowManager.updateViewLayout(mMenuView, mMenuParams);

            FrameLayout.LayoutParams menuViewParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            menuViewParams.gravity = Gravity.LEFT | Gravity.TOP;

            menuViewParams.leftMargin = 0;
            menuViewParams.topMargin = 0;

            mMenuManager.setLayoutParams(menuViewParams);

            mMenuManager.setAniType(this.mAniType);

            if (mAniType == 51) {
                mMenuManager.openFromLeft();
            } else {
                mMenuManager.openFromRight();
            }
            
            try {
                FloatPreferences.setRedPoint(mContext, FloatManager.getInstance().getPackageName(), false);
            } catch (Exception e) {
                SuspendLogger.logError("FloatSdkFloatingIconMgrV2", e);
            }

            resetMenus();
        }
    }

    /**
     * Brings a tucked icon back in state 31 or 32, once per tuck, since it needs mIsAtEdge cleared
     * and sets it again. The window jumps to the docked x and the container is pushed back inside
     * it by five sevenths of the width. It then slides that distance in with a half turn over 500
     * ms; with width 70 that means leftMargin -50 in state 31, then a slide of +50.
     */
    private void restoreFromEdge() {
        if (!(mAniType == 31 || mAniType == 32)) {
            return;
        }

        if (mIsAtEdge) {
            return;
        }

        setIconAlpha(1.0f);

        mIsAtEdge = true;

        mIconContainer.clearAnimation();

        final int width = mIconView.getWidth();
        int screenWidth = mScreenSize.x;
        int toLeftOffset = 0;
        final int leftFullMargin = (int) (width * (2.0f / 7.0f));

        if (mAniType == 31) {
            mIconParams.x = 0 - mHalfScreenWidth;
        } else {
            mIconParams.x = screenWidth - width + mHalfScreenWidth;
        }

        final FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                mIconContainer.getWidth(), mIconContainer.getHeight());
        fp.gravity = Gravity.LEFT | Gravity.TOP;

        if (mAniType == 31) {
            fp.leftMargin = 0 - (width - leftFullMargin);
        } else {
            fp.leftMargin = width - leftFullMargin;
        }
        mIconContainer.setLayoutParams(fp);

        mWindowManager.updateViewLayout(mIconView, mIconParams);

        float startAngle = 0.0f;
        float endAngle = 0.0f;
        if (mAniType == 31) {
            toLeftOffset = width - leftFullMargin;
            startAngle = 180.0f;
            endAngle = 360.0f;
        } else {
            toLeftOffset = 0 - (width - leftFullMargin);
            startAngle = -180.0f;
            endAngle = -360.0f;
        }
        RotateAnimation ra = new RotateAnimation(startAngle, endAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(500);

        TranslateAnimation ta = new TranslateAnimation(0, toLeftOffset, 0, 0);
        ta.setInterpolator(new OvershootInterpolator());
        ta.setDuration(500);

        AnimationSet animSet = new AnimationSet(false);

        animSet.addAnimation(ra);
        animSet.addAnimation(ta);
        animSet.setFillAfter(true);

        animSet.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (mIconContainer == null) {
                    return;
                }
                // If the state is 11 or 12 by the time the animation ends, it is kept and the end
                // step is skipped.
                if (mAniType == 12 || mAniType == 11) {
                    return;
                }
                // Restoring ends in 51 or 52, so the next tick's openMenu opens the menu when
                // there are menu items.
                if (mAniType == 31) {
                    mAniType = 51;
                } else if (mAniType == 32) {
                    mAniType = 52;
                }
                mIconContainer.clearAnimation();
                fp.leftMargin = 0;
                mIconContainer.setLayoutParams(fp);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mIconContainer.startAnimation(animSet);
    }

    private boolean hasMenu() {
        return !ListUtils.isEmpty(mMenuItems);
    }

    /**
     * Clears red points in both menus and hides the icon badge, skipping each part whose view does
     * not exist.
     */
    public void resetMenus() {
        if (null != mMenuManager) {
            mMenuManager.clearRedPoint();
        }
        if (null != mMoreMenuManager) {
            mMoreMenuManager.clearRedPoint();
        }
        if (null != mBadgeView) {
            mBadgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Destroys any showing icon first. With a non-empty menu list it builds and adds the icon
     * window; an empty or null list leaves nothing shown. The start state docks toward the nearer
     * half: x at or left of half the screen width gives 11, else 12. The touch listener is set on
     * the container, not the window root.
     */
    public void show(List menus, FloatingIconItem clickItem,
            FloatingIconListener callback) {
        SupportLogger.log("FloatSdkFloatingIconMgrV2", "init show float icon entry!");
        if (mIconView != null) {
            destroy();
        }

        synchronized (FloatingIconManager.class) {
            if (ListUtils.isEmpty(menus)) {
                return;
            }

            prepareShow();
            SuspendLogger.log("FloatSdkFloatingIconMgrV2", "menu size=" + menus.size());

            this.mMenuItems = menus;

            mCallback = callback;
            mActionCallback = clickItem;
            initWindowState();

            if (mScreenSize == null) {
                mScreenSize = new Point();
            }

            if (null == mIconParams) {
                mIconParams = createLayoutParams();
            }

            if (mIconParams.x <= mScreenSize.x / 2) {
                mAniType = 11;
            } else {
                mAniType = 12;
            }
            
            mWindowManager.addView(mIconView, mIconParams);
            
            if (null != mIconContainer) {
                mIconContainer.setOnTouchListener(this);
            }
            SuspendLogger.log("FloatSdkFloatingIconMgrV2", "float show finished. mAniType: " + mAniType);
        }
    }

    /**
     * Builds the icon layout and finds its container, rotating icon, image and badge by id; the
     * rotating icon stays hidden until a drag starts.
     */
    private void createIconViews() {
        mIconView = new GameunionFloatingIconLayout(mContext);

        mIconContainer = mIconView.findViewById(ViewIds.baseFloatingLayout);

        mRotateIcon = (RotateIconView)mIconView.findViewById(ViewIds.rotateIconView);
        mRotateIcon.setIconManager(this);
        stopRotateAnimation();

        if (null != mIconView) {
            final ImageView iconView = (ImageView)mIconView.findViewById(ViewIds.baseIconView);
            mAlphaView = iconView;

            mBadgeView = (ImageView)mIconView.findViewById(ViewIds.baseRedpointView);
        }
    }

    private void prepareShow() {
    }

    /**
     * Builds the menu window once and adds it with the menu list hidden; its width is the measured
     * menu width plus the icon width, and its height is the icon height. Later calls only make the
     * window visible. The icon container must already be laid out, since its size feeds the
     * measure.
     */
    private void createMenu() {
        if (mIconContainer != null && mMenuParams == null && mMenuView == null) {
            mMenuParams = createLayoutParams();

            mMenuView = new GameunionFloatingIconMenu(mContext);

            mMenuManager = (MenuIconManager) mMenuView.findViewById(ViewIds.iconListViewMenu);

            mMenuManager.setVisibility(View.GONE);

            mMenuManager.init(this, mMenuItems, mActionCallback, mMenuItemCallback,
                    mMoreMenuCallback);

            int w = mMenuManager.measureMenuWidth(mIconContainer.getHeight(), mIconContainer.getWidth());
            mMenuParams.width = w + mIconContainer.getWidth();
            mMenuParams.height = mIconContainer.getHeight();

            mWindowManager.addView(mMenuView, mMenuParams);
            return;
        }

        if (null != mMenuView) {
            mMenuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the more menu once, only after the main menu's parameters exist, starting from the
     * main menu's size; showMoreMenu recomputes the width later.
     */
    private void createMoreMenu() {
        if (mIconContainer == null) {
            return;
        }

        if (mMoreMenuParams != null || mMoreMenuView != null) {
            return;
        }

        if (mMenuParams == null) {
            return;
        }

        if (mIconContainer == null) {
            return;
        }

        mMoreMenuParams = createLayoutParams();

        mMoreMenuView = new GameunionFloatingIconMoreMenu(mContext);

        mMoreMenuManager = (MoreMenuIconManager)mMoreMenuView.findViewById(ViewIds.iconListViewMenu);

        mMoreMenuManager.setVisibility(View.GONE);

        mMoreMenuManager.init(this, mMenuItems, mMenuItemCallback);

        mMoreMenuParams.width = mMenuParams.width;
        mMoreMenuParams.height = mMenuParams.height;

        mWindowManager.addView(mMoreMenuView, mMoreMenuParams);

    }

    /**
     * Created with the looper of the thread that constructs the manager, so tick work runs on that
     * thread. Message 1 is the tick, and ticks do nothing while the icon is missing or not
     * visible. The call order lets state changes from checkIdleState and touch handling be acted
     * on in the same tick.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {

                if (null == mIconView) {
                    return;
                }
                if (mIconView.getVisibility() != View.VISIBLE) {
                    return;
                }

                checkIdleState();
                playEdgeShowAnimation();

                restoreFromEdge();

                if (null != mRotateIcon) {
                    if (mAniType == 40) {
                        mRotateIcon.rotate();
                    }
                }

                doEdgeAnimation();

                openMenu();

                updateMenuVisibility();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Schedules the tick task after a one-second delay, then every 30 ms. The task and the timer
     * are created only when null, so repeated calls add no extra timers; destroy clears both.
     */
    private void startIdleTimer() {
        if (this.mIdleTimerTask == null) {
            this.mIdleTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(1);
                }
            };
        }

        if (this.mIdleTimer == null) {
            mIdleTimer = new Timer();
            mIdleTimer.schedule(this.mIdleTimerTask, 1000, 30);
        }
    }

    /**
     * Decides whether a gesture tucks the icon. In 21 or 22 any move toward the edge counts and is
     * consumed. In 11 or 12 a move counts only if it goes at least 10 px toward the edge within
     * 700 ms of touch down; it then switches to 21 or 22 and clears mIsAnimating so the tuck
     * plays. Example: down at x 300, then 280 after 250 ms in state 11, gives state 21.
     */
    private boolean checkEdgeHide(long touchDownTime, TouchPoint down, TouchPoint current) {
        if (mAniType == 21 || mAniType == 22) {
            if (mAniType == 21) {
                if (current.x >= down.x) {
                    return false;
                }
            } else if (current.x <= down.x) {
                return false;
            }
            return true;
        }

        if (mAniType == 11 || mAniType == 12) {
            long cutTime = System.currentTimeMillis() - touchDownTime;

            float cutX = Math.abs(current.x - down.x);
            if (cutX < 10) {
                return false;
            }
            if (mAniType == 11) {
                if (current.x >= down.x) {
                    return false;
                }
            } else if (current.x <= down.x) {
                return false;
            }

            if (cutTime > 700) {
                return false;
            }
            this.mIsAnimating = false;

            if (mAniType == 11) {
                mAniType = 21;
            } else {
                mAniType = 22;
            }
            SuspendLogger.log("FloatSdkFloatingIconMgrV2", "cutTime=" + String.valueOf(cutTime) + " cutX=" + String.valueOf(cutX));
            return true;
        }

        return false;
    }

    public boolean isMenuShowing() {
        if (mMenuManager == null) {
            return false;
        }
        return mMenuManager.getVisibility() == View.VISIBLE;
    }

    /**
     * In 31 or 32 every move is consumed while the restore runs. In 21 or 22 a move away from the
     * edge switches to 31 or 32 and so starts the restore, while a move toward the edge returns
     * false.
     */
    private boolean checkEdgeShow(long touchDownTime, TouchPoint down, TouchPoint current) {
        if (mAniType == 31 || mAniType == 32) {
            return true;
        }

        if (mAniType == 21 || mAniType == 22) {

            if (mAniType == 21) {
                if (current.x <= down.x) {
                    return false;
                }
            } else {
                if (current.x >= down.x) {
                    return false;
                }
            }

            if (mAniType == 21) {
                mAniType = 31;
            } else {
                mAniType = 32;
            }

            return true;
        }

        return false;
    }

    /**
     * A touch counts as a click when it lasts at most 200 ms and moves at most 10 px on each axis.
     * For example, 150 ms with a 4 px shift is a click, while 250 ms with no movement is not.
     */
    public static boolean isClickAction(long touchDownTime, TouchPoint down, TouchPoint current) {
        long cutTime = System.currentTimeMillis() - touchDownTime;
        float cutX = Math.abs(current.x - down.x);
        float cutY = Math.abs(current.y - down.y);
        SuspendLogger.log("FloatSdkFloatingIconMgrV2",
                "cutTime=" + String.valueOf(cutTime) + " cutX=" + String.valueOf(cutX) + " cutY"
                        + String.valueOf(cutY));
        if (cutTime <= 200 && cutX <= 10 && cutY <= 10) {
            SuspendLogger.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ACTION_CLICK");
            return true;
        }
        return false;
    }

    /**
     * Centres the icon horizontally under the finger, with the finger 80% down its height: finger
     * x 500 with icon width 140 gives x 430. x stays between 0 and screen width minus icon width,
     * so a drag never reaches a docked x. y runs from the status bar height minus half the edge
     * size up to the screen height. Nothing moves until the view has been measured.
     */
    public void moveIconTo(int toX, int toY) {
        if (mIconView == null) {
            return;
        }
        if (null == mScreenSize) {
            return;
        }

        if (mIconView.getHeight() <= 0 || mIconView.getWidth() <= 0) {
            return;
        }
        final int width = mIconView.getWidth();
        int maxXOffset = mScreenSize.x - width;
        mIconParams.x = toX - mIconView.getWidth() / 2;
        mIconParams.y = toY - (int) (mIconView.getHeight() * 0.8f);

        if (mIconParams.x > maxXOffset) {
            mIconParams.x = maxXOffset;
        } else if (mIconParams.x < 0) {
            mIconParams.x = 0;
        }

        int yMax = mScreenSize.y;
        int yMin = 0 - mHalfScreenWidth + mStatusBarHeight;
        if (mIconParams.y > yMax) {
            mIconParams.y = yMax;
        } else if (mIconParams.y < yMin) {
            mIconParams.y = yMin;
        }

        SuspendLogger.log("FloatSdkFloatingIconMgrV2", "mBaseParams.x=" + mIconParams.x + " mBaseParams.y=" + mIconParams.y);
        mWindowManager.updateViewLayout(mIconView, mIconParams);
    }

    /**
     * Forwards an action code to the listener passed to show; without a listener nothing happens.
     */
    public void notifyAction(int action) {
        SupportLogger.log("FloatSdkFloatingIconMgrV2", "action: ", action, " mCallback is null: ", (null == mCallback));
        if (mCallback != null) {
            mCallback.onIconAction(action);
        }
    }
    
    /**
     * Tracks the gesture in raw screen coordinates. On a move, click-like motion and any move
     * while the menu shows are ignored; otherwise an edge tuck or restore is tried before the icon
     * is dragged. Returns false, so the event is not consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mTouchDownTime = System.currentTimeMillis();
            mTouchDownPoint.x = event.getRawX();
            mTouchDownPoint.y = event.getRawY();
            mTouchCurPoint.x = event.getRawX();
            mTouchCurPoint.y = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            mTouchCurPoint.x = event.getRawX();
            mTouchCurPoint.y = event.getRawY();
            if (isClickAction(mTouchDownTime, mTouchDownPoint, mTouchCurPoint)) {
                break;
            }
            if (isMenuShowing()) {
                break;
            }
            if (checkEdgeHide(mTouchDownTime, mTouchDownPoint, mTouchCurPoint)) {
                break;
            }
            if (checkEdgeShow(mTouchDownTime, mTouchDownPoint, mTouchCurPoint)) {
                break;
            }
            moveIcon();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouchCurPoint.x = event.getRawX();
            mTouchCurPoint.y = event.getRawY();
            // onTouchUp reads the down time and points, so the reset below must come after it.
            onTouchUp();

            mTouchDownTime = 0L;

            mTouchCurPoint.x = 0;
            mTouchCurPoint.y = 0;
            mTouchDownPoint.x = mTouchCurPoint.x;
            mTouchDownPoint.y = mTouchCurPoint.y;
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * 抬起处理
     */
    private void onTouchUp() {
        // On release the click test runs first, then tuck and restore. A drag that matched none of
        // them docks to the nearer side through updateEdgeState. The rotating icon is hidden first
        // on every path.
        this.stopRotateAnimation();

        if (isClickAction(mTouchDownTime, mTouchDownPoint, mTouchCurPoint)) {
            SuspendLogger.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ACTION_CLICK");
            onIconClick();
            return;
        }

        if (checkEdgeHide(mTouchDownTime, mTouchDownPoint, mTouchCurPoint)) {
            SuspendLogger.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ANI_HIDE_EDGE_LEFT ANI_HIDE_EDGE_RIGHT");
            return;
        }

        if (checkEdgeShow(mTouchDownTime, mTouchDownPoint, mTouchCurPoint)) {
            SuspendLogger.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ANI_SHOW_EDGE_LEFT ANI_SHOW_EDGE_RIGHT");
            return;
        }

        if (this.mAniType == 40) {
            updateEdgeState();
            return;
        }

    }

    /**
     * Also counts as activity, which pushes back the menu auto-close. It places the more menu
     * below the main menu, or above it when two menu heights below its y would pass the screen
     * bottom: screen 1920, y 1800 and height 140 give 2080, above 1920, so y becomes 1660. It
     * opens from the left only in state 51.
     */
    private void showMoreMenu() {
        this.mLastTouchTime = System.currentTimeMillis();
        if (null == mWindowManager || null == mScreenSize) {
            return;
        }
        if (null == this.mMenuParams) {
            return;
        }
        createMoreMenu();

        if (mMoreMenuManager != null && mMoreMenuManager.getVisibility() != View.VISIBLE) {
            int w = mMoreMenuManager.measureMenuWidth(mIconContainer.getHeight(),
                    mIconContainer.getWidth());
            mMoreMenuParams.width = w + mIconContainer.getWidth();
            mMoreMenuParams.x = mMenuParams.x;
            if (mMenuParams.y + mMenuParams.height * 2 > mScreenSize.y) {
                mMoreMenuParams.y = mMenuParams.y - mMenuParams.height;
            } else {
                mMoreMenuParams.y = mMenuParams.y + mMenuParams.height;
            }
            
            // right-side icon: align the more menu to the right edge
            if (mAniType ==52||mAniType ==12) {
                mMoreMenuParams.x = mScreenSize.x - mMoreMenuParams.width + mHalfScreenWidth;
            }

            
            mMoreMenuView.setVisibility(View.VISIBLE);
            mWindowManager.updateViewLayout(mMoreMenuView, mMoreMenuParams);

            FrameLayout.LayoutParams menuViewParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            menuViewParams.gravity = Gravity.LEFT | Gravity.TOP;

            menuViewParams.leftMargin = 0;
            menuViewParams.topMargin = 0;

            mMoreMenuManager.setLayoutParams(menuViewParams);

            mMoreMenuManager.setAniType(this.mAniType);

            if (mAniType == 51) {
                mMoreMenuManager.openFromLeft();
            } else {
                mMoreMenuManager.openFromRight();
            }
        }
    }

    /**
     * When the main menu reports a click through this listener, it opens the more menu, reports
     * action 4 and sends the more-click message.
     */
    private final FloatingIconListener mMoreMenuCallback = new FloatingIconListener() {
        @Override
        public void onMenuClick(FloatingIconItem item) {
            showMoreMenu();
            this.onIconAction(4);
            MessageHelper.showMessage("360FloatSdk_click_more", FloatManager.getInstance().getPackageName(), mContext);
        }

        @Override
        public void onIconAction(int action) {
            if (null != mCallback) {
                mCallback.onIconAction(action);
            }
        }
    };

    /**
     * Item-click listener given to both menus. It starts closing the menu and forwards the item to
     * mCallback at most once per second through mMenuClickFlag. It clears red points when the
     * item's key is float_personal.
     */
    final private FloatingIconListener mMenuItemCallback = new FloatingIconListener() {

        @Override
        public void onMenuClick(FloatingIconItem item) {
            if (mAniType == 51) {
                mAniType = 61;
            } else if (mAniType == 52) {
                mAniType = 62;
            }

            if (mCallback != null && mMenuClickFlag == -1) {
                mCallback.onMenuClick(item);
            }
            SuspendLogger.log("FloatSdkFloatingIconMgrV2", "onMenuClick ts:" + System.currentTimeMillis());
            mMenuClickFlag = 1;
            // The reset runs on mHandler one second later; a second click within that second still
            // starts the close but is not forwarded.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMenuClickFlag = -1;
                }
            }, 1000L);

            if (null == item.data || !(item.data instanceof FloatMenuItemInfo)
                    || !"float_personal".equals(((FloatMenuItemInfo)item.data).getItemKey())) {
                return;
            }
            resetMenus();
        }

        @Override
        public void onIconAction(int action) {
            SuspendLogger.log("FloatSdkFloatingIconMgrV2", "onIconAction ts:" + System.currentTimeMillis());
            if (null != mCallback) {
                mCallback.onIconAction(action);
            }
        }
    };

    /**
     * Records the icon position in memory, for the next show in this process, and in preferences,
     * for later runs.
     */
    private void saveIconPosition() {
        if (mIconParams == null) {
            return;
        }
        if (mSavedPosition == null) {
            mSavedPosition = new Point();
        }
        mSavedPosition.x = mIconParams.x;
        mSavedPosition.y = mIconParams.y;

        FloatPreferences.setFloatX(mContext, mIconParams.x);
        FloatPreferences.setFloatY(mContext, mIconParams.y);
    }

    /**
     * Refreshes the menu red points first. With the menu open (51 or 52) it clears the stored flag
     * instead of showing the badge; otherwise it shows the badge when the stored flag for the
     * package is set. It never hides the badge, which resetMenus does. Preference errors are
     * logged.
     */
    public void updateBadge(String packageName) {
        if (null != mMenuManager) {
            mMenuManager.refreshRedPoint();
        }
        if (null != mMoreMenuManager) {
            mMoreMenuManager.refreshRedPoint();
        }

        try {
            if (mAniType == 51 || mAniType == 52) {
                FloatPreferences.setRedPoint(mContext, packageName, false);
                return;
            }
            if (!TextUtils.isEmpty(packageName)) {
                if (FloatPreferences.getRedPoint(mContext, packageName)) {
                    if (null != mBadgeView) {
                        mBadgeView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            SuspendLogger.logError("FloatSdkFloatingIconMgrV2", e);
        }

    }

    /**
     * Enters the dragging state 40 and shows the rotating icon; each tick then calls rotate on it
     * while the state stays 40.
     */
    private void startRotateAnimation() {
        SuspendLogger.log("FloatSdkFloatingIconMgrV2", "startRotateAnimation");
        if (null == mRotateIcon) {
            return;
        }

        this.mAniType = 40;
        mRotateIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the rotating icon; mAniType is left unchanged.
     */
    private void stopRotateAnimation() {
        SuspendLogger.log("FloatSdkFloatingIconMgrV2", "stopRotateAnimation");
        if (null == mRotateIcon) {
            return;
        }
        mRotateIcon.setVisibility(View.GONE);
    }

}
