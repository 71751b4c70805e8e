/*
 * Removes the chat's tip, hides its title bar and scrolls to the newest message, all as one
 * deferred UI step.
 */
package com.taldelor.qihoo.layout;

import android.view.View;

final class HideChatRunnable implements Runnable
{
  private ChatSizeView parent;

  HideChatRunnable(ChatSizeView parent)
  {
    this.parent = parent;
  }

  @Override
public final void run()
  {
    Chat.removeTip(parent.chat);
    parent.chat.titleBar.setVisibility(View.GONE);
    parent.chat.scrollToLatest();
  }
}
