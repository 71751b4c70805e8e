package com.qihoo.gamecenter.sdk.login.plugin.accountBind;
// SKELETON
public interface BindResultCallback  {
}
