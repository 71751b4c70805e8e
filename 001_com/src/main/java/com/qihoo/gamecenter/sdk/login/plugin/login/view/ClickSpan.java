package com.qihoo.gamecenter.sdk.login.plugin.login.view;
// SKELETON
public abstract class ClickSpan extends android.text.style.ClickableSpan {
}
