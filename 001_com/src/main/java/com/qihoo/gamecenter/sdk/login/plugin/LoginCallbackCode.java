package com.qihoo.gamecenter.sdk.login.plugin;
// SKELETON
public class LoginCallbackCode  {
}
