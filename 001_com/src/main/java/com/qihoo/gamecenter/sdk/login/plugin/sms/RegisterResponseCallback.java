package com.qihoo.gamecenter.sdk.login.plugin.sms;
// SKELETON
public interface RegisterResponseCallback  {
}
