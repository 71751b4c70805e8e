/*
 * Shows the voucher usage rules in a centred panel sized like the other pay windows, with a title
 * bar above a web page and a close button over the panel's top-right corner. initView builds the
 * panel first so that buildCloseButton can place the button from the panel size stored on it. A
 * loading overlay shows while a page loads and hides when loading finishes, after which the web
 * view takes focus. The close button finishes the activity directly, with no confirmation.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.UserSession;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class QihooCouponRuleWindow extends FrameLayout
{
  private static int designWidth = 640;
  private static int designHeight = 990;
  private static int designMaxHeight = 520;
  private Activity activity;
  private int frameWidth;
  private int frameHeight;
  private ImageView closeButton;
  private ProgressView progressView;
  private WebViewer webViewer;
  /**
   * Package-visible panel that holds the title bar and the web page, one below the other.
   */
  LinearLayout contentLayout;

  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // A click on the close button ends the host activity at once.
      if (v == closeButton)
        activity.finish();
    }
  };

  /**
   * The intent is not kept; nothing in this window reads it.
   */
  public QihooCouponRuleWindow(Activity activity, Intent intent)
  {
    super(activity);
    this.activity = activity;
  }

  /**
   * Call only after this view has been laid out, because the sizing reads getWidth() and
   * getHeight(), which are 0 before layout.
   */
  public void initView()
  {
    buildLayout(activity);
  }

  private void buildLayout(Activity activity)
  {
    // Order matters: buildContentLayout sets frameWidth and frameHeight, which buildCloseButton
    // reads. The button is added last so it draws above the panel.
    addView(buildContentLayout(activity));
    addView(buildCloseButton(activity));
  }

  private View buildContentLayout(Activity activity)
  {
    int docw = getWidth();
    int doch = getHeight();
    PayLogger.log("QihooCouponRuleWindow", new Object[] { "width = ", Integer.valueOf(docw), " height = ", Integer.valueOf(doch) });

    int padding = DisplayUtil.dipToPx(activity, 10.0F);
    // Same sizing as the other pay windows. For example, a 1080x1920 view at density 3 gives a
    // 1020x1577 panel, within the 1800 height limit.
    if (doch > docw) {
      frameWidth = (docw - padding - padding);
      frameHeight = (frameWidth * designHeight / designWidth);
      int maxH = doch - DisplayUtil.dipToPx(activity, 40.0F);
      if (frameHeight > maxH) {
        PayLogger.log("QihooCouponRuleWindow", "mFrameHeight > maxH");
        frameHeight = maxH;
        frameWidth = (int)(frameHeight * ((float) designWidth / designHeight));
      }
    } else {
      frameWidth = (docw - padding - padding);
      frameHeight = (frameWidth * designWidth / designHeight);
      int maxH = doch - DisplayUtil.dipToPx(activity, 40.0F);
      if (frameHeight > maxH) {
        PayLogger.log("QihooCouponRuleWindow", "mFrameHeight > maxH");
        frameHeight = maxH;
        // Unlike the top-up window, the clamped width keeps the full 990/520 factor: a 1920x1080
        // view at density 3 gets height 960 and width (int)(960*1.9038)=1827.
        frameWidth = (int)(frameHeight * ((float) designHeight / designMaxHeight));
      }
    }
    contentLayout = new LinearLayout(activity);
    FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
    // The top margin centres the panel vertically, and gravity 1 centres it horizontally.
    contentParams.topMargin = ((doch - frameHeight) / 2);
    contentParams.gravity = 1;
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setLayoutParams(contentParams);

    contentLayout.addView(buildTitleBar(activity));
    PayResources.getInstance(activity).setBackground(contentLayout, -1073741648);

    // The web page goes below the 45dp title bar and fills the rest of the panel.
    contentLayout.addView(buildWebPage(activity));

    return contentLayout;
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
    titleTxt.setText("代金券使用规则");
    layout.addView(titleTxt);

    return layout;
  }

  private View buildWebPage(Activity activity) {
    FrameLayout webPageLayout = new FrameLayout(activity);
    webPageLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

    progressView = new ProgressView(activity);
    progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
    // The overlay is shown before any load starts, so it also covers the first page load.
    progressView.setViewTips(StringResolver.getString(StringResolver.StringKey.loading_tip));
    progressView.show();
    webPageLayout.addView(progressView);

    webViewer = new WebViewer(activity);
    webViewer.setOnWebViewClient(new WebViewer.PageEventListener()
    {
      @Override
      public boolean shouldOverrideUrlLoading2(WebView view, String url)
      {
        return false;
      }

      @Override
      public void onPageStarted2(WebView view, String url, Bitmap favicon)
      {
        // Every new page load shows the overlay again, and onPageFinished2 hides it.
        progressView.show();
      }

      @Override
      public void onReceivedError2(WebView view, int errorCode, String description, String failingUrl)
      {
      }

      @Override
      public void onPageFinished2(WebView view, String url)
      {
        progressView.hide();
        webViewer.requestFocus();
      }
    });
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
    webPageLayout.addView(webViewer, params);
    String mUrl = "http://rules.example/newucenter/goldrule";
    // Qikoo sessions load the same rules page with an extra query flag.
    if (UserSession.isQikoo())
    {
      mUrl = "http://rules.example/newucenter/goldrule?from=qikoo";
    }
    webViewer.loadUrl(mUrl);
    return webPageLayout;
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
    PayLogger.log("QihooCouponRuleWindow", new Object[] { " width = ", Integer.valueOf(docw), " height = ", Integer.valueOf(doch) });

    // The button is centred on the panel's top edge and overhangs its right edge by a quarter of
    // its width, with each margin clamped at 0. With the 1020x1577 example and a 123px button, the
    // top margin is 110 and the right margin is 0.
    int topMargin = (doch - frameHeight) / 2 - mCloseButtonWidth / 2;
    if (topMargin < 0) {
      topMargin = 0;
    }

    int rightMargin = (docw - frameWidth) / 2 - mCloseButtonWidth / 4;
    if (rightMargin < 0) {
      rightMargin = 0;
    }
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mCloseButtonWidth, mCloseButtonWidth);

    // Gravity 53 is TOP | RIGHT, so the margins count from the top-right corner.
    params.gravity = 53;

    params.topMargin = topMargin;
    params.rightMargin = rightMargin;

    closeButton.setLayoutParams(params);
    PayResources.getInstance(activity).setSelectorImage((View) closeButton, 1073741887, 1073741888, 1073741888);
    closeButton.setOnClickListener(clickListener);

    return closeButton;
  }
}
