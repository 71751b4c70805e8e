/*
 * Builds a coin top-up window: a dimmed full-screen frame holding a centred content panel sized
 * from a 640 by 990 design ratio, a close button over the panel's top-right corner, and a charge
 * header view that loads after the panel exists. initView sets the order: buildLayout measures
 * this view, sizes the panel and places the close button from that size, and then addChargeHeader
 * fills the panel. Closing goes through a confirmation dialog. Its confirm path cancels the
 * header's countdown, clears any pending temporary order, reports result -1 to the callback
 * registered under the intent's callback id, and finishes the activity. Activity results are
 * forwarded to the header.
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

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.util.PayActionLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class QihooBiWindow extends FrameLayout
{
  /**
   * Design ratio for the panel: portrait height is width times 990/640 and landscape uses the
   * inverse. designMaxHeight is used only when a landscape panel is clamped to the screen height.
   */
  private static int designWidth = 640;
  private static int designHeight = 990;
  private static int designMaxHeight = 520;
  /**
   * Panel size in pixels, set by buildContentLayout and read afterwards by buildCloseButton to
   * place the close button.
   */
  private int frameWidth;
  private int frameHeight;
  private Activity activity;
  private Intent intent;
  private QihooBiChargeHeader chargeHeader;
  private PayScrollView scrollView;
  private FrameLayout rootLayout;
  private LinearLayout contentLayout;
  private ImageView closeButton;
  private LinearLayout titleBackLayout;
  private ImageView arrowIcon;

  /**
   * The close button and the title's back area share this listener, but only the close button does
   * anything: it opens the exit confirmation instead of closing at once.
   */
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      if (v == closeButton)
        showExitDialog();
    }
  };

  public QihooBiWindow(Activity activity, Intent intent)
  {
    super(activity);
    this.activity = activity;
    this.intent = intent;
  }

  /**
   * Must run after this view has been laid out, because the build steps read getWidth() and
   * getHeight(), which stay 0 before layout. buildLayout has to come first because addChargeHeader
   * adds into contentLayout, which buildContentLayout creates.
   */
  public void initView()
  {
    buildLayout(activity);
    addChargeHeader(activity);
  }

  private void buildLayout(Activity activity)
  {
    setBackgroundColor(1073741824);
    rootLayout = new FrameLayout(activity);
    rootLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    // The content panel is built before the close button because the button's margins come from
    // the frameWidth and frameHeight set here. The button is added second so it draws over the
    // panel's corner.
    rootLayout.addView(buildContentLayout(activity));
    rootLayout.addView(buildCloseButton(activity));
    // in landscape the content may be taller than the screen, so it scrolls
    if (getWidth() > getHeight()) {
      scrollView = new PayScrollView(activity);
      scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
      scrollView.setFillViewport(true);
      scrollView.addView(rootLayout);
      // Starts the scroll position at the top, so the top of the panel shows first.
      scrollView.smoothScrollTo(0, 0);
      addView(scrollView);
    }
    else {
      // A square view, with width equal to height, lands here without scrolling, while
      // buildContentLayout sizes it with the landscape formula.
      addView(rootLayout);
    }

  }

  private View buildContentLayout(Activity activity)
  {
    int docw = getWidth();
    int doch = getHeight();
    PayLogger.log("QihooBiWindow", new Object[] { "width = ", Integer.valueOf(docw), " height = ", Integer.valueOf(doch) });

    int padding = DisplayUtil.dipToPx(activity, 10.0F);
    // Portrait example: a 1080x1920 view at density 3 has 30px padding, so width is 1080-60=1020
    // and height is 1020*990/640=1577 by integer division. maxH is 1920-120=1800, so no clamp is
    // needed.
    if (doch > docw) {
      frameWidth = (docw - padding - padding);
      frameHeight = (frameWidth * designHeight / designWidth);
      int maxH = doch - DisplayUtil.dipToPx(activity, 40.0F);
      // If the ratio-derived height would leave less than 40dp of vertical room, the height is
      // clamped and the width is rescaled to keep the 640:990 ratio.
      if (frameHeight > maxH) {
        PayLogger.log("QihooBiWindow", "mFrameHeight > maxH");
        frameHeight = maxH;
        frameWidth = (int)(frameHeight * ((float) designWidth / designHeight));
      }
    } else {
      // Landscape example: a 1920x1080 view at density 3 gives width 1860 and height
      // 1860*640/990=1202. That is above maxH 960, so the clamp below applies.
      frameWidth = (docw - padding - padding);
      frameHeight = (frameWidth * designWidth / designHeight);
      int maxH = doch - DisplayUtil.dipToPx(activity, 40.0F);
      if (frameHeight > maxH)
      {
        PayLogger.log("QihooBiWindow", "mFrameHeight > maxH");
        frameHeight = maxH;
        // The clamped landscape width scales by 990/520 and then takes off 40 pixels:
        // 960*1.9038-40 is about 1787.7, which truncates to 1787.
        frameWidth = (int)(frameHeight * ((float) designHeight / designMaxHeight) - 40.0F);
      }
    }
    contentLayout = new LinearLayout(activity);
    FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
    // The top margin centres the panel vertically; gravity 1 is Gravity.CENTER_HORIZONTAL, so
    // horizontal centring comes from the layout.
    contentParams.topMargin = ((doch - frameHeight) / 2);
    contentParams.gravity = 1;
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setLayoutParams(contentParams);
    PayResources.getInstance(activity).setBackground(contentLayout, -1073741648);

    contentLayout.addView(buildTitleBar(activity));
    return contentLayout;
  }

  /**
   * Adds the header below the title bar, so the title must already be in contentLayout.
   * loadChargeInfo runs only after the header is attached.
   */
  private void addChargeHeader(Activity activity) {
    if (chargeHeader == null)
      chargeHeader = new QihooBiChargeHeader(activity, intent);
    contentLayout.addView(chargeHeader);
    chargeHeader.loadChargeInfo();
  }

  private View buildTitleBar(Activity activity)
  {
    RelativeLayout layout = new RelativeLayout(activity);
    layout.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dipToPx(activity, 45.0F)));
    PayResources.getInstance(activity).setBackground(layout, -1073741629);

    TextView titleTxt = new TextView(activity);
    RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(-2, -2);
    // Rule 13 is RelativeLayout.CENTER_IN_PARENT, which centres the title; text size unit 1 is
    // dip.
    txtParams.addRule(13, -1);
    titleTxt.setLayoutParams(txtParams);
    titleTxt.setTextSize(1, DisplayUtil.scaleTextSize(activity, 16.0F));
    titleTxt.setTextColor(-13421773);
    titleTxt.setText("云币充值");
    layout.addView(titleTxt);

    titleBackLayout = new LinearLayout(activity);
    RelativeLayout.LayoutParams rllinearParams = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(activity, 40.0F), DisplayUtil.dipToPx(activity, 40.0F));
    // Rule 15 centres the 40dp back area vertically at the title's left. It uses the shared click
    // listener, which takes no action for it.
    rllinearParams.addRule(15, -1);
    titleBackLayout.setPadding(DisplayUtil.dipToPx(activity, 10.0F), 0, 0, 0);
    titleBackLayout.setGravity(16);
    layout.addView(titleBackLayout);
    titleBackLayout.setLayoutParams(rllinearParams);
    titleBackLayout.setOnClickListener(clickListener);

    arrowIcon = new ImageView(activity);
    // The arrow is hidden, so the back area shows nothing but still receives clicks.
    arrowIcon.setVisibility(View.GONE);
    arrowIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dipToPx(activity, 12.0F), DisplayUtil.dipToPx(activity, 16.0F)));
    PayResources.getInstance(activity).setSelectorImage((View) arrowIcon, 1073741877, 1073741878, 1073741878);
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
    PayLogger.log("QihooBiWindow", new Object[] { " width = ", Integer.valueOf(docw), " height = ", Integer.valueOf(doch) });

    // Places the centre of the 41dp button on the panel's top edge, since the panel's top margin
    // is (doch - frameHeight) / 2. The margin is clamped to 0 when the panel nearly fills the
    // height. In the portrait example the button is 123px, so the margin is 171-61=110.
    int topMargin = (doch - frameHeight) / 2 - mCloseButtonWidth / 2;
    if (topMargin < 0) {
      topMargin = 0;
    }

    // The panel's right edge sits (docw - frameWidth) / 2 from the right, and the button overhangs
    // it by a quarter of its width. In the portrait example 30-30 gives 0.
    int rightMargin = (docw - frameWidth) / 2 - mCloseButtonWidth / 4;
    if (rightMargin < 0) {
      rightMargin = 0;
    }
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mCloseButtonWidth, mCloseButtonWidth);

    // 53 is Gravity.TOP | Gravity.RIGHT, so both margins are measured from the top-right corner.
    params.gravity = 53;

    params.topMargin = topMargin;
    params.rightMargin = rightMargin;

    closeButton.setLayoutParams(params);
    PayResources.getInstance(activity).setSelectorImage((View) closeButton, 1073741887, 1073741888, 1073741888);
    closeButton.setOnClickListener(clickListener);

    return closeButton;
  }

  public void showExitDialog()
  {
    final PayDialog dialog = new PayDialog(activity);
    int orient = activity.getResources().getConfiguration().orientation;

    dialog.initialize2(orient);
    final View.OnClickListener confirmExit = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The header is still null if initView never ran, hence the check.
        if (chargeHeader != null) {
          chargeHeader.cancelCountdown();
        }
        // The -1 result is reported only when a temporary order is pending, and the order is
        // cleared before the callback runs. Without a callback_id extra, the lookup uses 0.
        if (PayOrderTemporary.PayOrderTemporaryBuilder.getCurrent() != null) {
          PayOrderTemporary.PayOrderTemporaryBuilder.clear();

          IDispatcherCallback callback = CallbackRegistry.getCallback(intent.getLongExtra("callback_id", 0L));
          if (callback != null) {
            callback.onFinished(PayActionLauncher.buildResult(-1));
          }
        }

        // Skips finish when the activity is already finishing, for example after an earlier
        // confirm.
        if ((activity != null) && (!activity.isFinishing())) {
          activity.finish();
        }
      }
    };
    dialog.setLeftButton("确认退出", confirmExit, new int[0]);
    // The continue button's listener performs no action of its own.
    dialog.setRightButton("继续充值", new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
      }
    }, new int[0]);
    dialog.setMessageWithGravity("充值未完成，您确认退出充值吗？", 17, new FrameLayout.LayoutParams(DisplayUtil.dipToPx(activity, 280.0F), -2));

    dialog.setBackgroundStyle(-1073741729);
    dialog.setDefaultSize(false);
    // The back key or an outside touch cancels the dialog without running the confirm path, so the
    // window stays open.
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();

    // If the dialog could not be shown, the user has no way to confirm, so the window exits
    // straight away through the confirm button's own exit, clearing any pending order and
    // reporting -1.
    if ((dialog.isShowFailed()) && 
      (activity != null) && (!activity.isFinishing())) {
      confirmExit.onClick(null);
    }
  }

  /**
   * Forwards activity results to the header; results that arrive before initView has created it
   * are dropped.
   */
  public void setOnresult(int requestCode, int resultCode, Intent data)
  {
    if (chargeHeader != null)
      chargeHeader.setOnresult(requestCode, resultCode, data);
  }
}
