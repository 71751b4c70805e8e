package com.qihoo.gamecenter.sdk.login.plugin.activitycontrol;
// SKELETON
public class ForgetPasswordActivity  {
}
