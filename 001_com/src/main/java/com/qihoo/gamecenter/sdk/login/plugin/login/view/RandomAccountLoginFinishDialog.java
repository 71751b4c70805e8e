package com.qihoo.gamecenter.sdk.login.plugin.login.view;
// SKELETON
public class RandomAccountLoginFinishDialog  {
}
