package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;
// SKELETON
public class RegisterMainLayout  {
}
