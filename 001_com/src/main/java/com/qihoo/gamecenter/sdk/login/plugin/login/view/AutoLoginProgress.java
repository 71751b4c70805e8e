/*
 * Builds, in code, the overlay shown while an automatic login runs: a centred 300dp panel holding
 * a progress line above a spinning icon row, plus an optional switch-account button in the
 * top-right corner. The constructor takes the login state from the DialogCallback and lays out all
 * views. showProgress fills the text from a map and starts the spinner, and hide stops it. A
 * switch-account click is honoured only during a manual login; it then reports result 2 to the
 * callback, clears AccountInfo and records a stat event.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.StringRes;
import com.qihoo.gamecenter.sdk.login.plugin.sms.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.theme.DrawableLoader;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.account.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.account.RequestParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.TextSizes;
import com.qihoo.stat.QHStatDo;

import java.util.Map;

public class AutoLoginProgress
  extends RelativeLayout
  implements DialogContract
{
  private LinearLayout mContainer;
  private DialogCallback mController;
  private Intent mIntent;
  private ImageView mLoadingIcon;
  private LoginLogic mLoginManager;
  private String mPageType;
  private TextView mProgressText;
  private ImageView mSecondIcon;
  private DrawableLoader mStyle;
  private float mTextSize;
  
  public AutoLoginProgress(Context paramContext, Intent paramIntent, String paramString, DialogCallback paramDialogCallback)
  {
    super(paramContext);
    this.mPageType = paramString;
    this.mIntent = paramIntent;
    this.mController = paramDialogCallback;
    this.mStyle = DrawableLoader.getInstance(paramContext);
    // The callback must be non-null, since its LoginLogic is read here and is later consulted by
    // the switch-account click.
    this.mLoginManager = this.mController.getLoginLogic();
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
    // The view fills the parent (-1 is MATCH_PARENT) and is centred horizontally (rule 14).
    localLayoutParams.addRule(14);
    setLayoutParams(localLayoutParams);
    if (RequestParams.isLandscape(paramContext)) {
      this.mTextSize = TextSizes.landscapeTextSize;
    } else {
      this.mTextSize = TextSizes.portraitTextSize;
    }
    // initViews has to run first because it creates mContainer, which the text and icon helpers
    // add into. The switch button is added afterwards, so it sits above the panel in drawing
    // order.
    initViews(paramContext);
    // The button appears unless the intent sets show_autologin_switch to false.
    if (this.mIntent.getBooleanExtra("show_autologin_switch", true)) {
      initSwitchAccountButton(paramContext);
    }
  }
  
  private void initLoadingIcon(Context paramContext)
  {
    LinearLayout localLinearLayout = new LinearLayout(paramContext);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams.bottomMargin = RequestParams.dipToPx(paramContext, 13.0F);
    localLinearLayout.setLayoutParams(localLayoutParams);
    localLinearLayout.setGravity(17);
    // A FrameLayout stacks its children, so mSecondIcon, added after mLoadingIcon, is drawn on top
    // of it at the same 25dp size.
    Object localObject = new FrameLayout(paramContext);
    localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams.rightMargin = RequestParams.dipToPx(paramContext, 8.0F);
    ((FrameLayout)localObject).setLayoutParams(localLayoutParams);
    this.mLoadingIcon = new ImageView(paramContext);
    FrameLayout.LayoutParams localLayoutParams1 = new FrameLayout.LayoutParams(RequestParams.dipToPx(paramContext, 25.0F), RequestParams.dipToPx(paramContext, 25.0F));
    this.mLoadingIcon.setLayoutParams(localLayoutParams1);
    this.mSecondIcon = new ImageView(paramContext);
    localLayoutParams1 = new FrameLayout.LayoutParams(RequestParams.dipToPx(paramContext, 25.0F), RequestParams.dipToPx(paramContext, 25.0F));
    this.mSecondIcon.setLayoutParams(localLayoutParams1);
    // Only the second icon gets its background here; the loading icon's background is set in
    // startRotation.
    this.mStyle.loadViewBackground(this.mSecondIcon, 1073741864);
    ((FrameLayout)localObject).addView(this.mLoadingIcon);
    ((FrameLayout)localObject).addView(this.mSecondIcon);
    localLinearLayout.addView((View)localObject);
    localObject = new TextView(paramContext);
    ((TextView)localObject).setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    ((TextView)localObject).setTextColor(-11776948);
    ((TextView)localObject).setTextSize(1, this.mTextSize);
    ((TextView)localObject).setText(StringRes.getString(StringRes.StringKey.login_ongoing));
    localLinearLayout.addView((View)localObject);
    this.mContainer.addView(localLinearLayout);
  }
  
  private void initProgressText(Context paramContext)
  {
    LinearLayout localLinearLayout = new LinearLayout(paramContext);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams.topMargin = RequestParams.dipToPx(paramContext, 13.0F);
    localLayoutParams.bottomMargin = RequestParams.dipToPx(paramContext, 13.0F);
    localLinearLayout.setLayoutParams(localLayoutParams);
    localLinearLayout.setGravity(17);
    this.mProgressText = new TextView(paramContext);
    this.mProgressText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.mProgressText.setGravity(16);
    this.mProgressText.setTextSize(1, this.mTextSize);
    // Single-line mode keeps long messages to one row, which is why showProgress shortens user
    // names.
    this.mProgressText.setSingleLine();
    localLinearLayout.addView(this.mProgressText);
    this.mContainer.addView(localLinearLayout);
  }
  
  private void initSwitchAccountButton(Context paramContext)
  {
    RelativeLayout localRelativeLayout = new RelativeLayout(paramContext);
    // Rules 10 and 11 pin the button to the parent's top and right edges, 20dp in from each.
    Object localObject = new RelativeLayout.LayoutParams(-2, -2);
    ((RelativeLayout.LayoutParams)localObject).addRule(10);
    ((RelativeLayout.LayoutParams)localObject).addRule(11);
    ((RelativeLayout.LayoutParams)localObject).alignWithParent = true;
    ((RelativeLayout.LayoutParams)localObject).topMargin = RequestParams.dipToPx(paramContext, 20.0F);
    ((RelativeLayout.LayoutParams)localObject).rightMargin = RequestParams.dipToPx(paramContext, 20.0F);
    this.mStyle.loadViewBackground(localRelativeLayout, -1073741774);
    localRelativeLayout.setLayoutParams((ViewGroup.LayoutParams)localObject);
    localObject = new RelativeLayout.LayoutParams(-2, -2);
    TextView localTextView = new TextView(paramContext);
    localTextView.setLayoutParams((ViewGroup.LayoutParams)localObject);
    localTextView.setText(StringRes.getString(StringRes.StringKey.switch_account));
    localTextView.setTextColor(-1);
    localTextView.setGravity(17);
    localTextView.setTextSize(1, TextSizes.buttonTextSize);
    localTextView.setPadding(RequestParams.dipToPx(paramContext, 10.0F), RequestParams.dipToPx(paramContext, 5.0F), RequestParams.dipToPx(paramContext, 10.0F), RequestParams.dipToPx(paramContext, 5.0F));
    localTextView.setCompoundDrawablePadding(RequestParams.dipToPx(paramContext, 5.0F));
    this.mStyle.setCompoundDrawables(localTextView, 1073741875, 0, 0, 0);
    // The listener sits on the wrapping RelativeLayout, so the whole background area is clickable,
    // not just the text.
    localRelativeLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        Logger.debug("AutoLoginProgress", new Object[] { "switch account btn click entry!" });
        // While isManualLogin is false the click is ignored and the overlay stays.
        if (!AutoLoginProgress.this.mLoginManager.isManualLogin())
        {
          Logger.debug("AutoLoginProgress", new Object[] { "login can not stop return!" });
          return;
        }
        // The stat event name tells whether the click came after or before a successful login.
        String eventName = AutoLoginProgress.this.mLoginManager.isLoginSucceeded() ? "360sdk_login_switch_account_click_after" : "360sdk_login_switch_account_click_before";
        // The callback is told first, then the cached account is cleared, then the event is sent.
        AutoLoginProgress.this.mController.onResult(2, null);
        AccountInfo.clear();
        QHStatDo.event(eventName, null);
      }
    });
    localRelativeLayout.addView(localTextView);
    addView(localRelativeLayout);
  }
  
  private void initViews(Context paramContext)
  {
    // The panel is 300dp wide and wraps its height. It is anchored to the top (rule 10) and
    // centred (rule 14) with a 70dp top margin.
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RequestParams.dipToPx(paramContext, 300.0F), -2);
    localLayoutParams.addRule(10);
    localLayoutParams.addRule(14);
    localLayoutParams.topMargin = RequestParams.dipToPx(paramContext, 70.0F);
    this.mContainer = new LinearLayout(paramContext);
    this.mContainer.setLayoutParams(localLayoutParams);
    this.mContainer.setGravity(1);
    // Vertical orientation with children added in call order puts the progress text row above the
    // icon row.
    this.mContainer.setOrientation(1);
    this.mStyle.loadViewBackground(this.mContainer, -1073741811);
    addView(this.mContainer);
    initProgressText(paramContext);
    initLoadingIcon(paramContext);
  }
  
  private void startRotation(ImageView paramImageView)
  {
    this.mStyle.loadViewBackground(paramImageView, 1073741863);
    // Pivot type 1 with 0.5 is the icon's own centre. With a 1000ms duration, linear interpolation
    // and infinite repeat (-1), it turns one full circle per second at a steady speed.
    RotateAnimation localRotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
    localRotateAnimation.setRepeatCount(-1);
    localRotateAnimation.setDuration(1000L);
    localRotateAnimation.setInterpolator(new LinearInterpolator());
    paramImageView.setAnimation(localRotateAnimation);
  }
  
  @Override
  public void hide()
  {
    setVisibility(8);
    // 8 is GONE, so the overlay takes no space. Clearing the animation stops the spinner that
    // showProgress started.
    this.mLoadingIcon.clearAnimation();
  }
  
  @Override
  public void show()
  {
    // Unlike showProgress, this does not start the spinner, so after hide a plain show leaves the
    // icon still.
    setVisibility(0);
  }
  
  public void showProgress(Map<String, Object> paramMap)
  {
    // A non-empty login_progress_msg is used as given; otherwise the text is built from the user
    // name.
    String str2 = "";
    if (paramMap != null)
    {
      String str1 = (String)paramMap.get("login_progress_msg");
      if (!TextUtils.isEmpty(str1)) {
        str2 = str1;
      }
      else
      {
        String userName = (String)paramMap.get("login_progress_username");
        // Names over 15 characters are cut: a 20-character name shows its first 15 characters plus
        // "...", 18 characters in all.
        if (!TextUtils.isEmpty(userName) && userName.length() > 15) {
          userName = userName.substring(0, 15) + "...";
        }
        // The result is HTML: a grey prefix, a non-breaking space and the name in orange, rendered
        // by Html.fromHtml below.
        str2 = "<font color='#666666'>" + StringRes.getString(StringRes.StringKey.user360) + "</font>" + "&nbsp;" + "<font color='#ff7f16'>" + userName + "</font>";
      }
    }
    // With a null map str2 stays empty; that empty text is passed to Html.fromHtml.
    this.mProgressText.setText(Html.fromHtml(str2));
    // 0 is VISIBLE. The spinner is restarted on every call, so repeated progress updates attach a
    // fresh animation.
    setVisibility(0);
    startRotation(this.mLoadingIcon);
  }
}
