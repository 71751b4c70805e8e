/*
 * Shows a message in a styled toast whose TextView is built once and then reused through a weak
 * reference, so rapid calls replace the text of one toast instead of stacking several. Every
 * public method funnels into the four-argument showToast(context, text, duration, gravity). The
 * bottom variants pass gravity 80 (Gravity.BOTTOM) and the top ones pass 48 (Gravity.TOP). Forms
 * that take no duration use 0, which is Toast.LENGTH_SHORT.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;

import java.lang.ref.WeakReference;

public class ToastUtil
{
  /**
   * Weak so the toast and the Context it was built with can be collected; once the reference is
   * cleared, the next call rebuilds them.
   */
  private static WeakReference cachedToast;

  public static void showToast(Context paramContext, String paramString, int paramInt1, int paramInt2)
  {
    CommonLogger.debug("ToastUtil", new Object[] { "Going to toast: ", paramString });
    if ((paramContext == null) || (TextUtils.isEmpty(paramString)))
      return;
    Toast localToast;
    // The toast is rebuilt when none is cached, when it was collected, or when it has no view;
    // otherwise the assignment inside the condition leaves the cached toast in localToast.
    if ((cachedToast == null) || ((localToast = (Toast)cachedToast.get()) == null) || (localToast.getView() == null)) {
      int i = DisplayUtil.dipToPx(paramContext, 10.0F);
      TextView localTextView = new TextView(paramContext);
      // 1 is Gravity.CENTER_HORIZONTAL.
      localTextView.setGravity(1);
      localTextView.setTextColor(-300544);
      Drawable localDrawable = DrawableFactory.loadDrawable(paramContext, "", -1073741811);
      localTextView.setBackgroundDrawable(localDrawable);
      localTextView.setPadding(i, i, i, i);
      localTextView.setTextSize(1, DisplayUtil.spToPx(paramContext, 13.3F));
      // The new toast keeps the Context of the call that built it, and later calls with other
      // contexts reuse it.
      localToast = new Toast(paramContext);
      localToast.setView(localTextView);
      cachedToast = new WeakReference(localToast);
    }
    if (localToast == null)
      return;
    // Top toasts get a fixed offset, bottom toasts sit a fifth of the screen height up.
    int j = 0;
    // Example: on a screen 1920 pixels high, a bottom toast is lifted 384 pixels; any gravity
    // other than 48 or 80 gets no vertical offset.
    if (paramInt2 == 48)
      j = DisplayUtil.dipToPx(paramContext, 80.0F);
    else if (paramInt2 == 80)
      j = paramContext.getResources().getDisplayMetrics().heightPixels / 5;
    localToast.setGravity(paramInt2, 0, j);
    if (localToast.getView() != null)
      ((TextView)localToast.getView()).setText(paramString);
    // The duration is passed as given; Toast uses LENGTH_SHORT (0) and LENGTH_LONG (1).
    localToast.setDuration(paramInt1);
    localToast.show();
  }

  public static void showToast(Context paramContext, String paramString)
  {
    showToastAtBottom(paramContext, paramString, 0);
  }

  public static void showToastAtBottom(Context paramContext, String paramString, int paramInt) {
    showToast(paramContext, paramString, paramInt, 80);
  }

  public static void showToastAtTop(Context paramContext, String paramString) {
    showToastAtTop(paramContext, paramString, 0);
  }

  public static void showToastAtTop(Context paramContext, String paramString, int paramInt) {
    showToast(paramContext, paramString, paramInt, 48);
  }

  public static void showToastWithGravity(Context paramContext, String paramString, int paramInt) {
    showToast(paramContext, paramString, 0, paramInt);
  }

  public static void show(Context paramContext, String paramString)
  {
    showToast(paramContext, paramString);
  }

  public static void show(Context paramContext, String paramString, int paramInt) {
    showToastAtBottom(paramContext, paramString, paramInt);
  }

  public static void show(Context paramContext, String paramString, int paramInt1, int paramInt2) {
    showToast(paramContext, paramString, paramInt1, paramInt2);
  }

  /**
   * Unlike the other three-argument forms, the int here is a gravity, and the duration is fixed at
   * 0.
   */
  public static void showToast(Context paramContext, String paramString, int paramInt) {
    showToastWithGravity(paramContext, paramString, paramInt);
  }

  public static void showAt(Context paramContext, String paramString, int paramInt) {
    showToastWithGravity(paramContext, paramString, paramInt);
  }

  public static void showAt(Context paramContext, String paramString, int paramInt1, int paramInt2) {
    showToast(paramContext, paramString, paramInt1, paramInt2);
  }

  public static void showTip(Context paramContext, String paramString) {
    showToast(paramContext, paramString);
  }

  public static void showWithDuration(Context paramContext, String paramString, int paramInt) {
    showToastAtBottom(paramContext, paramString, paramInt);
  }

  public static void showWithGravity(Context paramContext, String paramString, int paramInt1, int paramInt2) {
    showToast(paramContext, paramString, paramInt1, paramInt2);
  }
}
