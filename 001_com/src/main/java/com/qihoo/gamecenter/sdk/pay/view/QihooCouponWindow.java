/*
 * Shows the game voucher list in a dimmed full-screen frame: a centred panel with a title bar and
 * a coupon record view, a close button over the panel's top-right corner, and a popup menu opened
 * from the title's arrow. initView builds the root frame, panel, close button and menu, then adds
 * the record view and reloads its coupons. Menu choices write the session's user id and access
 * token into the shared intent. They then open customer service, a pay password view, or a general
 * menu page chosen by key. The close button finishes the activity directly.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuViewold;
import com.qihoo.gamecenter.sdk.pay.settings.PayPasswordSettings;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

public class QihooCouponWindow extends FrameLayout
{
  private static int designWidth = 640;
  private static int designHeight = 990;
  private static int designMaxHeight = 520;
  private int frameWidth;
  private int frameHeight;
  private Activity activity;
  private Intent intent;
  private QiHooCouponRecordView recordView;
  private FrameLayout rootLayout;
  LinearLayout contentLayout;
  private ImageView closeButton;
  private LinearLayout titleBackLayout;
  private ImageView arrowIcon;
  /**
   * Added to rootLayout after the panel and close button, so it is drawn above both. It is opened
   * from the title's arrow area.
   */
  private PopupMenuViewold menu;
  /**
   * Same size as the panel and horizontally centred, but with no top margin. Created in
   * buildContentLayout and applied in buildMenu.
   */
  FrameLayout.LayoutParams menuParams;
  /**
   * Created on the first pay password selection and reused after that.
   */
  private PayPwdManageView payPwdView;

  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The close button finishes the activity at once; the arrow area logs a stat event and opens
      // the menu anchored to itself.
      if (v == closeButton)
        activity.finish();
      else if (v == titleBackLayout) {
        QHStatDo.event("360sdk_wallet_menu_click", null);
        menu.showAnchoredTo(v);
      }
    }
  };

  public QihooCouponWindow(Activity activity, Intent intent)
  {
    super(activity);
    this.activity = activity;
    this.intent = intent;
  }

  /**
   * Run only after layout, since the sizing reads getWidth() and getHeight(). buildLayout must
   * come first because it creates contentLayout, which addRecordView fills.
   */
  public void initView()
  {
    buildLayout(activity);
    addRecordView(activity);
  }

  private void buildLayout(Activity activity)
  {
    setBackgroundColor(1073741824);
    rootLayout = new FrameLayout(activity);
    rootLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    rootLayout.addView(buildContentLayout(activity));
    rootLayout.addView(buildCloseButton(activity));
    addView(rootLayout);
    // buildMenu runs last because it needs rootLayout and the menuParams set while the panel is
    // built.
    buildMenu();
  }

  private View buildContentLayout(Activity activity)
  {
    int docw = getWidth();
    int doch = getHeight();
    PayLogger.log("QihooCouponWindow", new Object[] { "width = ", Integer.valueOf(docw), " height = ", Integer.valueOf(doch) });

    int padding = DisplayUtil.dipToPx(activity, 10.0F);
    // Same sizing as the other pay windows. Portrait 1080x1920 at density 3 gives 1020x1577;
    // landscape 1920x1080 is clamped to 960 high and (int)(960*990/520f)=1827 wide.
    if (doch > docw) {
      frameWidth = (docw - padding - padding);
      frameHeight = (frameWidth * designHeight / designWidth);
      int maxH = doch - DisplayUtil.dipToPx(activity, 40.0F);
      if (frameHeight > maxH) {
        PayLogger.log("QihooCouponWindow", "mFrameHeight > maxH");
        frameHeight = maxH;
        frameWidth = (int)(frameHeight * ((float) designWidth / designHeight));
      }
    } else {
      frameWidth = (docw - padding - padding);
      frameHeight = (frameWidth * designWidth / designHeight);
      int maxH = doch - DisplayUtil.dipToPx(activity, 40.0F);
      if (frameHeight > maxH) {
        PayLogger.log("QihooCouponWindow", "mFrameHeight > maxH");
        frameHeight = maxH;
        frameWidth = (int)(frameHeight * ((float) designHeight / designMaxHeight));
      }
    }

    contentLayout = new LinearLayout(activity);
    FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
    contentParams.topMargin = ((doch - frameHeight) / 2);
    contentParams.gravity = 1;
    menuParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
    menuParams.gravity = 1;
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setLayoutParams(contentParams);
    // getContext() is the View's context. Here it is the same activity passed in the constructor.
    PayResources.getInstance(getContext()).setBackground(contentLayout, -1073741648);

    contentLayout.addView(buildTitleBar(activity));
    return contentLayout;
  }

  /**
   * Creates the record view once, adds it under the title bar and then reloads coupons. It relies
   * on the contentLayout built by buildLayout.
   */
  private void addRecordView(Activity activity) {
    if (recordView == null)
      recordView = new QiHooCouponRecordView(activity, intent, null);
    recordView.setBackgroundColor(-1);
    contentLayout.addView(recordView);
    recordView.reloadCoupons();
  }

  private View buildTitleBar(Activity activity)
  {
    RelativeLayout layout = new RelativeLayout(activity);
    layout.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(activity, 45.0F)));
    PayResources.getInstance(activity).setBackground(layout, -1073741629);

    TextView titleTxt = new TextView(activity);
    RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(-2, -2);
    rlParams.addRule(13, -1);
    titleTxt.setLayoutParams(rlParams);
    titleTxt.setTextSize(1, DisplayUtil.scaleTextSize(activity, 16.0F));
    titleTxt.setTextColor(-13421773);
    titleTxt.setText("游戏代金券");
    layout.addView(titleTxt);

    titleBackLayout = new LinearLayout(activity);
    RelativeLayout.LayoutParams rllinearParams = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(activity, 40.0F), DisplayUtil.dipToPx(activity, 40.0F));
    // A vertically centred 40dp tap area at the title's left, padded 10dp. Its clicks go to the
    // shared listener, which opens the menu.
    rllinearParams.addRule(15, -1);
    titleBackLayout.setPadding(DisplayUtil.dipToPx(activity, 10.0F), 0, 0, 0);
    titleBackLayout.setGravity(16);
    layout.addView(titleBackLayout);
    titleBackLayout.setLayoutParams(rllinearParams);
    titleBackLayout.setOnClickListener(clickListener);

    arrowIcon = new ImageView(activity);
    arrowIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dipToPx(activity, 20.0F), DisplayUtil.dipToPx(activity, 18.0F)));
    PayResources.getInstance(activity).setSelectorImage((View) arrowIcon, 1073742020, 1073742021, 1073742020);
    titleBackLayout.addView(arrowIcon);

    return layout;
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus)
  {
    super.onWindowFocusChanged(hasWindowFocus);
  }

  private View buildCloseButton(Activity activity)
  {
    closeButton = new ImageView(activity);
    int mCloseButtonWidth = DisplayUtil.dipToPx(activity, 41.0F);

    int docw = getWidth();
    int doch = getHeight();
    PayLogger.log("QihooCouponWindow", new Object[] { " width = ", Integer.valueOf(docw), " height = ", Integer.valueOf(doch) });

    // The close button is centred on the panel's top edge and overhangs its right edge by a
    // quarter of its width, with each margin clamped at 0.
    int topMargin = (doch - frameHeight) / 2 - mCloseButtonWidth / 2;
    if (topMargin < 0) {
      topMargin = 0;
    }

    int rightMargin = (docw - frameWidth) / 2 - mCloseButtonWidth / 4;
    if (rightMargin < 0) {
      rightMargin = 0;
    }
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mCloseButtonWidth, mCloseButtonWidth);

    params.gravity = 53;

    params.topMargin = topMargin;
    params.rightMargin = rightMargin;

    closeButton.setLayoutParams(params);
    PayResources.getInstance(activity).setSelectorImage((View) closeButton, 1073741887, 1073741888, 1073741888);
    closeButton.setOnClickListener(clickListener);

    return closeButton;
  }

  private void buildMenu()
  {
    menu = new PopupMenuViewold(activity, intent);
    menu.setLayoutParams(menuParams);
    menu.setOnItemClickListener(new PopupMenuViewold.LegacyOnItemClickListener()
    {
      @Override
      public void onItemClick(String key, int unreadMsgCount)
      {
        // Every item click first rewrites the shared intent: the params extra is removed and the
        // current user id and access token are added, so the launchers and views below receive
        // these session values.
        intent.removeExtra("params");
        intent.putExtra("qihoo_user_id", UserSession.getUserId());
        intent.putExtra("access_token", UserSession.getAccessToken());
        // Keys match case-insensitively, and any key other than service or paypwd is passed to
        // openMenuPage as it is.
        if ("service".equalsIgnoreCase(key)) {
          QHStatDo.event("360sdk_account_manage_customer_service", null);
          // The broadcast carries this app's package name, and the new-service flag is cleared
          // before customer service opens.
          Intent iService = new Intent("action_no_new_service_message");
          iService.putExtra("packagename", activity.getPackageName());
          activity.sendBroadcast(iService);
          SystemMessageManager.getInstance(activity).setNewCustomerService(false);
          // The last argument is "2" when the menu reports unread messages and "0" otherwise.
          PayActionLauncher.openCustomerService(activity, intent, unreadMsgCount > 0 ? "2" : "0");
        }
        else if ("paypwd".equalsIgnoreCase(key))
        {
          // The first selection builds the view from the intent; later selections refresh it with
          // the current limit switch and limit.
          if (payPwdView == null)
            payPwdView = new PayPwdManageView(activity, intent);
          else {
            payPwdView.updateState(PayPasswordSettings.isLimitSwitchOn(), PayPasswordSettings.getLimit());
          }
        } else
          PayActionLauncher.openMenuPage(activity, intent, key);
      }
    });
    // Closing the menu needs no extra work here.
    menu.setOnCloseListener(new PopupMenuViewold.LegacyOnCloseListener()
    {
      @Override
      public void onClose()
      {
      }
    });
    rootLayout.addView(menu);
  }
}
